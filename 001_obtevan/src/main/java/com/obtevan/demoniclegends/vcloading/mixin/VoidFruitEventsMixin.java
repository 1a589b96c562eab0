/*
 * Two callback bodies aimed at the fruit event handler, both deferring to FruitCatalog: one
 * cancels when a dropped item entity carrying a catalog fruit joins the world, the other overrides
 * a string result with the catalog's canonical id.
 */
package com.obtevan.demoniclegends.vcloading.mixin;

import com.obtevan.demoniclegends.fruits.FruitCatalog;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mcreator.voidcentury.feature.fruit.FruitEvents", remap = false)
public abstract
class VoidFruitEventsMixin
{
 private static void physical(EntityJoinLevelEvent event, CallbackInfo info)
 {
  // Only item entities whose stack the catalog recognises are affected, and all other joining
  // entities pass through untouched.
  if (event.getEntity() instanceof ItemEntity entity && FruitCatalog.fruit(entity.m_32055_()))
  {
   info.cancel();
  }
 }

 private static void canonical(ItemStack stack, CallbackInfoReturnable<String> returnable)
 {
  // Non-catalog stacks leave the returnable unset, so the handler's own result stands.
  if (FruitCatalog.fruit(stack)) returnable.setReturnValue(FruitCatalog.canonical(stack));
 }
}
