/*
 * Answers the host's eaten-fruit lookup before the host code runs. Entities flagged by
 * ThornCombat.sommers get a thorn fruit stack, and those flagged by NightmareSummoning.killingham
 * get a nightmare fruit stack. Entities whose FruitAbility.kind is above 2 get m_41777_ of the
 * PlayerDevilFruit stored in their capability. Anything else, including null, falls through to the
 * host procedure.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.nightmares.NightmareSummoning;
import com.obtevan.demoniclegends.thorns.ThornCombat;
import com.obtevan.demoniclegends.thorns.ThornRegistry;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports the eaten fruit for this mod's fruit abilities. */
@Mixin(targets = "net.mcreator.minepiece.procedures.ReturnDevilFruitEatenProcedure", remap = false)
public abstract class AbilityFruitIdentityMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void identity(Entity entity, CallbackInfoReturnable<ItemStack> returnable) {
        if (entity == null) {
            return;
        }
        // Tests run in this order, so an entity passing both the thorn and nightmare tests reports
        // the thorn fruit.
        if (ThornCombat.sommers(entity)) {
            returnable.setReturnValue(new ItemStack((ItemLike) ThornRegistry.THORN_FRUIT.get()));
        } else if (NightmareSummoning.killingham(entity)) {
            returnable.setReturnValue(new ItemStack((ItemLike) ThornRegistry.NIGHTMARE_FRUIT.get()));
        } else if (FruitAbility.kind(entity) > 2) {
            // When the capability is absent, no value is set and the host procedure answers.
            entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(given ->
                    returnable.setReturnValue(given.PlayerDevilFruit.m_41777_()));
        }
    }
}
