/*
 * Takes over the transform key for server-side players who have the FlameAbility fruit and
 * switches their form through FishForms90. Any other entity, any player without the fruit, and any
 * non-ServerPlayer instance fall through to the original transform procedure.
 */
package com.obtevan.demoniclegends.mixin.update19831;

import com.obtevan.demoniclegends.FlameAbility;
import com.obtevan.demoniclegends.update19831.FishForms90;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure", remap = false, priority = 8100)
public abstract class FishTransform90Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void form(LevelAccessor level, Entity entity, CallbackInfo callback) {
        // The pattern binds player only when the entity is a ServerPlayer. The fruit check then
        // runs on that ServerPlayer.
        if (entity instanceof ServerPlayer player && FlameAbility.hasFruit(player)) {
            // The change runs before the cancel, so the original transform never sees these
            // players.
            FishForms90.change(player);
            callback.cancel();
        }
    }
}
