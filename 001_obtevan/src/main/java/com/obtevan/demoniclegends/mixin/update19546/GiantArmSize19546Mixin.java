/*
 * Hooks GearThirdGatlingProcedure's arm width constant and texture call, and captures the level
 * and entity from execute's arguments alongside each value.
 */
package com.obtevan.demoniclegends.mixin.update19546;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.mcreator.minepiece.procedures.GearThirdGatlingProcedure", remap = false)
public abstract class GiantArmSize19546Mixin {
    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 1.66), require = 1, remap = false)
    private static double scale(double width, LevelAccessor world, Entity entity) { return width; }

    @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/entity/EntityGomuArmEntity;setTexture(Ljava/lang/String;)V"), require = 1, remap = false)
    private static void texture(EntityGomuArmEntity arm, String name, LevelAccessor world, Entity entity) {
        // Calls setTexture on the arm with the name unchanged; this redirect takes over every such
        // setTexture call in execute.
        arm.setTexture(name);
    }
}
