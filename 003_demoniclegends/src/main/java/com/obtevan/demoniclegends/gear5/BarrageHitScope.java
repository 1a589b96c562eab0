package com.obtevan.demoniclegends.gear5;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Confines one barrage hit to its target: while run is on the stack, attacks on any other entity
 * are cancelled and the damage the target takes is scaled by the multiplier. Scopes nest per
 * thread; the inner one wins until it ends.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BarrageHitScope {
    private record Scope(LivingEntity target, double multiplier) {}

    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    public static void run(LivingEntity target, double multiplier, Runnable hit) {
        Scope previous = CURRENT.get();
        CURRENT.set(new Scope(target, multiplier));
        try {
            hit.run();
        } finally {
            if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        Scope scope = CURRENT.get();
        if (scope != null && scope.target() != null && event.getEntity() != scope.target()) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingHurtEvent event) {
        Scope scope = CURRENT.get();
        if (scope != null && event.getEntity() == scope.target()) event.setAmount((float) (event.getAmount() * scope.multiplier()));
    }

    private BarrageHitScope() {}
}
