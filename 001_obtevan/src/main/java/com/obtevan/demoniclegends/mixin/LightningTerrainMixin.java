/*
 * Stops lightning bolts tagged NewEraLightning from changing terrain in a level that
 * TerrainRules.allowed rejects. One shared check, newera$protected, controls two effects. The
 * m_20870_ call is cancelled at its start, and the m_147150_ call made from m_8119_ is redirected
 * so it runs only when the bolt is not protected.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.TerrainRules;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LightningBolt.class, remap = false)
public abstract class LightningTerrainMixin {

    private boolean newera$protected() {
        LightningBolt bolt = (LightningBolt) (Object) this;
        // Both conditions must hold: the persistent-data flag is set and the level is not allowed.
        // Bolts without the tag are never affected.
        return bolt.getPersistentData().m_128471_("NewEraLightning")
                && !TerrainRules.allowed(bolt.m_9236_());
    }

    @Inject(method = "m_20870_", at = @At("HEAD"), cancellable = true, remap = false)
    private void newera$fire(int tick, CallbackInfo ci) {
        if (newera$protected()) ci.cancel();
    }

    @Shadow
    private static void m_147150_(Level level, BlockPos pos) {
        throw new AssertionError("Mixin shadow");
    }

    @Redirect(method = "m_8119_",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LightningBolt;"
                            + "m_147150_(Lnet/minecraft/world/level/Level;"
                            + "Lnet/minecraft/core/BlockPos;)V"),
            remap = false)
    private void newera$copper(Level level, BlockPos pos) {
        // Only this one call is suppressed; the rest of m_8119_ still runs for protected bolts.
        if (!newera$protected()) m_147150_(level, pos);
    }
}
