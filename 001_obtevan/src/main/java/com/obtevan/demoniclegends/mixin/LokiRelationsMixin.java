/*
 * Overrides three relation checks on LegendEntity for the Loki profile: isProtectedAlly,
 * isFactionEnemy and m_7307_. Each hook runs first and returns early for other profiles. It
 * answers only when an ownership or LokiRelations rule matches; otherwise the original method
 * decides. Fixed exclusions come before the friend list, and the friend list before the enemy
 * list.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.upgrade.LokiRelations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiRelationsMixin {
    /**
     * Shared profile test that every hook below checks first.
     */
    private boolean loki() {
        return ((LegendEntity) (Object) this).profile() == Profile.LOKI;
    }

    @Inject(method = "isProtectedAlly", at = @At("HEAD"), cancellable = true, remap = false)
    private void protect(Entity other, CallbackInfoReturnable<Boolean> info) {
        if (!loki()) return;
        // demonicGiant is checked before friend, so an entity matching both is never protected.
        if (LokiRelations.demonicGiant(other)) info.setReturnValue(false);
        else if (LokiRelations.friend(other)) info.setReturnValue(true);
    }

    @Inject(method = "isFactionEnemy", at = @At("HEAD"), cancellable = true, remap = false)
    private void target(LivingEntity other, CallbackInfoReturnable<Boolean> info) {
        if (!loki()) return;
        LegendEntity self = (LegendEntity) (Object) this;
        // Self, the avatar owner, demon-converted allies, crew allies, entities whose m_6084_ is
        // false, armor stands, and players with m_7500_ or m_5833_ true are never targets. These
        // checks come before the friend and enemy lists, and a friend is never a target even if
        // also listed as an enemy.
        if (other == self || other == self.avatarOwner() || DemonConversion.allied(self, other) || LokiRelations.crewAlly(self, other)
                || !other.m_6084_() || other instanceof ArmorStand
                || other instanceof Player player && (player.m_7500_() || player.m_5833_()))
            info.setReturnValue(false);
        else if (LokiRelations.friend(other)) info.setReturnValue(false);
        else if (LokiRelations.enemy(other)) info.setReturnValue(true);
    }

    @Inject(method = "m_7307_", at = @At("HEAD"), cancellable = true, remap = false)
    private void alliance(Entity other, CallbackInfoReturnable<Boolean> info) {
        if (!loki()) return;
        LegendEntity self = (LegendEntity) (Object) this;
        // The same self, owner, converted-ally and crew checks as in targeting make those entities
        // allied. A friend is allied before the enemy list is consulted, so only a non-friend
        // enemy yields false.
        if (other == self || other == self.avatarOwner() || DemonConversion.allied(self, other) || LokiRelations.crewAlly(self, other))
            info.setReturnValue(true);
        else if (LokiRelations.friend(other)) info.setReturnValue(true);
        else if (LokiRelations.enemy(other)) info.setReturnValue(false);
    }
}
