/*
 * Grants two registry-resolved effects to Loki legends and their avatar owners when actions start
 * or land, and stores a player's earlier instances in persistent data so restore can put them
 * back. started and impact both call activate on the legend, then on its owner; started also
 * writes cooldown deadlines in game ticks that beamReady reads.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class LokiHaki {
    /**
     * The index into this array also picks the persistent key suffix and the required amplifier,
     * which is 9 for index 0 and 0 for index 1.
     */
    private static final String[] EFFECTS = {
            "minepiece:sovereign_haki", "demoniclegends:haoshoku_infusion"
    };

    public static void activate(LivingEntity living) {
        if (living.m_9236_().f_46443_ || SeaWeakness.blocked(living)) {
            return;
        }
        for (int i = 0; i < EFFECTS.length; i++) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(EFFECTS[i]));
            if (effect == null) {
                throw new IllegalStateException("Missing native Loki Haki " + EFFECTS[i]);
            }
            MobEffectInstance current = living.m_21124_(effect);
            CompoundTag persistent = living.getPersistentData();
            String key = "LokiHakiSaved" + i;
            // Only the first activation saves, since the key stays until restore; saving again
            // would overwrite the original with the boosted effect. An empty tag records that no
            // effect was present.
            if (living instanceof ServerPlayer && !persistent.m_128441_(key)) {
                CompoundTag saved = new CompoundTag();
                if (current != null) {
                    saved.m_128365_("Effect", current.m_19555_(new CompoundTag()));
                }
                persistent.m_128365_(key, saved);
            }
            int requiredAmplifier = i == 0 ? 9 : 0;
            // Refreshes an effect that is missing, too weak or under 60 ticks from expiring, to
            // 160 ticks, without lowering a stronger amplifier: amplifier 3 becomes 9, and
            // amplifier 12 with 40 ticks left stays 12 with 160.
            if (current == null || current.m_19564_() < requiredAmplifier || current.m_19557_() < 60) {
                living.m_7292_(new MobEffectInstance(effect, 160,
                        Math.max(requiredAmplifier, current == null ? 0 : current.m_19564_()), false, false));
            }
        }
    }

    public static void restore(ServerPlayer player) {
        for (int i = 0; i < EFFECTS.length; i++) {
            String key = "LokiHakiSaved" + i;
            CompoundTag persistent = player.getPersistentData();
            if (!persistent.m_128441_(key)) {
                continue;
            }
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(EFFECTS[i]));
            // Removing first clears the boosted instance so the saved one is added alone; with an
            // empty saved tag the player just loses the effect.
            player.m_21195_(effect);
            CompoundTag saved = persistent.m_128469_(key);
            if (saved.m_128441_("Effect")) {
                MobEffectInstance previous = MobEffectInstance.m_19560_(saved.m_128469_("Effect"));
                if (previous != null) {
                    player.m_7292_(previous);
                }
            }
            persistent.m_128473_(key);
        }
    }

    /**
     * Non-Loki legends always pass; Loki legends wait until game time reaches the tick that
     * started stored for action 6.
     */
    public static boolean beamReady(LegendEntity legend) {
        return legend.profile() != Profile.LOKI
                || legend.m_9236_().m_46467_()
                >= legend.getPersistentData().m_128454_("LokiLightningReady");
    }

    public static void started(LegendEntity legend, int action) {
        if (legend.profile() != Profile.LOKI) {
            return;
        }
        activate(legend);
        if (legend.avatarOwner() != null) {
            activate(legend.avatarOwner());
        }
        // Cooldowns are absolute ticks: at game time 1000, action 6 stores 1600, and beamReady
        // stays false until then.
        if (action == 6) {
            legend.getPersistentData().m_128356_("LokiLightningReady",
                    legend.m_9236_().m_46467_() + 600L);
        }
        if (action == 40) {
            legend.getPersistentData().m_128356_("LokiBarrageReady",
                    legend.m_9236_().m_46467_() + 300L);
        }
    }
    public static void impact(LegendEntity legend, Vec3 position, float radius) {
        if (legend.profile() != Profile.LOKI || !(legend.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        activate(legend);
        if (legend.avatarOwner() != null) {
            activate(legend.avatarOwner());
        }
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(
                new ResourceLocation("minepiece", "particle_thunder_black"));
        if (type instanceof SimpleParticleType simple) {
            // Horizontal spread is 0.65 of the radius capped at 28, so radius 20 gives 13 and
            // radius 50 gives 28; the burst sits one block above the impact and spawns only when
            // the registered type is a SimpleParticleType.
            level.m_8767_(simple, position.f_82479_, position.f_82480_ + 1.0,
                    position.f_82481_, 32, Math.min(28.0, radius * 0.65), 1.0,
                    Math.min(28.0, radius * 0.65), 0.1);
        }
    }
}
