/*
 * Decides which model part names of an entity count as limbs, using substrings of its registered
 * type id and of the part name. Effect and weapon parts are always rejected.
 */
package com.obtevan.demoniclegends.update19880;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public final class Limbs152 {
   private Limbs152() {
   }

   public static String id(Entity entity) {
      ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
      // An unregistered type gives an empty id, so legs and oneArm are both false.
      return key == null ? "" : key.toString();
   }

   public static boolean legs(Entity entity) {
      return id(entity).contains("sanji");
   }

   public static boolean oneArm(Entity entity) {
      String id = id(entity);
      return id.contains("shanks") && !id.contains("susano");
   }

   public static boolean effect(String raw) {
      String value = raw.toLowerCase(Locale.ROOT);
      return value.contains("effect")
         || value.contains("flame")
         || value.contains("fire")
         || value.contains("aura")
         || value.contains("lightning")
         || value.contains("smoke")
         || value.contains("particle");
   }

   public static boolean excluded(String raw) {
      String value = raw.toLowerCase(Locale.ROOT);
      return effect(value)
         || value.contains("weapon")
         || value.contains("sword")
         || value.contains("blade")
         || value.contains("handle");
   }

   public static boolean select(Entity entity, String raw) {
      // Lower-casing and removing underscores and hyphens turns "Left_Arm" into "leftarm", so the
      // checks below see one form.
      String value = raw.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "");
      if (excluded(value)) {
         return false;
      } else if (oneArm(entity) && value.contains("left")) {
         return false;
      } else if (legs(entity)) {
         return value.contains("leg") || value.contains("foot") || value.contains("boot") || value.contains("toe");
      } else {
         // Strip words containing "arm" that are not arms.
         value = value.replace("armature", "").replace("armor", "");
         // "ArmorPlate" becomes "plate" and is rejected, while "right_hand" matches "hand".
         return value.contains("arm") || value.contains("hand") || value.contains("finger");
      }
   }
}
