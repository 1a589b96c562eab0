/*
 * Keeps, on the server, a flag saying whether a LOKI LegendEntity is at rest, shared through
 * synched entity data so newEraRagnirStowed can read it on either side. restData registers the
 * flag as false, which has to happen before any read or write through newEra$rest. restTick stamps
 * newEra$lastCombat whenever the entity is busy and derives the flag from that stamp.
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiRestStateMixin implements RagnirRestState {
    @Unique
    private static final EntityDataAccessor<Boolean> newEra$rest =
            SynchedEntityData.m_135353_(LegendEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Starting at -1000 lets a fresh entity count as long idle: with now at 0, 0 - (-1000) = 1000,
     * which meets the 40-tick gap.
     */
    @Unique
    private long newEra$lastCombat = -1000L;

    private void restData(CallbackInfo info) {
        ((LegendEntity) (Object) this).m_20088_().m_135372_(newEra$rest, false);
    }

    @Override
    public boolean newEraRagnirStowed() {
        return ((LegendEntity) (Object) this).m_20088_().m_135370_(newEra$rest);
    }

    private void restTick(CallbackInfo info) {
        LegendEntity self = (LegendEntity) (Object) this;
        // Client-side and non-LOKI entities return here, so only the server writes the flag.
        if (self.m_9236_().f_46443_ || self.profile() != Profile.LOKI) return;
        long now = self.f_19797_;
        // Any one of these makes the entity busy. A target counts only if it is non-null and
        // passes m_6084_.
        boolean busy = self.m_5448_() != null && self.m_5448_().m_6084_()
                || self.action() != 0 || self.combatAnimating()
                || MinePieceCombat.guarding(self) || self.f_20916_ > 0;
        if (busy) newEra$lastCombat = now;
        // Stowed after 40 quiet ticks, outside dragon, avatar and chained states.
        boolean rest = !busy && now - newEra$lastCombat >= 40L && !self.dragon() && !self.avatar()
                && !ElbafChains.chained(self);
        // The flag is written only on a change, not every tick.
        if (rest != newEraRagnirStowed()) self.m_20088_().m_135381_(newEra$rest, rest);
    }
}
