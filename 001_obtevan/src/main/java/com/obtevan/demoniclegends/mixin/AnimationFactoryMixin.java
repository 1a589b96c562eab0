/*
 * Once the holder's static initializer has finished, reassigns its static list by copying whatever
 * entries it holds at that point into a copy-on-write list.
 */
package com.obtevan.demoniclegends.mixin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the animation factory list with a CopyOnWriteArrayList so it can be read and
 * changed from different threads.
 */
@Mixin(targets = "dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory$FactoryHolder", remap = false)
public abstract class AnimationFactoryMixin {
    /**
     * Mutable lets the mixin assign this final field; without it the reassignment below would not
     * be allowed.
     */
    @Shadow @Final @Mutable
    private static List<?> factories;

    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void demoniclegends$threadSafeFactories(CallbackInfo info) {
        // The type check keeps a list that is already copy-on-write from being wrapped again.
        if (!(factories instanceof CopyOnWriteArrayList))
            factories = new CopyOnWriteArrayList<>(factories);
    }
}
