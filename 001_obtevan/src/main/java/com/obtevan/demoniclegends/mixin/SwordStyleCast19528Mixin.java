/*
 * Gives SwordStyles19528.cast the first look at each start-technique key press. A true result
 * cancels the imported procedure, and false lets it run as before.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.SwordStyles19528;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the sword styles take the technique key press before the imported handler. */
@Mixin(targets="net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyPressedProcedure",
    remap=false, priority=3100)
public abstract class SwordStyleCast19528Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void newera$cast(Entity entity, CallbackInfo ci) {
        // Only a true result changes anything; the procedure is void, so nothing is returned in
        // its place.
        if (SwordStyles19528.cast(entity)) ci.cancel();
    }
}
