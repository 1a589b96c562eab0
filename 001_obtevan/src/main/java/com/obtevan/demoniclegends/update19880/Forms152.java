/*
 * Moves a player's Imu avatar into a final form and keeps client form state in sync for that form
 * and for hybrid legends. advance sets persistent flags and markers on both the avatar and the
 * player, equips a staff, and then publishes. snapshot and apply carry the two form flags through
 * a CompoundTag. update and publish send a FruitForms.State to the player and to tracking clients
 * only when the sync budget allows it and the state has changed.
 */
package com.obtevan.demoniclegends.update19880;

import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.demoniclegends.performance.FormSyncBudget;
import com.obtevan.demoniclegends.update19867.FormItems127;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19885.HybridSize157;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;

public final class Forms152 {
   public static final String FINAL = "ImuFruitFinal152";
   public static final String HYBRID = "NidhoggPlayerHybrid152";
   public static final float HYBRID_HEIGHT = 3.6F;
   public static final float HYBRID_WIDTH = 1.2F;
   public static final float IMU_WIDTH = 31.0F;
   public static final float IMU_HEIGHT = 78.0F;
   public static final float IMU_EYE = 63.0F;
   public static final float HYBRID_SCALE = 0.036923077F;

   private Forms152() {
   }

   public static boolean hybrid(Entity entity) {
      return entity instanceof LegendEntity legend
         ? legend.m_21204_() != null && legend.lokiHybrid119() && legend.avatar()
         : false;
   }

   // Returns 1 when the final form was entered, 0 when the avatar is busy, -1 when not applicable.
   public static int advance(ServerPlayer player) {
      // Returns -1 unless the player's ability kind is 1, the player is not a human Imu and the
      // avatar is an ImuEntity not already in the Imu form. It returns 0 while the avatar is
      // acting, using a skill or charging.
      if (FruitAbility.kind(player) == 1 && !PlayerMorphs.humanImu(player)) {
         if (PlayerMorphs.avatar(player) instanceof ImuEntity avatar && !FormState127.imu(avatar)) {
            if (avatar.action() == 0 && !MinePieceCombat.skillActive(avatar) && !OmenCulverin.charging(avatar)) {
               // Flags are set before publish so the snapshot it captures already reports the Imu
               // form.
               avatar.getPersistentData().m_128379_("ImuSovereign127", true);
               avatar.getPersistentData().m_128379_("ImuFruitFinal152", true);
               player.getPersistentData().m_128379_("ImuFruitFinal152", true);
               FormState127.marker(avatar, FormState127.IMU, true);
               FormState127.marker(player, FormState127.IMU, true);
               avatar.m_8061_(EquipmentSlot.MAINHAND, FormItems127.staff());
               avatar.m_6210_();
               player.m_6210_();
               publish(player, avatar);
               // Selects ability slot 0 only after the form is fully applied and sent.
               FruitAbility.select(player, 0);
               return 1;
            }

            return 0;
         }

         return -1;
      }

      return -1;
   }

   public static void stopping(ServerPlayer player) {
      // Clears only the player's flag and marker; the avatar's flags are left as they are.
      if (player.getPersistentData().m_128471_("ImuFruitFinal152")) {
         player.getPersistentData().m_128473_("ImuFruitFinal152");
         FormState127.marker(player, FormState127.IMU, false);
      }
   }

   public static void snapshot(LivingEntity entity, CompoundTag tag) {
      tag.m_128379_("ImuFruitFinal152", FormState127.imu(entity));
      tag.m_128379_("NidhoggPlayerHybrid152", hybrid(entity));
   }

   public static void apply(LivingEntity entity, CompoundTag tag) {
      // The final-form flag is applied only to an ImuEntity, while the hybrid flag is written on
      // any entity.
      if (entity instanceof ImuEntity) {
         entity.getPersistentData().m_128379_("ImuFruitFinal152", tag.m_128471_("ImuFruitFinal152"));
         FormState127.marker(entity, FormState127.IMU, tag.m_128471_("ImuFruitFinal152"));
      }

      entity.getPersistentData().m_128379_("NidhoggPlayerHybrid152", tag.m_128471_("NidhoggPlayerHybrid152"));
   }

   public static boolean update(ServerPlayer player, LivingEntity entity) {
      // Returns true for any hybrid or Imu-form entity even when the budget skips publishing this
      // time, so the caller treats the form as handled.
      if (hybrid(entity) || FormState127.imu(entity)) {
         if (FormSyncBudget.update(player, entity)) {
            publish(player, entity);
         }

         return true;
      } else {
         return false;
      }
   }

   private static void publish(ServerPlayer player, LivingEntity entity) {
      boolean hybrid = hybrid(entity);
      CompoundTag snapshot = FormSnapshot.capture(entity);
      snapshot(entity, snapshot);
      // Hybrids take their size from HybridSize157; otherwise the values match IMU_WIDTH,
      // IMU_HEIGHT and IMU_EYE. A hybrid width of 1.2 gives a view width of 2.52.
      float width = hybrid ? HybridSize157.width(player) : 31.0F;
      float height = hybrid ? HybridSize157.height(player) : 78.0F;
      float eye = hybrid ? HybridSize157.eye(player) : 63.0F;
      snapshot.m_128350_("ViewWidth188", hybrid ? width * 2.1F : 135.0F);
      snapshot.m_128350_("ViewHeight188", hybrid ? height : 95.0F);
      snapshot.m_128350_("ViewEye188", eye);
      snapshot.m_128379_("LokiPlayerSkin159", false);
      // The form id is 8 for a hybrid and 1 for Imu, and the camera value is 132 when not hybrid.
      FruitForms.State state = new FruitForms.State(
         player.m_19879_(),
         player.m_20148_(),
         hybrid ? 8 : 1,
         entity.m_19879_(),
         width,
         height,
         eye,
         hybrid ? HybridSize157.camera(player) : 132.0,
         snapshot
      );
      // Only apply and send when the state actually changed.
      if (!state.equals(FruitForms.state(player))) {
         FruitForms.apply(player, state);
         FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
      }
   }

   public static int fenrirSlot(int selected) {
      // Values outside 0 to 2 fall back to 1, so 3 and -1 both give 1.
      return selected >= 0 && selected <= 2 ? selected : 1;
   }
}
