// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenEntityDieProcedure (runs when a living entity dies).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "minepiece")
public class WhenEntityDieProcedure {
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        if (event != null && event.getEntity() != null)
            execute(event, event.getEntity().m_9236_(), event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), event.getEntity());
    }

    private static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity) { }
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) { execute(null, world, x, y, z, entity); }


    /** Credits the bounty of the dead to the killer's variables. */
    private static void execute(double amount, Entity killer, MinepieceModVariables.PlayerVariables playerVariables) { }
}
