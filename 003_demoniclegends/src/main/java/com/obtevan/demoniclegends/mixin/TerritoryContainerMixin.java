/*
 * Stops players opening a container block entity where TerritoryProtection.useDenied refuses them.
 * The check is injected at the start of m_7208_, which builds the container menu. A refusal
 * returns null in place of a menu.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.territory.TerritoryProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Both container base classes are targeted, so subclasses of either one get the check.
 */
@Mixin(value = {BaseContainerBlockEntity.class, RandomizableContainerBlockEntity.class}, remap = false)
public abstract class TerritoryContainerMixin {
    @Inject(method = "m_7208_", at = @At("HEAD"), cancellable = true)
    private void lock(int id, Inventory inventory, Player user, CallbackInfoReturnable<AbstractContainerMenu> done) {
        // The mixin class is not itself a BlockEntity, so this is cast through Object to reach the
        // target instance's methods.
        var tile = (BlockEntity) (Object) this;
        // Only server players in a ServerLevel are checked, with the block entity's level and
        // position. Any other user, or a client-side level, falls through to the normal menu
        // creation.
        if (user instanceof ServerPlayer player && tile.m_58904_() instanceof ServerLevel level && TerritoryProtection.useDenied(level, tile.m_58899_(), player))
            done.setReturnValue(null);
    }
}
