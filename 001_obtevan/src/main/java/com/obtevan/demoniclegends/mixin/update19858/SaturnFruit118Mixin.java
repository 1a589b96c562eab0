/*
 * Makes another mod's character fruit lookup return the Fruit98 item for Saturn-like non-player
 * entities, and leaves all other entities to the original procedure.
 */
package com.obtevan.demoniclegends.mixin.update19858;

import com.obtevan.demoniclegends.update19838.Fruit98;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnCharactorDevilFrutiProcedure", remap = false, priority = 10000)
public abstract class SaturnFruit118Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true)
    private static void spider(Entity entity, CallbackInfoReturnable<ItemStack> callback) {
        // Null entities and players return without touching the callback, so the original body
        // decides their result.
        if (entity == null || entity instanceof Player) return;
        // The id string comes from the entity's type and is compared below against five bare
        // names.
        String id = EntityType.m_20613_(entity.m_6095_()).m_135815_();
        // A match, either by the SaturnYokaiEntity class or by one of the five ids, returns a
        // fresh stack of the Fruit98 item and skips the original procedure.
        if (entity instanceof SaturnYokaiEntity || Set.of("saturn", "saturn_beast", "saturn_flying", "jaygarcia_saturn", "jaygarcia_saturn_beast").contains(id)) callback.setReturnValue(new ItemStack(Fruit98.item()));
    }
}
