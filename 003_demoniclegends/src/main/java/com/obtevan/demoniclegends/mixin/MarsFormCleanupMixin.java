/*
 * Hooks PlayerMorphs' stop so that MarsController.stopOwner also runs for the same server player,
 * whatever clearSize and dropWings are.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.elders.MarsController;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerMorphs.class, remap = false)
public abstract class MarsFormCleanupMixin {

    private static void stop(ServerPlayer player, boolean clearSize, boolean dropWings, CallbackInfo ci) {
        MarsController.stopOwner(player);
    }
}
