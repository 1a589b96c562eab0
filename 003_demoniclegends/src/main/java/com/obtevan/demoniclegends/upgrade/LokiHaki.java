/*
 * Grants Loki's two haki effects to an entity and later puts back whatever those effects were
 * before. The LegendEntity hooks started and impact call activate on the entity and on its avatar
 * owner. Activate stores each effect's earlier state for server players under LokiHakiSaved0 and
 * LokiHakiSaved1. Restore reads those keys back and deletes them, so activate only saves again
 * after a restore. The file also keeps a tick-based ready mark that beamReady compares against the
 * level's m_46467_ value.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.performance.CosmeticParticles;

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
    * Index order matters: activate requires level 9 for index 0 and none for index 1.
    */
   private static final String[] EFFECTS = {"minepiece:sovereign_haki", "demoniclegends:haoshoku_infusion"};
   public static void activate(LivingEntity entity) {
      if (!entity.m_9236_().f_46443_ && !SeaWeakness.blocked(entity)) {
         for(int i = 0; i < EFFECTS.length; ++i) {
            MobEffect effect = (MobEffect)ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(EFFECTS[i]));
            // An unregistered effect id throws instead of being skipped, so a missing effect shows
            // up as an error on first use.
            if (effect == null) throw new IllegalStateException("Missing native Loki Haki " + EFFECTS[i]);
            MobEffectInstance old = entity.m_21124_(effect);
            CompoundTag data = entity.getPersistentData();
            String key = "LokiHakiSaved" + i;
            // The original state is saved only when no save exists yet, so repeated activations
            // never overwrite it with the boosted effect. An empty compound records that the
            // player had no effect before.
            if (entity instanceof ServerPlayer && !data.m_128441_(key)) {
               CompoundTag saved = new CompoundTag();
               if (old != null) saved.m_128365_("Effect", old.m_19555_(new CompoundTag()));
               data.m_128365_(key, saved);
            }
            int required = i == 0 ? 9 : 0;
            // The effect is reapplied only when it is missing, when its level is below required,
            // or when m_19557_ falls under 60. The new instance runs 160 ticks at the higher of
            // required and the old level. For example, level 3 on index 0 becomes 9, while an
            // existing level 12 stays 12.
            if (old == null || old.m_19564_() < required || old.m_19557_() < 60) entity.m_7292_(new MobEffectInstance(effect, 160, Math.max(required, old == null ? 0 : old.m_19564_()), false, false));
         }
      }
   }

   public static void restore(ServerPlayer player) {
      for(int i = 0; i < EFFECTS.length; ++i) {
         String key = "LokiHakiSaved" + i;
         CompoundTag data = player.getPersistentData();
         // For each saved key, the current effect is cleared and the saved instance, if any, is
         // re-added. The key is then removed so that the next activate takes a fresh snapshot.
         if (data.m_128441_(key)) {
            player.m_21195_((MobEffect)ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(EFFECTS[i])));
            CompoundTag saved = data.m_128469_(key);
            if (saved.m_128441_("Effect")) {
               MobEffectInstance old = MobEffectInstance.m_19560_(saved.m_128469_("Effect"));
               if (old != null) player.m_7292_(old);
            }
            data.m_128473_(key);
         }
      }
   }

   public static boolean beamReady(LegendEntity entity) {
      // Non-Loki entities always pass. Loki passes once the level's m_46467_ value reaches the
      // stored LokiLightningReady mark.
      return entity.profile() != Profile.LOKI || entity.m_9236_().m_46467_() >= entity.getPersistentData().m_128454_("LokiLightningReady");
   }

   public static void started(LegendEntity entity, int type) {
      if (entity.profile() == Profile.LOKI) {
         activate(entity);
         if (entity.avatarOwner() != null) activate(entity.avatarOwner());
         // Type 6 sets LokiLightningReady 140 ahead of the current m_46467_ value, which holds
         // beamReady false until then.
         if (type == 6) entity.getPersistentData().m_128356_("LokiLightningReady", entity.m_9236_().m_46467_() + 140L);
         if (type == 40) entity.getPersistentData().m_128356_("LokiBarrageReady", entity.m_9236_().m_46467_() + 140L);
      }
   }

   public static void impact(LegendEntity entity, Vec3 pos, float scale) {
      if (entity.profile() == Profile.LOKI && entity.m_9236_() instanceof ServerLevel level) {
         activate(entity);
         if (entity.avatarOwner() != null) activate(entity.avatarOwner());
         // Particles are sent only when the registered thunder particle is a SimpleParticleType.
         // The horizontal spread is scale times 0.65, capped at 28, so scale 20 gives 13 and scale
         // 50 gives 28.
         if ((ParticleType)ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minepiece", "particle_thunder_black")) instanceof SimpleParticleType type) CosmeticParticles.send(level, type, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 32, Math.min(28.0D, scale * 0.65D), 1.0D, Math.min(28.0D, scale * 0.65D), 0.1D);
      }
   }
}
