/*
 * Toggles Imu's Horned Warrior form for a player and its ImuEntity. The toggle is refused while
 * Imu is acting or the player is under sea weakness or frozen. It stores the form on the Imu
 * snapshot and as a player flag, applies or removes the strength and speed multipliers on both
 * entities, refreshes the fruit forms, and starts the transformation effects only when switching
 * on. damageScale gives Devil moves their 1.25 bonus while Imu is transformed.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.neronaimu.ImuEntity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class HornedWarrior {
    /**
     * Fixed UUIDs let apply find and remove the same modifiers later.
     */
    private static final UUID POWER = UUID.fromString("97dd0419-a042-497a-9e83-019000000001");
    private static final UUID SPEED = UUID.fromString("97dd0419-a042-497a-9e83-019000000002");

    public static boolean toggle(ServerPlayer player, ImuEntity imu) {
        if (imu.action() != 0 || SeaWeakness.blocked(player) || IcePrison.frozen(player)) return false;
        // The new state is the opposite of Imu's current transformed state.
        boolean on = !imu.transformed();
        FormSnapshot.set(imu, "FORM", on);
        player.getPersistentData().m_128379_("DevilHornedWarrior", on);
        apply(player, on); apply(imu, on); FruitForms.update(player, imu);
        if (on) TransformationEffects.begin(player, 1);
        player.m_5661_(Component.m_237113_(on ? "Horned Warrior: 2x strength and speed, 1.25x Devil move damage." : "Returned to Imu's first Devil form."), true);
        return true;
    }

    public static void apply(LivingEntity entity, boolean on) {
        AttributeInstance strength = entity.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        // Removing first keeps repeated calls from stacking or adding a second modifier with the
        // same UUID.
        strength.m_22120_(POWER); speed.m_22120_(SPEED);
        if (on) {
            // MULTIPLY_TOTAL with 1 multiplies the total by 2, so 4 becomes 8.
            strength.m_22125_(new AttributeModifier(POWER, "Horned Warrior strength", 1D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            speed.m_22125_(new AttributeModifier(SPEED, "Horned Warrior speed", 1D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Resets only the player's modifiers and flag.
     */
    public static void clear(ServerPlayer player) { apply(player, false); player.getPersistentData().m_128473_("DevilHornedWarrior"); }
    /**
     * For example, 10 damage becomes 12.5 while transformed.
     */
    public static float damageScale(ImuEntity imu) { return imu.transformed() ? 1.25F : 1F; }
}
