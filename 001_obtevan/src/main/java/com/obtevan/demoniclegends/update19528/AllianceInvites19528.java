/*
 * Keeps pending alliance invitations as saved world data, keyed by the inviting crew so each crew
 * has at most one outgoing invite. Each invite lapses 2400 game ticks after it is made. Callers
 * pass the current tick so expired entries are pruned first. answer removes the invite and, on
 * acceptance, records the alliance in the ledger and clears other invites that touch either crew.
 * load and the save method move the map in and out of a Pending compound, one entry per inviter.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.update19527.AllianceLedger19527;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AllianceInvites19528 extends SavedData {
    /**
     * expires is an absolute game tick, and the invite is gone once the current tick reaches it.
     */
    public record Invite(String from,String to,long expires){}

    // keyed by the inviting crew's name
    public final Map<String,Invite> pending=new TreeMap<>();

    /**
     * Fetches the shared instance from level data storage under a fixed key, building it with load
     * when saved data exists or as an empty store otherwise.
     */
    public static AllianceInvites19528 get(MinecraftServer server){ return server.m_129783_().m_8895_().m_164861_(AllianceInvites19528::load,AllianceInvites19528::new,"newera_alliance_invites19528"); }

    /**
     * Drops invites whose expiry is at or before ticks, e.g. one made at tick 1000 expires at 3400
     * and is removed by prune(3400). The data is marked dirty only when something was removed.
     */
    public void prune(long ticks){ if(pending.values().removeIf(i->i.expires()<=ticks)) m_77762_(); }

    /**
     * Returns the inviter of the first invite aimed at crew, in inviter-name order because the map
     * is a TreeMap, or an empty string when there is none.
     */
    public String incoming(String crew){ return pending.values().stream().filter(i->i.to().equals(crew)).map(Invite::from).findFirst().orElse(""); }

    public String outgoing(String crew){ Invite i=pending.get(crew); return i==null?"":i.to(); }

    public boolean request(String from,String to,long ticks){
        prune(ticks);
        // A new invite is refused if either name is blank, if the names match, if the inviter
        // already has one outgoing, or if the target already has one incoming.
        if(from.isBlank()||to.isBlank()||from.equals(to)||!outgoing(from).isEmpty()||!incoming(to).isEmpty()) return false;
        pending.put(from,new Invite(from,to,ticks+2400)); m_77762_(); return true;
    }

    public boolean answer(String accepter,String from,boolean accept,long ticks,AllianceLedger19527 alliances){
        prune(ticks); Invite invite=pending.get(from);
        // Only the crew the invite was addressed to can answer it, and a missing or expired invite
        // returns false.
        if(invite==null||!invite.to().equals(accepter)) return false;
        // The invite is used up before the ledger is touched, so a decline returns true and a
        // failed alliance still leaves it removed.
        pending.remove(from); m_77762_();
        if(!accept) return true;
        boolean done=alliances.ally(from,accepter);
        if(done){
            // both crews are now allied, so drop every other invite involving either of them
            pending.values().removeIf(i->i.from().equals(from)||i.to().equals(from)||i.from().equals(accepter)||i.to().equals(accepter));
            m_77762_();
        }
        return done;
    }

    public static AllianceInvites19528 load(CompoundTag tag){
        AllianceInvites19528 invites=new AllianceInvites19528(); CompoundTag list=tag.m_128469_("Pending");
        // Each key becomes the inviter, and entries with a blank or self-targeting crew are
        // skipped.
        for(String from:list.m_128431_()){ CompoundTag item=list.m_128469_(from); String to=item.m_128461_("To"); if(!from.isBlank()&&!to.isBlank()&&!from.equals(to)) invites.pending.put(from,new Invite(from,to,item.m_128454_("Until"))); }
        return invites;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag){ CompoundTag list=new CompoundTag(); pending.forEach((from,invite)->{CompoundTag item=new CompoundTag();item.m_128359_("To",invite.to());item.m_128356_("Until",invite.expires());list.m_128365_(from,item);}); tag.m_128365_("Pending",list); return tag; }
}
