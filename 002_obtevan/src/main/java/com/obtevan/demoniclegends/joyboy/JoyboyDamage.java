/*
 * Multiplies positive hurt damage on a ServerLevel by 1.875 when the damage traces back to a
 * JoyboyEntity. The trace starts from the source's m_7639_ entity, then from its m_7640_ entity.
 * resolve follows projectile owners and OWNER_UUID links.
 */
package com.obtevan.demoniclegends.joyboy;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class JoyboyDamage {
    /**
     * LOWEST priority runs this after higher-priority handlers, so the boost applies to the amount
     * they leave.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F) return;
        Entity owner = event.getSource().m_7639_();
        if (!(owner instanceof JoyboyEntity)) owner = resolve(level, owner);
        if (!(owner instanceof JoyboyEntity)) owner = resolve(level, event.getSource().m_7640_());
        if (owner instanceof JoyboyEntity) event.setAmount(JoyboyCombatPolicy.boostedDamage(event.getAmount()));
    }

    // Follows projectile owners and OWNER_UUID links, at most 8 steps and without revisiting an entity
    private static Entity resolve(ServerLevel level, Entity start) {
        Entity current = start;
        Set<UUID> seen = new HashSet<>();
        // The loop stops on null, at depth 8, or when Set.add returns false for a UUID already
        // seen, so ownership cycles end.
        for (int depth = 0; current != null && depth < 8 && seen.add(current.m_20148_()); depth++) {
            if (current instanceof JoyboyEntity) return current;
            if (current instanceof Projectile projectile && projectile.m_19749_() != null) {
                current = projectile.m_19749_();
                continue;
            }
            String owner = current.getPersistentData().m_128461_("OWNER_UUID");
            // An empty OWNER_UUID ends the chain; otherwise the owner is looked up by UUID in this
            // level.
            current = owner.isEmpty() ? null : GetEntityByUUIDProcedure.execute(level, owner);
        }
        return null;
    }
}
