/*
 * Removes speed boosts that this mod once layered on Imu players: an attribute modifier with a
 * fixed UUID and a Speed effect flagged by ImuFruitSpeed. removeOldSpeed serializes the live Speed
 * effect and walks its HiddenEffect chain. It drops each layer at amplifier 1 with a duration in
 * 9..240 and reapplies what is left beneath. normalize runs both removals unless the player is
 * possessed; ImuFruitCovenant.grant calls it on each refresh.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Clears legacy Imu speed boosts. */
public final class ImuMovement {
    private static final java.util.UUID HORNED_SPEED =
            java.util.UUID.fromString("97dd0419-a042-497a-9e83-019000000002");

    /**
     * True only for an unpossessed server player whose fruit kind is 1.
     */
    public static boolean nativeBody(Entity entity) {
        return entity instanceof ServerPlayer player
                && FruitAbility.kind(player) == 1
                && Possession.session(player) == null;
    }

    /** Idempotent; can be called every tick without changing a fixed result. */
    public static void normalize(ServerPlayer player) {
        if (Possession.session(player) != null) return;
        removeOldSpeed(player);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        // The modifier is removed only when present, so repeat calls do nothing.
        if (speed != null && speed.m_22111_(HORNED_SPEED) != null) speed.m_22120_(HORNED_SPEED);
    }

    /** Removes the old Imu Speed layer, restoring any Speed effect hidden beneath it. */
    public static void removeOldSpeed(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_("ImuFruitSpeed")) return;
        MobEffectInstance live = player.m_21124_(MobEffects.f_19596_);
        if (live != null) {
            // A one-element array lets the recursive strip report whether any layer matched.
            boolean[] marker = {false};
            CompoundTag stripped = strip(live.m_19555_(new CompoundTag()), marker);
            // With no matching layer the live effect is left untouched, though the flag below is
            // still cleared.
            if (marker[0]) {
                player.m_21195_(MobEffects.f_19596_);
                // A null result means nothing remained under the removed layers.
                if (stripped != null) {
                    MobEffectInstance restored = MobEffectInstance.m_19560_(stripped);
                    if (restored != null) player.m_7292_(restored);
                }
            }
        }
        data.m_128473_("ImuFruitSpeed");
    }

    private static CompoundTag strip(CompoundTag nbt, boolean[] marker) {
        // Recursing first cleans the deepest layers before this one is judged.
        CompoundTag hidden = nbt.m_128441_("HiddenEffect") ? strip(nbt.m_128469_("HiddenEffect"), marker) : null;
        int duration = nbt.m_128451_("Duration");
        // Example: amplifier 1 with duration 200 is dropped and its cleaned hidden chain takes its
        // place; duration 300 or amplifier 2 is kept.
        if (nbt.m_128451_("Amplifier") == 1 && duration > 8 && duration <= 240) {
            marker[0] = true;
            return hidden;
        }
        // Replaces the hidden chain with its cleaned version, or removes the key when nothing
        // remained.
        if (nbt.m_128441_("HiddenEffect")) {
            if (hidden == null) nbt.m_128473_("HiddenEffect");
            else nbt.m_128365_("HiddenEffect", hidden);
        }
        return nbt;
    }
}
