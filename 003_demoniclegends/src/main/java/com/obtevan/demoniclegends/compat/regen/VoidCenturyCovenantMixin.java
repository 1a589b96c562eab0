/*
 * Attaches to a target class named as a string. @Pseudo lets the game load when that class is
 * absent, and remap = false keeps the listed method names as written. Five head injectors share
 * one test, newera$owned, and cancel the target method whenever it returns true, so for a ranked
 * entity on the server none of those handlers run. Each injector uses require = 1, so Mixin
 * reports an error if that method cannot be matched.
 */
package com.obtevan.demoniclegends.compat.regen;

import com.obtevan.demoniclegends.standalone.Covenant;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes Void Century's covenant handlers stand down for entities that hold a
 * {@link Covenant} rank, clearing the state Void Century tracks for them.
 */
@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.o.cm", remap = false)
public abstract class VoidCenturyCovenantMixin {
    /**
     * These are shadowed static maps of the target class, keyed by UUID; newera$owned deletes the
     * entity's key from both.
     */
    @Shadow @Final private static Map<UUID, Long> g;
    @Shadow @Final private static Map<UUID, Float> n;

    /**
     * @return whether Void Century stands down. Server-side only; on a match the entity's
     * entries are removed from both tracked maps.
     */
    @Unique
    private static boolean newera$owned(LivingEntity entity) {
        // Returns false, leaving the target to run, when the level flag f_46443_ is set or the
        // rank is zero or below.
        if (entity.m_9236_().f_46443_ || Covenant.rank(entity) <= 0) return false;

        // Entries are removed on every matching call, not just once, so the maps stay clear of the
        // entity while its rank lasts.
        g.remove(entity.m_20148_());
        n.remove(entity.m_20148_());
        return true;
    }

    @Inject(method = "a(Lnet/minecraftforge/event/entity/living/LivingHealEvent;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$heal(LivingHealEvent event, CallbackInfo ci) {
        if (newera$owned(event.getEntity())) ci.cancel();
    }

    @Inject(method = "a(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$ceiling(LivingEvent.LivingTickEvent event, CallbackInfo ci) {
        if (newera$owned(event.getEntity())) ci.cancel();
    }

    @Inject(method = "b(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$passive(LivingEvent.LivingTickEvent event, CallbackInfo ci) {
        if (newera$owned(event.getEntity())) ci.cancel();
    }

    @Inject(method = "a(Lnet/minecraftforge/event/entity/living/MobEffectEvent$Applicable;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$effect(MobEffectEvent.Applicable event, CallbackInfo ci) {
        if (newera$owned(event.getEntity())) ci.cancel();
    }

    @Inject(method = "b(Lnet/minecraft/world/entity/LivingEntity;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$suppress(LivingEntity entity, CallbackInfo ci) {
        if (newera$owned(entity)) ci.cancel();
    }
}
