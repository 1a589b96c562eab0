/*
 * Computes world and model-local positions and directions for sockets on the Imu rig (hands,
 * weapon, halo eye ring, sword guard handles) by replaying bone hierarchies loaded from binary
 * model resources and posed with ImuMotion samples. rig caches one parsed rig per model key,
 * picked by imu.transformed(), and the bone-walking methods rebuild each joint matrix from its
 * parent's. Each pose sample fills a nine-float array: rotation degrees X, Y, Z, then translation,
 * then scale. Local results become world positions by scaling with modelScale, rotating about Y
 * and offsetting from imu.m_20182_().
 */
package com.obtevan.neronaimu;

import com.obtevan.neronaimu.client.ImuMotion;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ImuRigSockets {
    /**
     * parent is an index into the same bone list, negative for a root; x, y, z is the pivot that
     * rotation and scale turn around.
     */
    private record Bone(String name, int parent, float x, float y, float z) {}
    private record Rig(List<Bone> bones, ImuMotion motion, Vector3f hand) {}
    /**
     * Parsed rigs keyed by resource name, shared by all callers and threads.
     */
    private static final Map<String, Rig> RIGS = new ConcurrentHashMap<>();
    /**
     * Sword guard pivots by bone name, filled once on the first guardHandleLocal call.
     */
    private static volatile Map<String, Vector3f> guardPivots;

    private static Rig rig(String name) {
        // If loading throws, computeIfAbsent records no entry, so the next call for the same key
        // tries the resource again.
        return RIGS.computeIfAbsent(name, key -> {
            String root = "/assets/neronaimu/models/entity/";
            List<Bone> bones = new ArrayList<>();
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(ImuRigSockets.class.getResourceAsStream(root + key + ".wgb")))) {
                // Both this file and the guard file must start with the same header int, or
                // loading fails.
                if (in.readInt() != 0x57474231) throw new IOException("Invalid rig");
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String n = in.readUTF(); int parent = in.readInt(); float x = in.readFloat(), y = in.readFloat(), z = in.readFloat();
                    // Each bone carries a counted block of 128-byte entries that this class never
                    // reads.
                    in.skipNBytes(in.readInt() * 32L * 4L);
                    bones.add(new Bone(n, parent, x, y, z));
                }
                ImuMotion motion = ImuMotion.read(ImuRigSockets.class.getResourceAsStream(root + key + "_motion.dlanim"));
                // The key "imu" gets one fixed hand socket offset and every other key the second;
                // both are left-hand points in arm-bone space.
                return new Rig(bones, motion, key.equals("imu") ? new Vector3f(42.0f / 64.0f, 91.2f / 64.0f, -0.6f / 64.0f)
                        : new Vector3f(0.8174639f, 1.2873571f, 0.0f));
            } catch (IOException ex) { throw new IllegalStateException("Cannot sample Imu left hand", ex); }
        });
    }

    public static Vec3 leftHand(ImuEntity imu, String clip, float seconds) { return hand(imu, true, clip, seconds); }
    public static Vec3 rightHand(ImuEntity imu, String clip, float seconds) { return hand(imu, false, clip, seconds); }

    public static Matrix4f boneLocal(ImuEntity imu, String clip, String name, float seconds, float ambient) {
        // Bones with a track in clip play it at seconds; the rest fall back to "idle" at the
        // separate ambient time.
        Rig rig = rig(imu.transformed() ? "imu_transformed" : "imu"); List<Matrix4f> world = new ArrayList<>(); float[] pose = new float[9];
        for (Bone bone : rig.bones) {
            boolean own = rig.motion.hasTrack(clip, bone.name);
            rig.motion.sample(own ? clip : "idle", bone.name, own ? seconds : ambient, pose);
            // world.get(bone.parent) needs every parent listed before its children, or the index
            // lookup fails.
            Matrix4f joint = bone.parent < 0 ? new Matrix4f() : new Matrix4f(world.get(bone.parent));
            // Translating to the pivot plus offset, rotating Z then Y then X, scaling, then
            // translating back turns the bone about its own pivot.
            joint.translate(bone.x + pose[3], bone.y + pose[4], bone.z + pose[5])
                    .rotateZ((float) Math.toRadians(pose[2])).rotateY((float) Math.toRadians(pose[1])).rotateX((float) Math.toRadians(pose[0]))
                    .scale(pose[6], pose[7], pose[8]).translate(-bone.x, -bone.y, -bone.z);
            world.add(joint);
            // The walk stops at the named bone, so bones listed after it are never sampled.
            if (bone.name.equals(name)) return joint;
        }
        throw new IllegalStateException("Missing Imu bone " + name);
    }

    public static Vector3f handLocal(ImuEntity imu, boolean left, String clip, float seconds) {
        Rig rig = rig(imu.transformed() ? "imu_transformed" : "imu"); Vector3f point = new Vector3f(rig.hand);
        // The right hand mirrors the left socket across X, for example 0.65625 becomes -0.65625 on
        // the "imu" rig.
        if (!left) point.x = -point.x;
        return boneLocal(imu, clip, left ? "left_arm" : "right_arm", seconds, imu.renderAge(0)).transformPosition(point);
    }

    public static Vector3f weaponDirectionLocal(ImuEntity imu, String clip, float seconds) {
        float[] pose = new float[9];
        rig(imu.transformed() ? "imu_transformed" : "imu").motion.sample(clip, "weapon_socket", seconds, pose);
        // The arm matrix can carry scale, so the transformed +Y direction is normalized back to
        // unit length.
        return boneLocal(imu, clip, "right_arm", seconds, imu.renderAge(0))
                .rotateZ((float) Math.toRadians(pose[2])).rotateY((float) Math.toRadians(pose[1])).rotateX((float) Math.toRadians(pose[0]))
                .transformDirection(new Vector3f(0, 1, 0)).normalize();
    }

    /*
     * Eye sockets sit on a ring of 14 points in the halo bone's local space.
     */
    public static Vector3f eyeLocal(ImuEntity imu, int eye, String clip, float seconds, float ambient) {
        // Eye 0 gives angle 0.055 rad, so x ≈ 16.03·0.99849/16 ≈ 1.0004 and y ≈ (83.125 +
        // 0.8812)/16 ≈ 5.2504.
        double angle = eye * Math.PI * 2.0 / 14.0 + 0.055;
        Vector3f point = new Vector3f((float) (16.03 * Math.cos(angle)) / 16f, (float) (83.125 + 16.03 * Math.sin(angle)) / 16f, 0.2699375f);
        return boneLocal(imu, clip, "halo", seconds, ambient).transformPosition(point);
    }

    public static Vec3 toWorld(ImuEntity imu, Vector3f local) {
        // When imu.f_20883_ is 180 the Y rotation is zero, so the scaled offset is added to
        // imu.m_20182_() unchanged.
        Vector3f p = new Vector3f(local).mul(imu.modelScale()).rotateY((float) Math.toRadians(180.0f - imu.f_20883_));
        return imu.m_20182_().m_82520_(p.x, p.y, p.z);
    }

    public static Vec3 guardHandle(ImuEntity imu, boolean high, float seconds) {
        Vector3f p = guardHandleLocal(imu, high, seconds).mul(imu.modelScale());
        p.rotateY((float) Math.toRadians(180.0f - imu.f_20883_));
        return imu.m_20182_().m_82520_(p.x, p.y, p.z);
    }

    public static Vector3f guardHandleLocal(ImuEntity imu, boolean high, float seconds) {
        // The check takes no lock; the map is built in a local variable so readers only ever see a
        // finished one.
        if (guardPivots == null) {
            Map<String, Vector3f> pivots = new HashMap<>();
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(ImuRigSockets.class
                    .getResourceAsStream("/assets/neronaimu/models/entity/sword_guard.wgb")))) {
                if (in.readInt() != 0x57474231) throw new IOException("Invalid sword guard");
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String name = in.readUTF(); in.readInt();
                    Vector3f p = new Vector3f(in.readFloat(), in.readFloat(), in.readFloat());
                    // Per-bone data blocks are skipped here as well; only name and pivot are kept.
                    in.skipNBytes(in.readInt() * 8L * 16L);
                    pivots.put(name, p);
                }
            } catch (IOException ex) { throw new IllegalStateException("Cannot sample held sword handles", ex); }
            // An immutable copy is published through the volatile field after filling is complete.
            guardPivots = Map.copyOf(pivots);
        }
        String bone = high ? "guard_high" : "guard_low"; float[] pose = new float[9];
        rig(imu.transformed() ? "imu_transformed" : "imu").motion.sample("sword_guard", bone, seconds, pose);
        // Only the sampled translation moves the pivot; rotation and scale from the pose are
        // ignored here.
        return new Vector3f(guardPivots.get(bone)).add(pose[3], pose[4], pose[5]);
    }

    public static Vector3f guardDirectionLocal(ImuEntity imu, boolean high, float seconds) {
        float[] pose = new float[9];
        rig(imu.transformed() ? "imu_transformed" : "imu").motion.sample("sword_guard", high ? "guard_high" : "guard_low", seconds, pose);
        // Only the guard bone's own sampled rotation is used, with no parent chain, so a unit +Y
        // stays unit length without normalizing.
        return new Matrix4f().rotateZ((float) Math.toRadians(pose[2])).rotateY((float) Math.toRadians(pose[1])).rotateX((float) Math.toRadians(pose[0]))
                .transformDirection(new Vector3f(0, 1, 0));
    }

    public static Vector3f guardEyePoint(boolean high) {
        // Uses the same ring formula as eyeLocal, so high matches eye 8 and low matches eye 13.
        double theta = (high ? 8 : 13) * Math.PI * 2.0 / 14.0 + 0.055;
        return new Vector3f((float) (16.03 * Math.cos(theta)) / 16f, (float) (83.125 + 16.03 * Math.sin(theta)) / 16f, 0.2699375f);
    }

    public static Vector3f guardEyeLocal(ImuEntity imu, boolean high, float seconds) {
        Rig rig = rig(imu.transformed() ? "imu_transformed" : "imu"); List<Matrix4f> world = new ArrayList<>(); float[] pose = new float[9];
        for (Bone bone : rig.bones) {
            // Unlike boneLocal, fallback "idle" bones are sampled at the same seconds as the
            // "sword_guard" clip.
            rig.motion.sample(rig.motion.hasTrack("sword_guard", bone.name) ? "sword_guard" : "idle", bone.name, seconds, pose);
            Matrix4f joint = bone.parent < 0 ? new Matrix4f() : new Matrix4f(world.get(bone.parent));
            joint.translate(bone.x + pose[3], bone.y + pose[4], bone.z + pose[5]).rotateZ((float) Math.toRadians(pose[2])).rotateY((float) Math.toRadians(pose[1]))
                    .rotateX((float) Math.toRadians(pose[0])).scale(pose[6], pose[7], pose[8]).translate(-bone.x, -bone.y, -bone.z);
            world.add(joint);
            if (bone.name.equals("halo")) return joint.transformPosition(guardEyePoint(high));
        }
        throw new IllegalStateException("Guard eye-ring socket missing");
    }

    private static Vec3 hand(ImuEntity imu, boolean left, String clip, float seconds) {
        Rig rig = rig(imu.transformed() ? "imu_transformed" : "imu");
        List<Matrix4f> world = new ArrayList<>(); float[] pose = new float[9];
        for (Bone bone : rig.bones) {
            // Every bone, including "idle" fallbacks, is sampled at seconds; there is no separate
            // ambient time.
            rig.motion.sample(rig.motion.hasTrack(clip, bone.name) ? clip : "idle", bone.name, seconds, pose);
            Matrix4f joint = bone.parent < 0 ? new Matrix4f() : new Matrix4f(world.get(bone.parent));
            joint.translate(bone.x + pose[3], bone.y + pose[4], bone.z + pose[5]).rotateZ((float) Math.toRadians(pose[2]))
                    .rotateY((float) Math.toRadians(pose[1])).rotateX((float) Math.toRadians(pose[0]))
                    .scale(pose[6], pose[7], pose[8]).translate(-bone.x, -bone.y, -bone.z);
            world.add(joint);
            if (bone.name.equals(left ? "left_arm" : "right_arm")) {
                Vector3f socket = new Vector3f(rig.hand);
                if (!left) socket.x = -socket.x;
                // Same scale, Y rotation and offset as toWorld, applied inline.
                Vector3f p = joint.transformPosition(socket).mul(imu.modelScale());
                p.rotateY((float) Math.toRadians(180.0f - imu.f_20883_));
                return imu.m_20182_().m_82520_(p.x, p.y, p.z);
            }
        }
        throw new IllegalStateException("Imu left-arm socket missing");
    }

}
