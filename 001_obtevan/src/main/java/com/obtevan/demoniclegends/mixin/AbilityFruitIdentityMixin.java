package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;
import com.obtevan.demoniclegends.thorns.ThornCombat;
import com.obtevan.demoniclegends.thorns.ThornRegistry;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers the modpack's eaten-fruit lookup for Thorn and Nightmare holders, and for ability kinds
 * above 2 returns a copy of the fruit stored in the player variables.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", remap = false)
public abstract class AbilityFruitIdentityMixin {
    /**
     * Cancels only when it sets a value; a null entity, a kind of 2 or less, or an absent
     * capability leaves the modpack's own lookup to answer.
     */
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true, remap = false)
    private static void identity(Entity entity, CallbackInfoReturnable<ItemStack> info) {
        if (entity == null)
            return;
        // Thorn is checked before Nightmare, so an entity that passes both checks reports the
        // Thorn fruit.
        if (ThornCombat.sommers(entity)) {
            info.setReturnValue(new ItemStack(ThornRegistry.THORN_FRUIT.get()));
            return;
        }
        if (NightmareSummoning.killingham(entity)) {
            info.setReturnValue(new ItemStack(ThornRegistry.NIGHTMARE_FRUIT.get()));
            return;
        }
        // Higher ability kinds report the fruit kept in the player variables.
        if (FruitAbility.kind(entity) > 2)
            entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(data -> info.setReturnValue(data.PlayerDevilFruit.m_41777_()));
    }
}
