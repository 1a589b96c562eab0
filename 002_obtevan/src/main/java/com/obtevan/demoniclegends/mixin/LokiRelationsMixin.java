/*
 * Overrides three relation checks on LegendEntity when the body's profile is LOKI, leaving
 * non-LOKI bodies on the original logic. isProtectedAlly, isFactionEnemy and m_7307_ each run at
 * the head and either set a result or fall through to the original method when no rule matches.
 * LokiRelations supplies the friend, enemy, demonic-giant and crew-ally tests.
 * DemonConversion.allied is consulted as a further alliance test.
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

    private boolean loki() {
        return ((LegendEntity) (Object) this).profile() == Profile.LOKI;
    }

    @Inject(method = "isProtectedAlly", at = @At("HEAD"), cancellable = true, remap = false)
    private void protect(Entity entity, CallbackInfoReturnable<Boolean> callback) {
        if (!loki())
            return;
        // The demonic-giant test comes first, so an entity that is both a giant and a friend is
        // never protected.
        if (LokiRelations.demonicGiant(entity))
            callback.setReturnValue(false);
        else if (LokiRelations.friend(entity))
            callback.setReturnValue(true);
    }

    @Inject(method = "isFactionEnemy", at = @At("HEAD"), cancellable = true, remap = false)
    private void target(LivingEntity entity, CallbackInfoReturnable<Boolean> callback) {
        if (!loki())
            return;
        LegendEntity body = (LegendEntity) (Object) this;
        // Self, the avatar owner, both kinds of ally, entities failing m_6084_(), armor stands,
        // and players for whom m_7500_() or m_5833_() is true are never enemies. Because this
        // branch is checked before the enemy test, a listed enemy that is also a crew ally is
        // still spared.
        if (entity == body || entity == body.avatarOwner()
                || DemonConversion.allied(body, entity)
                || LokiRelations.crewAlly(body, entity)
                || !entity.m_6084_() || entity instanceof ArmorStand
                || entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
            callback.setReturnValue(false);
        else if (LokiRelations.friend(entity))
            callback.setReturnValue(false);
        else if (LokiRelations.enemy(entity))
            callback.setReturnValue(true);
    }

    @Inject(method = "m_7307_", at = @At("HEAD"), cancellable = true, remap = false)
    private void alliance(Entity entity, CallbackInfoReturnable<Boolean> callback) {
        if (!loki())
            return;
        LegendEntity body = (LegendEntity) (Object) this;
        // Uses the same self, owner and ally tests as target, with friends added; friends win over
        // enemies here because they are checked first.
        if (entity == body || entity == body.avatarOwner()
                || DemonConversion.allied(body, entity)
                || LokiRelations.crewAlly(body, entity)
                || LokiRelations.friend(entity))
            callback.setReturnValue(true);
        else if (LokiRelations.enemy(entity))
            callback.setReturnValue(false);
    }
}
