/*
 * Gates and buffs the Loki profile around one item: held compares the player's item against
 * DemonicLegends.HAMMER, canUse requires that check only for Loki legends whose avatar owner is a
 * ServerPlayer, and speed adds or removes one speed modifier keyed by a fixed UUID.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class LokiEquipment {
    private static final UUID SPEED = UUID.fromString("d613b000-1701-4300-8f30-000000000030");

    public static boolean held(ServerPlayer player) {
        return player.m_21205_().m_150930_(DemonicLegends.HAMMER.get());
    }
    public static boolean canUse(LegendEntity legend) {
        return legend.profile() != Profile.LOKI
                || !(legend.avatarOwner() instanceof ServerPlayer player) || held(player);
    }
    public static void speed(ServerPlayer player, boolean charged) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
        if (attribute == null) {
            return;
        }
        // Keying on one UUID makes speed repeatable: charged calls that find the modifier add
        // nothing, and uncharged calls remove only this modifier.
        AttributeModifier existing = attribute.m_22111_(SPEED);
        if (charged && existing == null) {
            // MULTIPLY_TOTAL with 0.30 scales the final value by 1.30, so a value of 0.1 becomes
            // 0.13.
            attribute.m_22125_(new AttributeModifier(SPEED, "Loki character speed", 0.30,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!charged && existing != null) {
            attribute.m_22120_(SPEED);
        }
    }
    private LokiEquipment() {}
}
