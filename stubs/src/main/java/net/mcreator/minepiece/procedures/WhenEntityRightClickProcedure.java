// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenEntityRightClickProcedure (runs when a player right-clicks an entity: a
// captain opens his crew member's settings).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.client.gui.GUIPiratesMemberSettingScreen;
import net.mcreator.minepiece.init.MinepieceModMenus;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "minepiece")
public class WhenEntityRightClickProcedure {
    @SubscribeEvent
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        Entity target = event.getTarget();
        execute(event, event.getLevel(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target, event.getEntity());
    }

    /** A captain's right click on one of his crew (his team, named by him) opens that member's settings; MinePiece's other
     *  right-click actions (recruiting with the pirate flag...) are not rebuilt. */
    private static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity, Entity sourceentity) {
        if (!(sourceentity instanceof ServerPlayer player) || entity.m_5647_() == null || !entity.m_5647_().m_5758_().equals(player.m_36316_().getName())) return;
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> variables.team_gui_entity = entity.m_20149_());
        MinepieceModMenus.open(player, "Pirates Member Setting", GUIPiratesMemberSettingMenu::new, GUIPiratesMemberSettingScreen::new);
    }
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, Entity sourceentity) { execute(null, world, x, y, z, entity, sourceentity); }

}
