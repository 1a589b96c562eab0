/*
 * Gives the Imu and Nika forms their own collision shapes by three routes: dimensions answers a
 * size query, the Size listener sets size and eye height, and the tick listener replaces the live
 * box with a clip-dependent box from the JSON table, rotated and placed at the entity. Imu is
 * tested before Nika everywhere, so an entity in both is treated as Imu.
 */
package com.obtevan.demoniclegends.update19880;

import com.obtevan.demoniclegends.combat19541.Gear5Moves19541;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19885.HybridSize157;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Collision envelopes per body form, read from sampled clip frames; each tick the posed box, rotated to the
 *  body yaw, becomes the entity's bounding box. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Bounds152 {
    public static boolean special(Entity e) { return FormState127.imu(e) || FormState127.nika(e); }

    public static net.minecraft.world.entity.EntityDimensions dimensions(Entity e, net.minecraft.world.entity.EntityDimensions base) {
        if (FormState127.imu(e)) return net.minecraft.world.entity.EntityDimensions.m_20395_(31F, 78F);
        if (Forms152.hybrid(e)) return HybridSize157.rigSize(e);
        if (FormState127.nika(e)) return net.minecraft.world.entity.EntityDimensions.m_20395_(FormState127.resting(e) ? 22F : 14F, FormState127.resting(e) ? 9F : 18F);
        return base;
    }

    /**
     * Lowest priority makes this listener run after the others, so its size replaces theirs.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void size(net.minecraftforge.event.entity.EntityEvent.Size event) {
        Entity e = event.getEntity();
        // The eye sits at 63 of 78 in height; for Nika below it sits at 3.6 of 9 resting and 14.25
        // of 18 standing.
        if (FormState127.imu(e)) { event.setNewSize(net.minecraft.world.entity.EntityDimensions.m_20395_(31F, 78F)); event.setNewEyeHeight(63F); }
        else if (FormState127.nika(e)) {
            boolean f = FormState127.resting(e);
            event.setNewSize(net.minecraft.world.entity.EntityDimensions.m_20395_(f ? 22F : 14F, f ? 9F : 18F));
            event.setNewEyeHeight(f ? 3.6F : 14.25F);
        }
    }

    private static final class Poses {
        /**
         * Loaded when Poses is first touched, that is on the first posed call; if loading throws,
         * the class fails to initialise and later calls fail too.
         */
        static final com.google.gson.JsonObject DATA = load();
        static com.google.gson.JsonObject load() {
            try (java.io.InputStream in = Bounds152.class.getResourceAsStream("/assets/demoniclegends/forms/pose_bounds152.json")) {
                return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(java.util.Objects.requireNonNull(in),
                        java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (java.io.IOException error) { throw new IllegalStateException("Missing collision envelopes", error); }
        }
    }

    /** Posed local collision box: the Imu combat clip (or walk/idle), otherwise the native animation clip,
     *  punches while swinging or walk/sprint while moving. */
    public static net.minecraft.world.phys.AABB posed(LivingEntity living, boolean imu) {
        String clip = "standing_idle";
        // An Imu-form entity that is not an ImuEntity takes the Nika-style choices below but still
        // reads the Imu table, where unknown names fall back to idle.
        if (imu && living instanceof com.obtevan.neronaimu.ImuEntity ai) {
            clip = ai.combatClip();
            // An Imu with no current combat clip walks above 0.01 horizontal speed and otherwise
            // idles; the Nika branch below uses 0.004.
            if (clip == null || clip.isEmpty()) clip = living.m_20184_().m_165924_() > 0.01 ? "walk" : "idle";
        } else if (FormState127.resting(living)) clip = "idle";
        else {
            net.minecraft.world.entity.ai.attributes.AttributeInstance clipSlot =
                    living.m_21051_(net.mcreator.minepiece.init.MinepieceModAttributes.ANIMATION_1.get());
            if (clipSlot != null && clipSlot.m_22115_() != 0) {
                net.minecraft.world.entity.ai.attributes.AttributeInstance seq =
                        living.m_21051_(net.mcreator.minepiece.init.MinepieceModAttributes.ANIMATION_2.get());
                // A missing ANIMATION_2 counts as sequence 1; a value of 2.6 rounds to 3.
                clip = Gear5Moves19541.nativeClip(clipSlot.m_22115_(), seq == null ? 1 : (int) Math.round(seq.m_22115_()));
                // The Nika table's rest key is standing_idle, so the native idle name is mapped to
                // it.
                if (clip.equals("idle")) clip = "standing_idle";
            } else if (living.f_20911_ || living.f_20913_ > 0)
                clip = living.f_19797_ / 12 % 2 == 0 ? "punch_right" : "punch_left";
            else if (living.m_20184_().m_165924_() > 0.004) clip = living.m_20142_() ? "sprint" : "walk";
        }
        com.google.gson.JsonObject frames = Poses.DATA.getAsJsonObject(imu ? "imu_sovereign127" : "nika127");
        // A clip absent from the table falls back to idle for Imu and standing_idle for Nika.
        com.google.gson.JsonArray box = frames.has(clip) ? frames.getAsJsonArray(clip)
                : frames.getAsJsonArray(imu ? "idle" : "standing_idle");
        // Array order is minX, minY, minZ, maxX, maxY, maxZ; a negative minY is raised to 0, so
        // the box never reaches below the feet.
        return new net.minecraft.world.phys.AABB(box.get(0).getAsDouble(), Math.max(0D, box.get(1).getAsDouble()), box.get(2).getAsDouble(),
                box.get(3).getAsDouble(), box.get(4).getAsDouble(), box.get(5).getAsDouble());
    }

    public static net.minecraft.world.phys.AABB local(boolean imu, boolean resting) {
        return imu ? new net.minecraft.world.phys.AABB(-15.6, -0.05, -10.5, 15.6, 78.1, 10.5)
                : resting ? new net.minecraft.world.phys.AABB(-6.9, -0.25, -3.3, 11.0, 9.0, 3.1)
                          : new net.minecraft.world.phys.AABB(-7.0, -0.6, -6.0, 7.0, 18.0, 6.0);
    }

    public static net.minecraft.world.phys.AABB rotate(net.minecraft.world.phys.AABB source, double yaw,
                                                     double x, double y, double z) {
        // Rotates the box's XZ footprint by 180 minus yaw and takes the axis-aligned box around
        // the result, while Y is only offset. Yaw 180 leaves the footprint unchanged; yaw 90 gives
        // cos 0 and sin 1, so centre (cx, cz) moves to (cz, -cx) and the X and Z half widths swap.
        double radians = Math.toRadians(180D - yaw), cos = Math.cos(radians), sin = Math.sin(radians);
        double centerX = (source.f_82288_ + source.f_82291_) * .5, centerZ = (source.f_82290_ + source.f_82293_) * .5;
        double radiusX = (source.f_82291_ - source.f_82288_) * .5, radiusZ = (source.f_82293_ - source.f_82290_) * .5;
        double shiftedX = cos * centerX + sin * centerZ, shiftedZ = -sin * centerX + cos * centerZ;
        // Absolute values keep extents positive at any angle; at 45 degrees, half widths 7 and 6
        // both become 0.707 * 13 = 9.19.
        double extentX = Math.abs(cos) * radiusX + Math.abs(sin) * radiusZ;
        double extentZ = Math.abs(sin) * radiusX + Math.abs(cos) * radiusZ;
        return new net.minecraft.world.phys.AABB(x + shiftedX - extentX, y + source.f_82289_, z + shiftedZ - extentZ,
                x + shiftedX + extentX, y + source.f_82292_, z + shiftedZ + extentZ);
    }

    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void tick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        boolean imu = FormState127.imu(living);
        if (!imu && !FormState127.nika(living)) return;
        living.m_20011_(rotate(posed(living, imu), living.f_20883_, living.m_20185_(),
                living.m_20186_(), living.m_20189_()));
    }

    private Bounds152() {}
}
