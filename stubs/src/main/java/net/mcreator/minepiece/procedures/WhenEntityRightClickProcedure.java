// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenEntityRightClickProcedure (runs when a player right-clicks an entity).
package net.mcreator.minepiece.procedures;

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

    private static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity, Entity sourceentity) { }
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, Entity sourceentity) { execute(null, world, x, y, z, entity, sourceentity); }

}
