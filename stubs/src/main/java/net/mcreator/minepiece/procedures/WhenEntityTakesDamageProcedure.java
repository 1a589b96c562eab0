// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenEntityTakesDamageProcedure (runs when a living entity is attacked).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge calls the handler for each LivingAttackEvent, but both execute overloads end in an empty
 * body, so attacks change nothing here.
 */
@Mod.EventBusSubscriber(modid = "minepiece")
public class WhenEntityTakesDamageProcedure {
    @SubscribeEvent
    public static void onEntityAttacked(LivingAttackEvent event) {
        if (event != null && event.getEntity() != null)
            execute(event, event.getEntity().m_9236_(), event.getSource(), event.getEntity(), event.getSource().m_7639_(), event.getSource().m_7640_(), event.getAmount());
    }

    public static void execute(LevelAccessor world, DamageSource damagesource, Entity entity, Entity sourceentity, Entity immediatesourceentity, double amount) {
        execute(null, world, damagesource, entity, sourceentity, immediatesourceentity, amount);
    }

    private static void execute(Event event, LevelAccessor world, DamageSource damagesource, Entity entity, Entity sourceentity, Entity immediatesourceentity, double amount) { }
}
