/*
 * Draws the Imu entity as a bone-skinned mesh using one of two rigs, the base one or the
 * transformed one, each loaded once in the constructor. On each frame, render picks one clip by
 * priority from the entity's state and samples the idle, walk and chosen clip for every bone. It
 * blends those samples and builds each bone's matrices on top of its parent's, storing them in the
 * rig's arrays. Mesh vertices are then emitted through those matrices. The stored arm and halo
 * matrices then place held or summoned weapons, the guard swords and the pentagram. The matrix
 * arrays and float scratch buffers are reused on every call, so each frame overwrites the previous
 * one.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.demoniclegends.client.FruitFormClient;
import com.obtevan.demoniclegends.client.ImuPlayerAnimations;
import com.obtevan.demoniclegends.client.PentagramRenderer;
import com.obtevan.demoniclegends.upgrade.ImuCycle;
import com.obtevan.demoniclegends.upgrade.ImuUpgrade;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuRigSockets;
import com.obtevan.neronaimu.NemesisEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ImuRenderer extends EntityRenderer<ImuEntity> {
    private static final ResourceLocation TEX = new ResourceLocation("neronaimu", "textures/entity/imu.png");
    private static final ResourceLocation GEO = new ResourceLocation("neronaimu", "models/entity/imu.wgb");
    private static final ResourceLocation MOTION =
        new ResourceLocation("neronaimu", "models/entity/imu_motion.dlanim");
    private final Rig baseRig;
    private final Rig formRig;
    private final ImuWeaponRenderer weapons = new ImuWeaponRenderer();
    private final MorningStarHeldRenderer morningStar = new MorningStarHeldRenderer();
    private final SwordGuardRenderer guard = new SwordGuardRenderer();

    /**
     * Holds a loaded rig. hand is the offset in right-arm bone space where held items go. arm and
     * halo are bone indices, or -1 when the geometry has no such bone. positions and normals hold
     * one matrix per bone, filled during render.
     */
    private record Rig(ImuGeometry geometry, ImuMotion motion, ResourceLocation texture, Vector3f hand, int arm,
        int halo,
        Matrix4f[] positions, Matrix3f[] normals) {
    }

    /**
     * Pose buffers hold nine channels: 0-2 are X, Y, Z rotations in degrees, 3-5 are translation
     * offsets and 6-8 are per-axis scale, as applied in the bone loop.
     */
    private final Vector3f position = new Vector3f(), normal = new Vector3f();
    private final float[] idle = new float[9];
    private final float[] walk = new float[9];
    private final float[] attack = new float[9];
    private final float[] pose = new float[9];

    /**
     * Reads the geometry and motion files named after id, records the last bone named right_arm or
     * halo, and preallocates one matrix pair per bone. Any read failure is rethrown as
     * IllegalStateException, so a missing resource fails renderer construction.
     */
    private static Rig loadRig(String id, Vector3f hand) {
        try {
            ResourceManager resources = Minecraft.m_91087_().m_91098_();
            ImuGeometry geometry = ImuGeometry.read(resources.m_215593_(
                new ResourceLocation("neronaimu", "models/entity/" + id + ".wgb")).m_215507_());
            ImuMotion motion = ImuMotion.read(resources.m_215593_(
                new ResourceLocation("neronaimu", "models/entity/" + id + "_motion.dlanim")).m_215507_());
            int arm = -1, halo = -1;
            Matrix4f[] positions = new Matrix4f[geometry.bones.size()];
            Matrix3f[] normals = new Matrix3f[geometry.bones.size()];
            for (int i = 0; i < positions.length; ++i) {
                positions[i] = new Matrix4f();
                normals[i] = new Matrix3f();
                if (geometry.bones.get(i).name().equals("right_arm")) arm = i;
                if (geometry.bones.get(i).name().equals("halo")) halo = i;
            }
            return new Rig(geometry, motion,
                new ResourceLocation("neronaimu", "textures/entity/" + id + ".png"), hand, arm, halo, positions,
                normals);
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot load Imu rig " + id, exception);
        }
    }

    public ImuRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.92F;
        // Both rigs load eagerly, so a resource problem in either surfaces here rather than on the
        // first transformed frame.
        baseRig = loadRig("imu", new Vector3f(-0.65625F, 1.425F, -0.009375F));
        formRig = loadRig("imu_transformed", new Vector3f(-0.8174639F, 1.2873571F, 0.0F));
    }

    // True when the bone or any of its ancestors is part of a wing.
    private static boolean wingBone(ImuGeometry geometry, int index) {
        // The depth limit caps the walk at the bone count, so a parent chain that loops still
        // ends. A negative parent index marks the root and stops the walk.
        for (int depth = 0; index >= 0 && depth < geometry.bones.size(); ++depth, index = geometry.bones.get(index).
            parent()) if (geometry.bones.get(index).name().contains("wing")) return true;
        return false;
    }

    /**
     * Chooses the texture of whichever rig render will use, keyed on the same transformed flag.
     */
    public ResourceLocation getTextureLocation(ImuEntity entity) {
        return entity.transformed() ? formRig.texture() : baseRig.texture();
    }

    @Override
    public ResourceLocation m_5478_(ImuEntity entity) {
        return getTextureLocation(entity);
    }

    @Override
    public void m_7392_(ImuEntity entity, float yaw, float partial, PoseStack stack, MultiBufferSource buffer, int light) {
        render(entity, yaw, partial, stack, buffer, light);
    }

    public void render(ImuEntity entity, float yaw, float partial, PoseStack stack, MultiBufferSource buffer, int light) {
        // Avatar entities draw only while FruitFormClient reports that the player model is being
        // rendered.
        if (entity.avatar() && !FruitFormClient.renderingPlayerModel()) return;
        // When m_20145_ reports true, no skeleton is drawn and only the superclass render runs.
        if (entity.m_20145_()) {
            super.m_7392_(entity, yaw, partial, stack, buffer, light);
            return;
        }
        Rig rig = entity.transformed() ? formRig : baseRig;
        ImuGeometry geometry = rig.geometry();
        ImuMotion motion = rig.motion();
        Matrix4f[] positions = rig.positions();
        Matrix3f[] normals = rig.normals();
        int arm = rig.arm(), halo = rig.halo();
        stack.m_85836_();
        float age = entity.renderAge(partial);
        float bodyYaw = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        if (ImuCycle.flight(entity)) stack.m_252781_(Axis.f_252529_.m_252977_(-16.0F));
        stack.m_85841_(entity.modelScale(), entity.modelScale(), entity.modelScale());
        // The death tilt grows by 5 degrees per tick and caps at 90, reached after 18 ticks.
        if (entity.f_20919_ > 0)
            stack.m_252781_(Axis.f_252403_.m_252977_(Math.min(90, (entity.f_20919_ + partial) * 5.0F)));
        // Captures the root transform (yaw, flight pitch, scale, death tilt) before any bone pose.
        // The weapon, morning star and guard renderers use it as their world basis.
        Matrix4f world = new Matrix4f(stack.m_85850_().m_252922_());
        boolean flight = ImuCycle.flight(entity);
        // Walk blend weight: a movement value of 0.1 gives 0.4, and 0.25 or more saturates at 1.
        // Flight and blocking force pure idle.
        float speed = flight || entity.normalBlocking() ? 0 : Math.min(1, entity.f_267362_.m_267711_(partial) * 4.0F);
        boolean guarding = entity.swordGuard();
        boolean combat = entity.action() == 0 && !guarding && !entity.combatClip().isEmpty();
        // Earlier tests win. Omen beats guard, which beats blocking, and so on down to locomotion.
        // In combat an avatar playing punch_ or sword_to_ clips gets the player_ prefix, so
        // punch_left becomes player_punch_left, while everything else gets minepiece_.
        String clip = entity.action() == 13 || entity.omen()
            ? "omen"
            : guarding ? "sword_guard"
                : entity.normalBlocking() ? "minepiece_guard"
                    : entity.action() == 7 ? "gigantification"
                        : entity.nemesis() ? "nemesis"
                            : entity.morningStar() ? "morning_star"
                                : entity.swordOfWrath() ? "sword_of_wrath"
                                    : entity.novaEclipse() ? "nova_eclipse"
                                        : entity.shadowStigma() ? "shadow_stigma"
                                            : entity.summoning() ? "weapon_summon"
                                                : combat
                                                    ? (entity.avatar() && (entity.combatClip().startsWith("punch_")
                                                    || entity.combatClip().startsWith(
                                                    "sword_to_")) ? "player_" : "minepiece_") +
                                                    entity.combatClip()
                                                    : ImuPlayerAnimations.locomotionClip(entity, speed);
        // Clip time comes from the guard timer, the action timer or the combat timer, in that
        // order, and otherwise from the entity's age.
        float clipTime = guarding ? entity.guardTime(partial)
            : entity.action() != 0 ? entity.actionTime(partial)
                : combat ? entity.combatTime(partial) : age;
        float poseTime = entity.action() == 13 ? entity.domiPoseTime(partial) : clipTime;
        // While riding a NemesisEntity, the pose follows the mount's age in seconds offset by 0.6,
        // so age 20 gives 1.6.
        if (entity.nemesis() && entity.m_20202_() instanceof NemesisEntity nemesis)
            poseTime = 0.6F + (nemesis.age() + partial) / 20.0F;
        // Counts as holding with a non-empty main hand, or while summoning with a valid weapon
        // index.
        boolean holding = !entity.m_21205_().m_41619_() ||
            (entity.weaponIndex() >= 0 && entity.summoning());
        // Each bone reads its parent's matrices written earlier in this same loop. This relies on
        // parents being listed before children; otherwise the parent's matrices would still hold
        // the previous frame.
        for (int index = 0; index < geometry.bones.size(); ++index) {
            ImuGeometry.Bone bone = geometry.bones.get(index);
            stack.m_85836_();
            if (bone.parent() >= 0) {
                stack.m_85850_().m_252922_().set(positions[bone.parent()]);
                stack.m_85850_().m_252943_().set(normals[bone.parent()]);
            }
            motion.sample("idle", bone.name(), age, idle);
            motion.sample(ImuPlayerAnimations.walkClip(entity), bone.name(), age, walk);
            motion.sample(clip, bone.name(), poseTime, attack);
            // Angle channels 0-2 use the angle-aware interpolation so the blend takes the short
            // way around, and the others blend linearly.
            for (int i = 0; i < pose.length; ++i)
                pose[i] = Mth.m_14179_(speed, idle[i], walk[i]);
            // Secondary bones always follow the idle clip.
            boolean idleOwned = bone.name().equals("halo") || bone.name().startsWith("tail_") ||
                bone.name().startsWith("cape_") || bone.name().contains("wing") || bone.name().equals("devil_tail") ||
                bone.name().equals("tail_tip") || bone.name().contains("aura");
            // Idle-owned bones skip the walk blend but can still be overridden by the clip branch
            // below.
            if (idleOwned) System.arraycopy(idle, 0, pose, 0, pose.length);
            if (entity.novaEclipse() && bone.name().equals("halo")) {
                System.arraycopy(attack, 0, pose, 0, pose.length);
                // Combines the clip's pitch with idle's roll as one quaternion and converts it
                // back to ZYX Euler angles, so the halo tilts and spins without the two angles
                // fighting.
                Vector3f blend = new Quaternionf().rotationX((float) Math.toRadians(attack[0])).rotateZ((float) Math.
                    toRadians(idle[2])).getEulerAnglesZYX(new Vector3f());
                pose[0] = (float) Math.toDegrees(blend.x);
                pose[1] = (float) Math.toDegrees(blend.y);
                pose[2] = (float) Math.toDegrees(blend.z);
            } else if (motion.hasTrack(clip, bone.name()) &&
                (flight || combat || guarding || entity.normalBlocking() || entity.action() != 0 ||
                    holding && bone.name().equals("right_arm"))) {
                // Avatar combat clips fade in over 0.075 seconds, so a pose time of 0.0375 gives a
                // half blend.
                float fade = entity.avatar() && combat ? Math.min(1, poseTime /
                    0.075F) : 1;
                for (int i = 0; i < pose.length; ++i) pose[i] = i < 3
                    ? Mth.m_14189_(fade, pose[i], attack[i])
                    : Mth.m_14179_(fade, pose[i], attack[i]);
            }
            if (bone.name().equals("head") && !combat && entity.action() == 0 && !guarding) {
                // The head turns toward the look direction but only within ±5 degrees of yaw past
                // the body and ±3 degrees of pitch.
                pose[1] -= Mth.m_14036_(Mth.m_14177_(Mth.m_14189_(partial, entity.f_20886_, entity.f_20885_) - bodyYaw),
                    -5.0F, 5.0F);
                pose[0] += Mth.m_14036_(Mth.m_14179_(partial, entity.f_19860_, entity.m_146909_()), -3.0F, 3.0F);
            }
            if (entity.novaEclipse()) {
                // Ramps from 0 to 1 over the first half second of the action. At 0.25 seconds both
                // arms reach -77.5 degrees of pitch and ±6 of roll.
                float strength = Math.min(1, Math.max(0, entity.actionTime(partial) / 0.5F));
                if (bone.name().equals("right_arm") || bone.name().equals("left_arm")) {
                    pose[0] = -155.0F * strength;
                    pose[1] = 0;
                    pose[2] = (bone.name().equals("right_arm") ? 12 : -12) * strength;
                }
                if (bone.name().equals("halo")) {
                    // Scales the halo so its drawn radius matches ImuUpgrade.haloRadius in world
                    // units, after dividing out the model scale and the 1.2757 factor. It also
                    // lifts the halo to haloHeight relative to its rest height.
                    float radius = (float) (ImuUpgrade.haloRadius(entity) / (1.2757 * entity.modelScale()));
                    pose[7] = pose[8] = pose[6] = radius;
                    pose[4] = (float) (ImuUpgrade.haloHeight(entity) / entity.modelScale() - bone.y());
                    pose[0] = 90.0F;
                    pose[1] = pose[2] = 0.0F;
                }
            }
            // Only the root bone of each wing chain flaps, so child segments inherit the motion
            // instead of compounding it. The flap adds between -4 and 40 degrees of roll, mirrored
            // for left wings.
            if (bone.name().contains("wing") &&
                (bone.parent() < 0 || !geometry.bones.get(bone.parent()).name().contains("wing")) &&
                ImuCycle.flight(entity))
                pose[2] += (bone.name().contains("left") ? -1 : 1) *
                    (18 + 22 * (float) Math.sin(age * 7));
            // Pivots around the bone origin by translating to the origin plus offset, rotating Z
            // then Y then X, scaling and translating back. The result is then saved for the vertex
            // pass and the weapon sockets.
            stack.m_252880_(pose[3] + bone.x(), pose[4] + bone.y(), pose[5] + bone.z());
            stack.m_252781_(Axis.f_252403_.m_252977_(pose[2]));
            stack.m_252781_(Axis.f_252436_.m_252977_(pose[1]));
            stack.m_252781_(Axis.f_252529_.m_252977_(pose[0]));
            stack.m_85841_(pose[6], pose[7], pose[8]);
            stack.m_252880_(-bone.x(), -bone.y(), -bone.z());
            positions[index].set(stack.m_85850_().m_252922_());
            normals[index].set(stack.m_85850_().m_252943_());
            stack.m_85849_();
        }
        // Gives the overlay its hurt flag while hurt or dying.
        int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
        VertexConsumer section = buffer.m_6299_(RenderType.m_110458_(rig.texture()));
        for (int index = 0; index < geometry.bones.size(); ++index) {
            // Wing meshes, including every bone under a wing, are hidden except in flight.
            if (wingBone(geometry, index) && !ImuCycle.flight(entity)) continue;
            float[] vertices = geometry.bones.get(index).vertices();
            // Bones whose names end in eyes use a fixed light value instead of the sampled light.
            int boneLight = geometry.bones.get(index).name().endsWith("eyes") ? 15728880 : light;
            // Each vertex takes eight floats: position xyz, texture uv and normal xyz.
            for (int vertex = 0; vertex < vertices.length; vertex += 8) {
                positions[index].transformPosition(position.set(vertices[vertex], vertices[vertex + 1],
                    vertices[vertex + 2]));
                normals[index].transform(normal.set(vertices[vertex + 5], vertices[vertex + 6], vertices[vertex + 7]));
                section.m_5483_(position.x, position.y, position.z).m_6122_(255, 255, 255, 255)
                    .m_7421_(vertices[vertex + 3], vertices[vertex + 4]).m_86008_(overlay)
                    .m_85969_(boneLight).m_5601_(normal.x, normal.y, normal.z).m_5752_();
            }
        }
        // Needs both arm and halo bones, since summoned weapons are placed relative to them. The
        // guard, nemesis and morning star states draw their own weapons instead.
        if (holding && !guarding && !entity.nemesis() && !entity.morningStar() && arm >= 0 && halo >= 0) {
            // Reuses pose as scratch for the weapon socket; the bone loop no longer needs it.
            motion.sample(clip, "weapon_socket", poseTime, pose);
            if (entity.avatar() && entity.action() == 0 && !combat) {
                pose[0] = -90.0F;
                pose[1] = pose[2] = 0.0F;
            }
            // Summoned weapons go through ImuWeaponRenderer, but avatars outside an action fall
            // back to drawing the main-hand item at the hand offset.
            if (entity.weaponIndex() >= 0 && (!entity.avatar() || entity.action() != 0))
                weapons.render(entity, partial, world, positions[arm], positions[halo], pose, rig.hand(), buffer, light, overlay);
            else {
                stack.m_85836_();
                stack.m_85850_().m_252922_().set(positions[arm]);
                stack.m_85850_().m_252943_().set(normals[arm]);
                stack.m_252880_(rig.hand().x, rig.hand().y, rig.hand().z);
                stack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                stack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
                stack.m_85841_(1.75F, 1.75F, 1.75F);
                Minecraft.m_91087_().m_91291_().m_269491_(entity, entity.m_21205_(),
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, stack, buffer, entity.m_9236_(), light, overlay,
                    entity.m_19879_());
                stack.m_85849_();
            }
        }
        if (entity.morningStar()) morningStar.render(entity, partial, world, buffer, light);
        if (guarding) {
            guard.render(entity, partial, world, motion, buffer, light);
            if (halo >= 0) {
                // Draws two guard weapons around the halo, one for each value of the boolean.
                weapons.renderGuard(entity, partial, world, positions[halo], motion, true, buffer, light, overlay);
                weapons.renderGuard(entity, partial, world, positions[halo], motion, false, buffer, light, overlay);
            }
        }
        if (entity.action() == 13) {
            Vector3f hand = ImuRigSockets.handLocal(entity, true, "omen", entity.domiPoseTime(partial));
            // Moves the pentagram one world unit further along -z; dividing by the model scale
            // cancels the stack's scale.
            hand.z -= 1.0F / entity.modelScale();
            stack.m_85836_();
            stack.m_252880_(hand.x, hand.y, hand.z);
            stack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            PentagramRenderer.draw(stack, buffer, 0.5F / entity.modelScale(), entity.actionTime(partial) * 20.0F, 120.0F);
            stack.m_85849_();
        }
        // Pops back to the caller's pose so the superclass render works in unscaled entity space.
        stack.m_85849_();
        super.m_7392_(entity, yaw, partial, stack, buffer, light);
    }
}
