/*
 * Handles an alliance button press from the crew settings menu on the server. It checks that the
 * player has the menu open and belongs to a crew, and prunes expired invitations. It then sends an
 * invite, answers one or denounces the current ally, working through the invitation store and the
 * alliance ledger. Afterwards it reports the result to the player and pushes fresh alliance state
 * to every online player who has a crew.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.crew19525.CrewUnique19525;
import com.obtevan.demoniclegends.update19527.AllianceLedger19527;
import com.obtevan.demoniclegends.update19527.AllianceNetwork19527;
import com.obtevan.demoniclegends.update19527.Alliances19527;


import net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

public final class AllianceActions19528 {
    public static void act(ServerPlayer player, String clicked, int button) {
        // A click counts only while this settings menu is open, so a click that arrives under any
        // other screen does nothing.
        if(!(player.f_36096_ instanceof GUIPiratesSetting2Menu)) return;
        // Pruning with the current game time first means an expired invitation can neither block a
        // new request nor be accepted.
        PlayerTeam crew = Alliances19527.crew(player); if(crew==null) return; MinecraftServer server=player.f_8924_; AllianceLedger19527 alliances=Alliances19527.data(server); AllianceInvites19528 invites=AllianceInvites19528.get(server); long now=player.m_9236_().m_46467_(); invites.prune(now);
        boolean ok=false; String message="Alliance action unavailable.";
        String me=crew.m_5758_();
        // Button 1 sends an invite only when the crew has no ally yet and the clicked name is one
        // of the player's offered options. On success the target crew is notified if its team can
        // still be found.
        if(button==1 && alliances.partner(me).isEmpty() && Alliances19527.options(player).contains(clicked)) { ok=invites.request(me,clicked,now); message=ok?"Alliance invitation sent to "+clicked+". Waiting for acceptance.":"An alliance invitation is already pending."; if(ok){PlayerTeam target=server.m_129783_().m_6188_().m_83489_(clicked);if(target!=null)CrewUnique19525.notifyTeam(server,target,me+" invited your crew to ally. Accept or decline in Crew Settings > Crew Alliances.");} }
        else if(button==2) {ok=alliances.denounce(me); message="Alliance denounced.";}
        else if(button==3||button==4) {String from=invites.incoming(me); boolean valid=!from.isEmpty() && CrewUnique19525.isCrew(server.m_129783_().m_6188_().m_83489_(from)); ok=valid && invites.answer(me,from,button==3,now,alliances); message=button==3?"Alliance accepted.":"Alliance declined.";}
        // Every failed action shows the same one-ally text instead of its own message, and an
        // unknown button number counts as a failure.
        player.m_5661_(Component.m_237113_(ok?message:"Unable to apply alliance action. Each crew may have only one ally."),false);
        // Both crews' views can change, so every online crew member gets refreshed state, not just
        // the clicker.
        for(ServerPlayer online:server.m_6846_().m_11314_()) if(Alliances19527.crew(online)!=null) AllianceNetwork19527.state(online);
    }
}
