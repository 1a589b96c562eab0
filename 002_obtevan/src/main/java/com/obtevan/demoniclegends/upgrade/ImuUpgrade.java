/*
 * Extends the Imu's tick, with tick returning true when this code has handled the tick. Checks run
 * in order: possession or ice prison, side and life, the cycle, sea weakness, halo priority,
 * avatar following, flight combat, and culverin charging or a random culverin start. Then, for
 * action 5, comes the Nova Omen finale: from tick 24 of the action, one Demonic Orb spawns every 5
 * ticks on a halo ring above the Imu until a random limit is reached. The action ends once 32 +
 * limit * 5 ticks have passed. NovaOmenLimit and NovaOmenFired in persistent data carry progress
 * between ticks.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.GuardianHalo;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.neronaimu.DemonicOrbEntity;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Adds the Nova Omen finale and related upgrades to Imu's tick. */
public final class ImuUpgrade {
    public static void beginNova(boolean should, ImuEntity self) {
        if (should && self.action() == 5) {
            CompoundTag data = self.getPersistentData();
            // The limit is 6 plus a random value from 0 to 12, so 6..18 orbs.
            data.m_128405_("NovaOmenLimit", 6 + self.m_217043_().m_188503_(13));
            data.m_128405_("NovaOmenFired", 0);
        }
    }

    /**
     * Nova orbs report the range stored at spawn; other orbs report their blast power.
     */
    public static float damageRange(DemonicOrbEntity ball) {
        return ball.getPersistentData().m_128471_("NovaOmen")
                ? ball.getPersistentData().m_128457_("OriginalDamageRange") : ball.blastPower();
    }

    public static double haloHeight(ImuEntity imu) {
        // Example: scale 2 gives height 72 and radius 28.8; scale 5 hits the height cap of 140,
        // and radius 72 stays below 96.
        return Math.min(36.0F * imu.modelScale(), 140.0F);
    }

    public static double haloRadius(ImuEntity imu) {
        return Math.min(14.4 * imu.modelScale(), 96.0);
    }

    /** Returns whether this upgrade owns the current tick. */
    public static boolean tick(ImuEntity self) {
        // Possessed or frozen Imus claim the tick before any other check, so nothing below runs
        // for them.
        if (self.getPersistentData().m_128471_("LegendsPossessionBody") || IcePrison.frozen(self)) return true;
        if (self.m_9236_().f_46443_ || !self.m_6084_()) return false;
        ImuCycle.tick(self);
        if (SeaWeakness.blocked(self)) {
            FormSnapshot.set(self, "ACTION", 0);
            MinePieceBridge.clearAction(self);
            return true;
        }
        if (GuardianHalo.prioritize(self)) return true;
        if (self.avatar()) FruitAbility.follow(self);
        FlightUpgrade.combat(self);
        if (OmenCulverin.charge(self)) return true;
        // An idle, non-avatar Imu checks every 20 ticks for a target farther than 10 blocks
        // (squared distance above 100). Once the cooldown has passed, it has a 1-in-4 chance to
        // start the culverin.
        if (!self.avatar() && self.action() == 0 && self.f_19797_ % 20 == 0
                && self.m_5448_() != null && self.m_20280_(self.m_5448_()) > 100.0D
                && self.m_9236_().m_46467_() >= self.getPersistentData().m_128454_("OmenCulverinReady")
                && self.m_217043_().m_188503_(4) == 0 && OmenCulverin.start(self)) {
            // A successful start sets a 240-tick cooldown.
            self.getPersistentData().m_128356_("OmenCulverinReady", self.m_9236_().m_46467_() + 240L);
            return true;
        }
        if (self.action() != 5) return false;
        // Stops navigation while the finale plays.
        self.m_21573_().m_26573_();
        int ticks = Math.round(self.actionTime(0) * 20.0F);
        CompoundTag data = self.getPersistentData();
        // Initializes on the first finale tick, or when a finished earlier run restarts before
        // tick 24.
        if (!data.m_128441_("NovaOmenLimit") || ticks < 24 && data.m_128451_("NovaOmenFired") >= data.m_128451_("NovaOmenLimit")) beginNova(true, self);
        int fired = data.m_128451_("NovaOmenFired");
        int limit = data.m_128451_("NovaOmenLimit");
        // Example: limit 6 fires at ticks 24, 29, 34, 39, 44 and 49, at most one orb per call, and
        // the action ends at tick 62.
        if (ticks >= 24 + fired * 5 && fired < limit) {
            LivingEntity target = self.m_5448_();
            // Spreads the orbs evenly around the ring, rotated over time by the render age.
            double angle = fired * Math.PI * 2.0D / limit + self.renderAge(0) * 0.4D;
            double radius = haloRadius(self);
            DemonicOrbEntity projectile = ((EntityType<DemonicOrbEntity>) ImuMod.DEMONIC_ORB.get())
                .m_20615_(self.m_9236_());
            // If the entity cannot be created, the tick is still claimed but nothing fires.
            if (projectile == null) return true;
            // A player's avatar hands ownership to the player, so damage tracing in ImuImpacts and
            // ImuMoveBalance reaches the player.
            projectile.m_5602_(self.avatarOwner() != null ? self.avatarOwner() : self);
            projectile.m_6034_(self.m_20185_() + radius * Math.cos(angle), self.m_20186_() + haloHeight(self), self.m_20189_() - radius * Math.sin(angle));
            // This stored range is what damageRange and ImuImpacts.orb read in place of blast
            // power.
            float originalRange = self.transformed() ? 10f : 8f;
            projectile.setOmen(Math.min(8.0F, 2.8F * self.modelScale()), 25.0F * self.damageScale(), self.transformed() ? 28.0F : 24.0F);
            projectile.getPersistentData().m_128379_("NovaOmen", true);
            projectile.getPersistentData().m_128350_("OriginalDamageRange", originalRange);
            // Orbs from a player's avatar home per player; others bind to the Imu's current
            // target.
            if (self.avatarOwner() instanceof ServerPlayer player) {
                OmenHoming.bindPlayer(projectile, player, self);
            } else {
                OmenHoming.bind(projectile, target, self.m_20154_());
            }
            self.m_9236_().m_7967_(projectile);
            data.m_128405_("ImuNovaProjectiles", data.m_128451_("ImuNovaProjectiles") + 1);
            data.m_128405_("NovaOmenFired", ++fired);
        }
        // Ends the action once the last orb's interval and 8 more ticks have passed.
        if (ticks >= 32 + limit * 5) {
            FormSnapshot.set(self, "ACTION", 0);
            MinePieceBridge.clearAction(self);
        }
        return true;
    }
}
