/*
 * Callback bodies aimed at the variant-spawning class that stop it replacing or duplicating mobs
 * whose namespace CoexistencePolicy says to keep original. Two helpers decide this per type or per
 * family. The join and server-tick bodies cancel unconditionally, and the others return null or
 * cancel only when the policy matches.
 */
package com.obtevan.demoniclegends.vcloading.mixin;

import com.obtevan.demoniclegends.integration.CoexistencePolicy;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.feature.variants.MobVariants", remap = false)
public abstract
class VoidSpawnPolicyMixin
{
 /**
  * A null type, or one with no registry id, counts as not original.
  */
 @Unique private static boolean newera$original(EntityType<?> type)
 {
  if (type == null) return false;
  ResourceLocation id = EntityType.m_20613_(type);
  return id != null && CoexistencePolicy.keepOriginal(id.m_135827_());
 }
 @Unique private static boolean newera$originalFamily(List<EntityType<?>> family)
 {
  // One protected member is enough to mark the whole family as original.
  return family != null && family.stream().anyMatch(VoidSpawnPolicyMixin::newera$original);
 }

 /**
  * Cancels unconditionally, so every joining actor is left as spawned.
  */
 private static void newera$keepRequestedActors(EntityJoinLevelEvent event, CallbackInfo info)
 {
  info.cancel();
 }

 /**
  * Cancels on every server tick, so queued upgrades never run.
  */
 private static void newera$discardPendingUpgrades(TickEvent.ServerTickEvent event, CallbackInfo info)
 {
  info.cancel();
 }

 private static void newera$keepOriginalModel(EntityType<?> type, CallbackInfoReturnable<EntityType<?>> returnable)
 {
  // A null return here means no replacement model is offered for a protected type.
  if (newera$original(type)) returnable.setReturnValue(null);
 }

 /**
  * The overworld flag is not consulted; only family membership decides.
  */
 private static void newera$noPreferredDuplicate(List<EntityType<?>> family, boolean overworld, CallbackInfoReturnable<EntityType<?>> returnable)
 {
  if (newera$originalFamily(family))
  {
   returnable.setReturnValue(null);
  }
 }

 /**
  * Cancelling stops a selected type from being recorded as the family's preference.
  */
 private static void newera$stopNewDuplicatePreferences(List<EntityType<?>> family, boolean overworld, EntityType<?> selected, CallbackInfo info)
 {
  if (newera$originalFamily(family)) info.cancel();
 }

 /**
  * Uses raw types, but the same null-return rule as newera$keepOriginalModel applies.
  */
 private static void newera$keepOwnStyle(EntityType type, CallbackInfoReturnable returnable)
 {
  if (newera$original(type)) returnable.setReturnValue(null);
 }
}
