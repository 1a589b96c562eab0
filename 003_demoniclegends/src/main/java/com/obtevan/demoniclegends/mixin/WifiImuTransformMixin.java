/*
 * Cancels ImuEntity's transformation method whenever TransformationSeal reports that entity as
 * locked.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TransformationSeal;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Cancels Imu's transformation while its transformations are sealed.
 */
@Mixin(targets = "com.obtevan.neronaimu.ImuEntity", remap = false, priority = 10000)
public abstract class WifiImuTransformMixin {

    private void transform(CallbackInfo info) {
        // The double cast through Object lets the mixin's this be used as the target entity at
        // runtime.
        if (TransformationSeal.locked((Entity)(Object)this)) info.cancel();
    }
}
