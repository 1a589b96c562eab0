/*
 * Redirects the entity-type lookup inside the raid class's onDeath, so that a dying entity reports
 * the type id stored in its persistent data rather than its current type. The raid then sees the
 * entity's recorded identity, and it falls back to the live type when the stored value cannot be
 * used.
 */
package com.obtevan.demoniclegends.vcloading.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.feature.raid.ElbafRaid", remap = false)
public abstract
class ElbafRaidIdentityMixin
{
 @Redirect(method = "onDeath", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_6095_()Lnet/minecraft/world/entity/EntityType;"), remap = false, require = 1)
 private static EntityType<?> newera$encounterType(LivingEntity entity)
 {
  String originalType = entity.getPersistentData().m_128461_("NewEraOriginalVoidType189");
  // Only stored ids in the voidcentury namespace are honoured, and every other value falls through
  // to the entity's own type.
  if (originalType.startsWith("voidcentury:"))
  {
   try
   {
    ResourceLocation location = new ResourceLocation(originalType);
    // An id that is well formed but not registered also falls back, so the redirect never hands
    // back an unregistered type.
    if (ForgeRegistries.ENTITY_TYPES.containsKey(location)) return ForgeRegistries.ENTITY_TYPES.getValue(location);
   }
   catch (IllegalArgumentException ignored)
   {
   }
  }
  return entity.m_6095_();
 }
}
