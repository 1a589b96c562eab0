/*
 * Draws Kid constructs and magnet shots from the cached KidMesh for their model. It chooses the
 * mesh and animation clip from entity state, then applies model-specific moves to the pose stack.
 * Next it builds each bone's matrix from its parent, the sampled channels and any overrides.
 * Finally it submits the bones through the GPU cache, or vertex by vertex if that declines. A bone
 * reads its parent's matrix as it stands, so a parent listed after its child would supply that
 * matrix from the previous draw.
 */
package com.obtevan.demoniclegends.kid.client;

import com.obtevan.demoniclegends.kid.DamnedPunkBeam;
import com.obtevan.demoniclegends.kid.KidConstruct;
import com.obtevan.demoniclegends.kid.KidKinematics;
import com.obtevan.demoniclegends.kid.KidMove;
import com.obtevan.demoniclegends.kid.MagnetShot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Purely presentational renderer for Kid constructs and magnet shots. */
public final class KidRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends", "textures/entity/kid_metal.png");
    /**
     * Indexed by construct.model() through floorMod, so out-of-range ids wrap around. Index 10 is
     * "damned_beam", which matches the model checked for the beam culling box.
     */
    private static final String[] MODELS = {"punk_gibson", "punk_rotten", "punk_pistols", "corna_dio", "damned_punk",
            "scrap_mound", "magnetic_north", "magnetic_south", "magnetic_orbit", "magnetic_pulse", "damned_beam"};
    /**
     * Scratch buffers reused on every draw of this renderer instance.
     */
    private final float[] channel = new float[9];
    private final Vector3f vertex = new Vector3f();
    private final Vector3f normal = new Vector3f();

    public KidRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(T entity, Frustum frustum, double x, double y, double z) {
        // The damned beam gets a much larger culling box than other constructs.
        int beamModel = 10;
        // Draws only entities closer than 128 blocks (distance squared under 128*128) whose grown
        // box is in view: 68 blocks for the beam and 18 for everything else.
        return entity.m_20275_(x, y, z) < 128 * 128 && frustum.m_113029_(entity.m_20191_()
                .m_82400_(entity instanceof KidConstruct c && c.model() == beamModel ? 68 : 18));
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        KidConstruct construct = entity instanceof KidConstruct c ? c : null;
        MagnetShot shot = entity instanceof MagnetShot s ? s : null;
        // Shot model 0 uses "harpoon", 1 uses "metal_debris", and any other value uses
        // "rail_blast".
        KidMesh mesh = KidMesh.get(construct != null ? MODELS[Math.floorMod(construct.model(), MODELS.length)]
                : shot.model() == 0 ? "harpoon" : shot.model() == 1 ? "metal_debris" : "rail_blast");
        // Shots have no age or life of their own, so both come from the tick count plus
        // partialTick.
        float age = construct != null ? construct.age(partialTick) : entity.f_19797_ + partialTick;
        float life = construct != null ? construct.life(partialTick) : age;
        // Assembly length in ticks for each model. Shots get 0, so they never play assembly.
        float total = construct == null ? 0 : switch (construct.model()) {
            case 0, 2 -> 12;
            case 1 -> 30;
            case 3, 4 -> 20;
            case 5 -> 8;
            case 9, 10 -> 0;
            default -> 4;
        };
        // The clip is chosen in this order: disassembly in phase 2, then assembly while life is
        // under total, charge in phase 0, attack when a move is set, and idle otherwise. Shots
        // always fall through to idle.
        String clip = construct != null && construct.phase() == 2 ? "disassembly" : life < total ? "assembly"
                : construct != null && construct.phase() == 0 ? "charge" : construct != null && construct.move() >= 0 ? "attack" : "idle";
        // Assembly maps life from 0 to total onto 0 to 1.5 seconds, so with total 12 and life 6 it
        // plays at 0.75 s. Other clips run at age/20 seconds.
        float seconds = clip.equals("assembly") ? life * 1.5F / Math.max(1, total) : age / 20;
        if (construct != null) {
            // Models 2 and 4 move to a muzzle point and turn to face along the beam. Model 4 uses
            // the DamnedPunkBeam anchor and axis, while model 2 aims from a fixed offset toward
            // aim().
            if (construct.model() == 2 || construct.model() == 4) {
                Vec3 origin = construct.aim();
                boolean core = construct.model() == 4;
                Vec3 start = core ? DamnedPunkBeam.ANCHOR : new Vec3(.6, 1.4, .45);
                Vec3 beam = core ? DamnedPunkBeam.axis(origin) : origin.m_82546_(start).m_82541_();
                double horizontal = Math.hypot(beam.f_82479_, beam.f_82481_);
                stack.m_85837_(start.f_82479_, start.f_82480_, start.f_82481_);
                // Yaw is atan2(x, z) and pitch is the negated atan2(y, horizontal). A straight-up
                // beam (0, 1, 0) gives a pitch of -90 degrees.
                stack.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(beam.f_82479_, beam.f_82481_))));
                stack.m_252781_(Axis.f_252529_.m_252977_((float) -Math.toDegrees(Math.atan2(beam.f_82480_, horizontal))));
            }
            if (construct.model() == 10) {
                Vec3 beam = construct.aim();
                double horizontal = Math.hypot(beam.f_82479_, beam.f_82481_);
                stack.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(beam.f_82479_, beam.f_82481_))));
                stack.m_252781_(Axis.f_252529_.m_252977_((float) -Math.toDegrees(Math.atan2(beam.f_82480_, horizontal))));
                // Stretches Z by the length of aim(), which is used here without normalizing. The
                // .0001 floor keeps the matrix from collapsing when aim is zero.
                stack.m_85841_(1, 1, (float) Math.max(.0001, beam.m_82553_()));
                // Full brightness, independent of surrounding light.
                light = 15728880;
            }
            // Spins 4 degrees per tick of life.
            if (construct.model() == 8) stack.m_252781_(Axis.f_252436_.m_252977_(life * 4));
            int repelModel = 9;
            if (construct.model() == repelModel) {
                // Repel pulses move forward and grow once past the charge phase.
                boolean out = construct.move() == KidMove.REPEL.ordinal();
                // While an outgoing pulse is past phase 0, it moves forward and grows. At age 10
                // it sits at z 3.8 with size 4.5, and the size caps at 6 from about age 14.3.
                stack.m_85837_(.5, 1.4, out && construct.phase() != 0 ? 1 + age * .28 : .8);
                float size = out && construct.phase() != 0 ? 1 + Math.min(5, age * .35F) : .4F;
                stack.m_85841_(size, size, size);
            }
            // Spins 1.2 degrees per tick of life.
            if (construct.model() == 6 || construct.model() == 7) stack.m_252781_(Axis.f_252436_.m_252977_(life * 1.2F));
            if (construct.model() == 0) {
                // Held at a fixed point during phase 0. After that, the point follows the
                // KidKinematics.gibson path toward aim().
                Vec3 capture = construct.phase() == 0 ? new Vec3(.6, 1.4, 3.2)
                        : KidKinematics.gibson(age, new Vec3(.6, 1.4, 3.2), construct.aim(), true);
                stack.m_85837_(capture.f_82479_, capture.f_82480_, capture.f_82481_);
            }
        } else {
            // Shots pitch around X by m_146909_.
            stack.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
            if (shot.model() == 2) stack.m_85841_(1.3F, 1.3F, 1.3F);
        }

        // Captured after all the model moves above. Root bones start from this matrix.
        Matrix4f root = stack.m_85850_().m_252922_();
        for (int index = 0; index < mesh.pose.length; index++) {
            var bone = mesh.geometry.bones.get(index);
            mesh.sample(clip, bone.name(), seconds, channel);
            if (construct != null && construct.model() == 1
                    && (bone.name().equals("hand_left") || bone.name().equals("hand_right"))) {
                boolean left = bone.name().equals("hand_left");
                // For model 1, the hand bones replace the sampled position with a kinematic target
                // minus their rest offset. For the left hand that is x + 4.2, y - 4.8 and z - 1.4.
                Vec3 position = KidKinematics.hand(construct.move(), age, left, construct.aim());
                channel[3] = (float) (position.f_82479_ - (left ? -4.2 : 4.2));
                channel[4] = (float) (position.f_82480_ - 4.8);
                channel[5] = (float) (position.f_82481_ - 1.4);
            }
            // During assembly, every bone but index 0 is pushed out by 1 minus its X scale. At
            // scale 0 it sits 3 up and up to 2 out, in a direction set by index*2.4 radians. The
            // offset shrinks to nothing as the scale reaches 1.
            if (clip.equals("assembly") && index > 0) {
                float hidden = 1 - channel[6];
                channel[3] += (float) Math.sin(index * 2.4) * hidden * 2;
                channel[4] += hidden * 3;
                channel[5] += (float) Math.cos(index * 2.4) * hidden * 2;
            }
            Matrix4f transform = mesh.pose[index];
            if (bone.parent() < 0) transform.set(root); else transform.set(mesh.pose[bone.parent()]);
            // Translates to the bone pivot plus the sampled offset, rotates Z then Y then X,
            // scales, and translates back, so rotation and scale pivot on the bone. The .0001
            // scale floor keeps the normal matrix finite.
            transform.translate(channel[3] + bone.x(), channel[4] + bone.y(), channel[5] + bone.z())
                    .rotateZ((float) Math.toRadians(channel[2])).rotateY((float) Math.toRadians(channel[1]))
                    .rotateX((float) Math.toRadians(channel[0]))
                    .scale(Math.max(.0001F, channel[6]), Math.max(.0001F, channel[7]), Math.max(.0001F, channel[8]))
                    .translate(-bone.x(), -bone.y(), -bone.z());
            transform.normal(mesh.normal[index]);
            // Metal debris shots show only the root and one fragment chosen by entity id mod 6, so
            // id 13 shows fragment_1. All other bones are visible.
            mesh.visible[index] = shot == null || shot.model() != 1 || bone.name().equals("root")
                    || bone.name().equals("fragment_" + Math.floorMod(entity.m_19879_(), 6));
        }
        // Fall back to per-vertex submission when the GPU cache does not render.
        if (!mesh.gpu.renderFiltered(TEXTURE, buffers, mesh.pose, mesh.normal, mesh.visible, light,
                OverlayTexture.f_118083_)) {
            // The fallback reads 8 floats per vertex: position at 0 to 2, UV at 3 and 4, and
            // normal at 5 to 7.
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
            for (int index = 0; index < mesh.pose.length; index++) {
                if (!mesh.visible[index]) continue;
                float[] vertices = mesh.geometry.bones.get(index).vertices();
                for (int offset = 0; offset < vertices.length; offset += 8) {
                    mesh.pose[index].transformPosition(vertices[offset], vertices[offset + 1], vertices[offset + 2], vertex);
                    mesh.normal[index].transform(vertices[offset + 5], vertices[offset + 6], vertices[offset + 7], normal);
                    consumer.m_5483_(vertex.x, vertex.y, vertex.z).m_6122_(255, 255, 255, 255)
                            .m_7421_(vertices[offset + 3], vertices[offset + 4]).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(light).m_5601_(normal.x, normal.y, normal.z).m_5752_();
                }
            }
        }
        // Popped before the base render, so it draws with the stack as it was passed in.
        stack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, stack, buffers, light);
    }
}
