/*
 * Adds crew alliances to the entity's alliance check at its head, and only ever turns the answer
 * to true.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.elbaph.CrewRelations;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports entities that {@link CrewRelations} considers allied as allied to each other.
 */
@Mixin(value = Entity.class, remap = false)
public abstract class CrewAllianceMixin {
    @Inject(method = "m_7307_(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void crewAlliance(Entity other, CallbackInfoReturnable<Boolean> info) {
        // When CrewRelations says no, the check falls through to the ordinary logic; subclasses
        // that override the method without calling it bypass this hook.
        if (CrewRelations.allied((Entity) (Object) this, other))
            info.setReturnValue(true);
    }
}
