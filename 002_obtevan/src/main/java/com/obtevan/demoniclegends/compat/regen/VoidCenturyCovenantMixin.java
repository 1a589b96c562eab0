/*
 * Cancels five static handlers in the Void Century class cm, at their start, for server-side
 * entities whose Covenant rank is positive. Before cancelling, it removes the entity's UUID from
 * two static maps in that class. All five injections go through one helper, so the rank test and
 * the map clearing are the same for heal, both tick handlers, effect applicability and the
 * entity-taking method.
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

@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.o.cm", remap = false)
public abstract class VoidCenturyCovenantMixin {
    /**
     * Both shadowed maps are keyed by entity UUID, so the helper removes them with the same key.
     */
    @Shadow @Final private static Map<UUID, Long> g;
    @Shadow @Final private static Map<UUID, Float> n;

    /**
     * Returns false on the client or for a rank of zero or less. Otherwise it clears both map
     * entries as a side effect and returns true, so each callback's cancel follows the cleanup.
     */
    @Unique private static boolean newera$owned(LivingEntity entity) {
        if (entity.m_9236_().f_46443_ || Covenant.rank(entity) <= 0) return false;
        g.remove(entity.m_20148_());
        n.remove(entity.m_20148_());
        return true;
    }

    /**
     * With require = 1, a missing selector makes the mixin fail; the config plugin checks these
     * signatures before allowing it.
     */
    @Inject(method = "a(Lnet/minecraftforge/event/entity/living/LivingHealEvent;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$heal(LivingHealEvent e, CallbackInfo ci) {
        if (newera$owned(e.getEntity())) ci.cancel();
    }

    @Inject(method = "a(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$ceiling(LivingEvent.LivingTickEvent e, CallbackInfo ci) {
        if (newera$owned(e.getEntity())) ci.cancel();
    }

    @Inject(method = "b(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$passive(LivingEvent.LivingTickEvent e, CallbackInfo ci) {
        if (newera$owned(e.getEntity())) ci.cancel();
    }

    @Inject(method = "a(Lnet/minecraftforge/event/entity/living/MobEffectEvent$Applicable;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$effect(MobEffectEvent.Applicable e, CallbackInfo ci) {
        if (newera$owned(e.getEntity())) ci.cancel();
    }

    @Inject(method = "b(Lnet/minecraft/world/entity/LivingEntity;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void newera$suppress(LivingEntity entity, CallbackInfo ci) {
        if (newera$owned(entity)) ci.cancel();
    }
}
