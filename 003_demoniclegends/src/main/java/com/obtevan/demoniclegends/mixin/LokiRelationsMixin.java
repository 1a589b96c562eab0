/*
 * Adds LOKI-only relation rules to LegendEntity through three handlers that decide protection,
 * targeting and alliance. Each handler first checks loki() and leaves the callback untouched for
 * any other profile, so the target keeps its own result. When a rule matches, setReturnValue
 * supplies the answer. When none matches, the normal result stands. Checks run in a fixed order,
 * so earlier rules win.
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LegendEntity.class, remap = false)
public abstract class LokiRelationsMixin {

    private boolean loki() {
        return ((LegendEntity) (Object) this).profile() == Profile.LOKI;
    }

    private void protect(Entity attacker, CallbackInfoReturnable<Boolean> info) {
        if (!loki()) return;
        // Demonic giants are tested before friends, so an attacker matching both gets false.
        if (LokiRelations.demonicGiant(attacker))
            info.setReturnValue(false);
        else if (LokiRelations.friend(attacker))
            info.setReturnValue(true);
    }

    private void target(LivingEntity entity, CallbackInfoReturnable<Boolean> info) {
        if (!loki()) return;
        LegendEntity self = (LegendEntity) (Object) this;
        // The && binds tighter than ||, so the player test fails only a player for whom m_7500_ or
        // m_5833_ holds.
        if (entity == self || entity == self.avatarOwner() || DemonConversion.allied(self, entity)
                || LokiRelations.crewAlly(self, entity) || !entity.m_6084_() || entity instanceof ArmorStand
                || entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
            info.setReturnValue(false);
        else if (LokiRelations.friend(entity))
            info.setReturnValue(false);
        else if (LokiRelations.enemy(entity))
            info.setReturnValue(true);
    }

    private void alliance(Entity entity, CallbackInfoReturnable<Boolean> info) {
        if (!loki()) return;
        LegendEntity self = (LegendEntity) (Object) this;
        // Friend wins over enemy here too: an entity matching both counts as allied.
        if (entity == self || entity == self.avatarOwner() || DemonConversion.allied(self, entity)
                || LokiRelations.crewAlly(self, entity) || LokiRelations.friend(entity))
            info.setReturnValue(true);
        else if (LokiRelations.enemy(entity))
            info.setReturnValue(false);
    }
}
