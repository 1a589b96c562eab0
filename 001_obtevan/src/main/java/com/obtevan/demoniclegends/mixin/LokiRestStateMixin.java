/*
 * Adds a synced boolean to LegendEntity that marks a Loki as resting, and implements
 * RagnirRestState so other code can read it through newEraRagnirStowed. The server updates the
 * flag each tick from combat signals and a 40-tick quiet window; on the client side the tick hook
 * returns early, so the value there comes from syncing.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.integration.RagnirRestState;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiRestStateMixin implements RagnirRestState {
    /**
     * Registered once for the LegendEntity class and given its default of false in m_8097_ below.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> newEra$rest = SynchedEntityData.m_135353_(
            LegendEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Tick of the last busy state. Starting at -1000 makes a fresh entity count as long idle: at
     * tick 0 the gap is 1000, well over 40.
     */
    @Unique
    private long newEra$lastCombat = -1000L;

    @Inject(method = "m_8097_()V", at = @At("TAIL"))
    private void restData(CallbackInfo info) {
        ((LegendEntity) (Object) this).m_20088_().m_135372_(newEra$rest, false);
    }

    @Override
    public boolean newEraRagnirStowed() {
        return ((LegendEntity) (Object) this).m_20088_().m_135370_(newEra$rest);
    }

    @Inject(method = "m_8119_()V", at = @At("HEAD"))
    private void restTick(CallbackInfo info) {
        LegendEntity self = (LegendEntity) (Object) this;
        if (self.m_9236_().f_46443_ || self.profile() != Profile.LOKI) return;
        long tick = self.f_19797_;
        // Busy means any of: a live target, a non-zero action, a combat animation, guarding, or
        // f_20916_ above zero.
        boolean busy = self.m_5448_() != null && self.m_5448_().m_6084_()
                || self.action() != 0 || self.combatAnimating()
                || MinePieceCombat.guarding(self) || self.f_20916_ > 0;
        if (busy) newEra$lastCombat = tick;
        // Example: if the last busy tick was 100, stowed stays false through tick 139 and can turn
        // true at 140. Dragon, avatar and chained states also keep it false.
        boolean stowed = !busy && tick - newEra$lastCombat >= 40
                && !self.dragon() && !self.avatar() && !ElbafChains.chained(self);
        // Writes only when the value differs from the synced one.
        if (stowed != newEraRagnirStowed())
            self.m_20088_().m_135381_(newEra$rest, stowed);
    }
}
