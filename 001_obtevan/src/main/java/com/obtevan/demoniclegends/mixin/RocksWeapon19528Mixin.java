/*
 * Swaps the first ItemStack argument of Mob.m_8061_ on entry, so that method works with an eclipse
 * stack in place of the ace for matching mobs. require = 1 makes loading fail if the injection
 * point is not found.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19528.Items19528;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = Mob.class, remap = false)
public abstract class RocksWeapon19528Mixin {
    // Any entity whose type id contains "rocks" wields the eclipse instead of the ace
    @ModifyVariable(method = "m_8061_", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1, remap = false)
    private ItemStack legends$rocksWeapon(ItemStack weapon) {
        // All three conditions must hold, and an absent ECLIPSE holder leaves the original stack.
        // The replacement is a new one-item stack, so the incoming stack's count and tag data are
        // not carried over.
        return EntityType.m_20613_(((Mob) (Object) this).m_6095_()).m_135815_().contains("rocks")
                && weapon.m_150930_(MinepieceModItems.ACE.get())
                && Items19528.ECLIPSE.isPresent() ? new ItemStack(Items19528.ECLIPSE.get()) : weapon;
    }
}
