/*
 * Derives a size scale from a player's state, stores it on the player, and copies it onto a
 * LegendEntity through initialize, which also refreshes its dimensions. scale applies the value
 * only to the NIDHOGG profile. dimensions, point and power all build on that value to resize the
 * hitbox, scale offsets and weaken small forms.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.phys.Vec3;

public final class NidhoggScaling {
    public static final float SMALL = 0.45309818f;

    public static float capture(ServerPlayer player) {
        boolean nidhogg = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(value -> value.PlayerSkill1 == 1701).orElse(false);
        // Skill 1701 forces full size. Otherwise height maps from 1.8 to 78 onto 0 to 1, so height
        // 39 gives a ratio of about 0.488 and a scale of about 0.72.
        float ratio = nidhogg ? 1 : Mth.m_14036_((player.m_20206_() - 1.8f) / 76.2f, 0, 1);
        float scale = SMALL + (1 - SMALL) * ratio;
        player.getPersistentData().m_128350_("NidhoggOriginalScale", scale);
        return scale;
    }

    public static void initialize(ServerPlayer player, LegendEntity entity) {
        entity.getPersistentData().m_128350_("NidhoggSizeScale", player.getPersistentData().m_128457_("NidhoggOriginalScale"));
        entity.m_6210_();
    }

    public static float scale(LegendEntity entity) {
        float value = entity.getPersistentData().m_128457_("NidhoggSizeScale");
        // A missing value reads as 0, and any other profile also falls back to 1.
        return entity.profile() == Profile.NIDHOGG && value > 0 ? Mth.m_14036_(value, SMALL, 1) : 1;
    }

    public static float power(LegendEntity entity) {
        // Maps the scale range SMALL to 1 linearly onto 0.4 to 1.
        return 0.4f + 0.6f * (scale(entity) - SMALL) / (1 - SMALL);
    }

    public static EntityDimensions dimensions(LegendEntity entity, EntityDimensions dimensions) {
        return dimensions.m_20388_(scale(entity));
    }

    public static Vec3 point(LegendEntity entity, Vec3 vector) {
        // Shrinks the offset from the entity's position by the scale, so points move toward the
        // entity's position as it gets smaller.
        return entity.m_20182_().m_82549_(vector.m_82546_(entity.m_20182_()).m_82490_(scale(entity)));
    }
}
