/*
 * Adds alliances from CrewRelations: when allied accepts both entities the answer is true,
 * otherwise the default logic decides.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.elbaph.CrewRelations;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Treats entities that {@link CrewRelations} considers allied as allied. */
@Mixin(value = Entity.class, remap = false)
public abstract class CrewAllianceMixin {
    private void crewAlliance(Entity other, CallbackInfoReturnable<Boolean> cir) {
        if (CrewRelations.allied((Entity) (Object) this, other)) {
            cir.setReturnValue(true);
        }
    }
}
