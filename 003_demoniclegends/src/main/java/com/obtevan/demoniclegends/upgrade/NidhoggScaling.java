/*
 * Keeps a Nidhogg form's size factor in the entity's persistent data and derives from it a clamped
 * scale, a power factor, scaled dimensions, scaled points and view metadata. capture records the
 * player's scale under NidhoggOriginalScale, and initialize reads that value and, through
 * NidhoggViewPolicy.original, writes it onto the form as NidhoggSizeScale. Every other method
 * reads the stored value through scale.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Body scaling of the Nidhogg form, between SMALL and full size. */
public final class NidhoggScaling {
    /**
     * Lower bound of the clamp in scale and the point at which power bottoms out at 0.4.
     */
    public static final float SMALL = 0.45309818F;

    /** Copies the player's captured original scale onto the form entity. */
    public static void initialize(ServerPlayer player, LegendEntity entity) {
        float original = player.getPersistentData().m_128457_("NidhoggOriginalScale");
        entity.getPersistentData().m_128350_("NidhoggSizeScale", NidhoggViewPolicy.original(original));
        entity.m_6210_();
    }

    public static float scale(LegendEntity entity) {
        float stored = NidhoggViewPolicy.stored(entity.getPersistentData()
                .m_128457_("NidhoggSizeScale"));
        // Only NIDHOGG forms with a positive stored value are scaled, clamped into SMALL..1; every
        // other case returns 1, leaving sizes unchanged.
        return entity.profile() == Profile.NIDHOGG && stored > 0f
                ? Mth.m_14036_(stored, SMALL, 1f) : 1f;
    }

    /** 0.4 at the smallest scale, rising to 1.0 at full size. */
    public static float power(LegendEntity entity) {
        // Linear in scale: SMALL gives 0.4, 1 gives 1.0, and the midpoint, about 0.727, gives 0.7.
        return 0.4f + 0.6f * (scale(entity) - SMALL) / (1f - SMALL);
    }

    public static EntityDimensions dimensions(LegendEntity entity, EntityDimensions source) {
        return source.m_20388_(scale(entity));
    }

    public static Vec3 point(LegendEntity entity, Vec3 local) {
        // Shrinks a point's offset from the entity's position by the scale: a point 2 blocks above
        // at scale 0.5 ends up 1 block above.
        return entity.m_20182_().m_82549_(local.m_82546_(entity.m_20182_()).m_82490_(scale(entity)));
    }

    /** Stores and returns the player's original scale. */
    public static float capture(ServerPlayer player) {
        // ice is true when PlayerSkill1 is 1701, the Loki style value, and giant when it is 10;
        // without the capability both are false.
        boolean ice = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> v.PlayerSkill1 == 1701).orElse(false);
        boolean giant = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> v.PlayerSkill1 == 10).orElse(false);
        float captured = NidhoggViewPolicy.capture(player.m_20206_(), ice, giant);
        player.getPersistentData().m_128350_("NidhoggOriginalScale", captured);
        return captured;
    }

    /** Writes the scaled view dimensions of a Nidhogg form into the tag. */
    public static void viewMetadata1932(LivingEntity entity, CompoundTag tag) {
        if (!(entity instanceof LegendEntity legend) || legend.profile() != Profile.NIDHOGG) {
            return;
        }
        float scale = scale(legend);
        // Each base size is multiplied by the current scale, while the camera distance comes from
        // NidhoggViewPolicy.distance; non-Nidhogg entities leave the tag untouched.
        tag.m_128347_("ViewHeight188",
                60.0 * scale);
        tag.m_128347_("ViewWidth188",
                173.2908935546875 * scale);
        tag.m_128347_("ViewDepth1932",
                132.17724609375 * scale);
        tag.m_128347_("ViewEye188",
                37.6 * scale);
        tag.m_128347_("ViewCamera1932",
                NidhoggViewPolicy.distance(scale));
    }
}
