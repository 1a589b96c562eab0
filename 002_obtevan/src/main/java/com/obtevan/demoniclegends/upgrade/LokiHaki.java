/*
 * Applies Loki's two haki effects to a Loki legend and its avatar owner whenever a phase starts or
 * an attack lands. For server players, activate() saves the effect present before the first
 * application, and restore() removes the haki and puts that saved effect back. beamReady() and
 * started() read and set the lightning and barrage cooldowns, 140 ticks each. impact() also
 * scatters black thunder particles scaled to the hit range.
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
     * The index matters: activate demands amplifier 9 or more for the first effect and any
     * amplifier for the second.
     */
    private static final String[] EFFECTS = {"minepiece:sovereign_haki", "demoniclegends:haoshoku_infusion"};
    // Applies the haki effects; for players the previous effect is saved once so restore() can put it back.
    public static void activate(LivingEntity entity) {
        // Client-side calls do nothing, and so do entities that SeaWeakness.blocked rejects.
        if (entity.m_9236_().f_46443_ || SeaWeakness.blocked(entity)) return;
        for (int i = 0; i < EFFECTS.length; i++) {
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(EFFECTS[i]));
            if (effect == null) throw new IllegalStateException("Missing native Loki Haki " + EFFECTS[i]);
            MobEffectInstance current = entity.m_21124_(effect);
            CompoundTag data = entity.getPersistentData();
            String key = "LokiHakiSaved" + i;
            // A snapshot is saved only when none exists yet, so repeated activations keep the
            // state from before the first one. An empty tag records that there was no effect.
            if (entity instanceof ServerPlayer && !data.m_128441_(key)) {
                CompoundTag old = new CompoundTag();
                if (current != null) old.m_128365_("Effect", current.m_19555_(new CompoundTag()));
                data.m_128365_(key, old);
            }
            int needed = i == 0 ? 9 : 0;
            // Reapplied for 160 ticks when the effect is missing, too weak, or under 60 ticks from
            // ending. A stronger amplifier is kept: a sovereign haki at amplifier 12 with 50 ticks
            // left becomes amplifier 12 for 160 ticks.
            if (current == null || current.m_19564_() < needed || current.m_19557_() < 60) {
                entity.m_7292_(new MobEffectInstance(effect, 160, Math.max(needed, current == null ? 0 : current.m_19564_()), false, false));
            }
        }
    }
    /**
     * Indices without a saved entry are skipped. Removing the key afterwards lets the next
     * activate take a fresh snapshot.
     */
    public static void restore(ServerPlayer player) {
        for (int i = 0; i < EFFECTS.length; i++) {
            final String key = "LokiHakiSaved" + i;
            CompoundTag data = player.getPersistentData();
            if (!data.m_128441_(key)) continue;
            player.m_21195_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(EFFECTS[i])));
            CompoundTag old = data.m_128469_(key);
            if (old.m_128441_("Effect")) {
                MobEffectInstance restored = MobEffectInstance.m_19560_(old.m_128469_("Effect"));
                if (restored != null) player.m_7292_(restored);
            }
            data.m_128473_(key);
        }
    }
    /**
     * Entities that are not Loki are always ready; an absent key reads as 0, so the beam is ready.
     */
    public static boolean beamReady(LegendEntity entity) { return entity.profile() != Profile.LOKI || entity.m_9236_().m_46467_() >= entity.getPersistentData().m_128454_("LokiLightningReady"); }
    /**
     * Every phase refreshes the haki. Only phase 6 sets the lightning cooldown and only phase 40
     * sets the barrage cooldown, each 140 ticks ahead.
     */
    public static void started(LegendEntity entity, int phase) { if (entity.profile() != Profile.LOKI) return; activate(entity); if (entity.avatarOwner() != null) activate(entity.avatarOwner()); if (phase == 6) entity.getPersistentData().m_128356_("LokiLightningReady", entity.m_9236_().m_46467_() + 140); if (phase == 40) entity.getPersistentData().m_128356_("LokiBarrageReady", entity.m_9236_().m_46467_() + 140); }
    public static void impact(LegendEntity entity, Vec3 pos, float range) {
        if (entity.profile() != Profile.LOKI || !(entity.m_9236_() instanceof ServerLevel level)) return;
        activate(entity); if (entity.avatarOwner() != null) activate(entity.avatarOwner());
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black"));
        // Sends 32 particles one block above the hit, with a horizontal spread of 0.65 times range
        // capped at 28. A range of 20 gives 13 and a range of 50 gives 28.
        if (type instanceof SimpleParticleType simple) level.m_8767_(simple, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 32, Math.min(28D, range*.65), 1, Math.min(28D, range*.65), .1);
    }
}
