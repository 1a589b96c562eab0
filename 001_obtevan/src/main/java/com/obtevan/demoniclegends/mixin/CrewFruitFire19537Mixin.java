/*
 * Notifies CrewFruitDamage19537 from two Entity methods, for every entity, without changing either
 * method.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.crewfruit19537.CrewFruitDamage19537;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells {@link CrewFruitDamage19537} when an entity is set on fire and when its fire is cleared.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class CrewFruitFire19537Mixin {
    /**
     * Runs at the head, before the fire time is applied; the requested time is not passed on, so
     * even a call with 0 is reported as ignition.
     */
    @Inject(method = "m_20254_(I)V", at = @At("HEAD"), remap = false)
    private void fire(int time, CallbackInfo info) {
        CrewFruitDamage19537.ignited((Entity) (Object) this);
    }

    @Inject(method = "m_20095_()V", at = @At("HEAD"), remap = false)
    private void clear(CallbackInfo info) {
        CrewFruitDamage19537.extinguished((Entity) (Object) this);
    }
}
