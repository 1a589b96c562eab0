/*
 * Before the entity technique-start procedure runs, hands the entity and its identity value to
 * ImuRogerDamage.start. The skill and damage arguments are ignored, and the original procedure
 * always continues because this injection never cancels.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.ImuRogerDamage;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure", remap = false)
public abstract class ImuRogerCastMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void cast(LevelAccessor world, Entity entity, double skill, double identity, double damage, CallbackInfo info) {
        ImuRogerDamage.start(entity, identity);
    }
}
