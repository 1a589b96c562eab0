/*
 * Draws the Loki hammer-strike effect for a legend entity as coloured quads: LokiVideoScene
 * generates the geometry, and this class supplies the anchor points and writes the vertices.
 * render keeps a small per-entity cache of Anchor records, so the impact point stays fixed once
 * the strike lands instead of following the animated hammer. The class extends RenderType so that
 * its static TYPE can be built from the inherited state shards.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.LokiVideoScene;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.RigPose;
import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;
import com.obtevan.demoniclegends.update19528.client.UpdateClient19528;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class LokiVideoFx extends RenderType {
    private LokiVideoFx() {
        super("loki_video_fx", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
                () -> {
                }, () -> {
                });
    }

    public static void render(LegendEntity legend, float partial, PoseStack pose, MultiBufferSource buffers) {
        if (legend.action() == 94)
            return;
        LokiVideoCombat.Move move = LokiVideoCombat.move(legend.action());
        if (move == null || legend.dragon() || legend.profile() != Profile.LOKI)
            return;
        // The cache is keyed by entity UUID, so it is emptied when the level changes; the weak
        // reference keeps an old level from being held alive.
        if (world.get() != legend.m_9236_()) {
            world = new WeakReference<>(legend.m_9236_());
            ANCHORS.clear();
        }
        float action = legend.actionTime(partial);
        // Estimated game tick at which the current action began; actionTime is in seconds, so at
        // game time 1000 with 2.5 s elapsed, start is 1000 - 50 = 950.
        long start = legend.m_9236_().m_46467_() - (long) (legend.actionTime(0.0F) * 20.0F);
        Anchor anchor = ANCHORS.get(legend.m_20148_());
        // A new anchor starts whenever the action differs or the start estimate drifts by more
        // than one tick, treating it as a fresh play of the move.
        if (anchor == null || anchor.action() != legend.action() || Math.abs(anchor.start() - start) > 1L) {
            // LinkedHashMap iterates in insertion order, so at 32 entries the oldest-inserted
            // anchor is evicted; putting an existing key again keeps its original position.
            if (ANCHORS.size() >= 32)
                ANCHORS.remove(ANCHORS.keySet().iterator().next());
            anchor = new Anchor(legend.action(), start, null);
            ANCHORS.put(legend.m_20148_(), anchor);
        }
        Vec3 anchorAt = anchor.at();
        UpdateNetwork19528.Impact live = (legend.avatarOwner() == null) ? null
                : UpdateClient19528.IMPACTS.get(Integer.valueOf(legend.avatarOwner().m_19879_()));
        // A server-reported impact for the same action wins once playback passes the impact frame;
        // move.impact() is in ticks, so an impact of 12 means 0.6 s.
        if (live != null && live.action() == legend.action() && action >= move.impact() / 20.0F)
            anchorAt = new Vec3(live.x(), live.y(), live.z());
        // Without a live impact, the ground point under the hammer contact at impact time is
        // computed once and stored, so later frames reuse it.
        if (action >= move.impact() / 20.0F && anchorAt == null) {
            anchorAt = CombatUpgrade.ground(legend,
                    legend.rigPoint("loki", move.clip(), move.impact() / 20.0F, "hammer_contact"));
            anchor = new Anchor(legend.action(), start, anchorAt);
            ANCHORS.put(legend.m_20148_(), anchor);
        }
        if (anchorAt == null)
            anchorAt = legend.rigPoint("loki", move.clip(), move.impact() / 20.0F, "hammer_contact");
        // offset relative to the entity's interpolated position
        Vec3 anchoredOffset = anchorAt.m_82546_(new Vec3(legend.f_19854_ + (legend.m_20185_() - legend.f_19854_) * partial,
                legend.f_19855_ + (legend.m_20186_() - legend.f_19855_) * partial,
                legend.f_19856_ + (legend.m_20189_() - legend.f_19856_) * partial));
        // Bone 16 of the sampled rig pose places the hammer_head socket, which is then turned by
        // 180 degrees minus the interpolated body yaw.
        Vector3f handAnchor = RigPose.sample(legend, partial, false)[16]
                .transformPosition(LokiHandConstraint.socket("hammer_head"));
        handAnchor.rotateY((float) Math.toRadians(180.0F - Mth.m_14189_(partial, legend.f_20884_, legend.f_20883_)));
        VertexConsumer consumer = buffers.m_6299_(TYPE);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        int[] emitted = new int[] { 0 };
        LokiVideoScene.emit(legend.action(), action, (float) anchoredOffset.f_82479_,
                (float) anchoredOffset.f_82480_, (float) anchoredOffset.f_82481_, handAnchor.x, handAnchor.y,
                handAnchor.z, (
                        x, y, z, r, g, b, a) -> {
                            // Each callback writes one vertex, and output stops after 16384
                            // vertices however many the scene emits.
                            if (emitted[0]++ >= 16384)
                                return;
                            // Alpha arrives as 0 to 1 and is scaled to 0 to 255; every vertex
                            // samples the texture centre and uses an upward normal.
                            consumer.m_252986_(matrix, x, y, z).m_6122_(r, g, b, (int) (255.0F * a))
                                    .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                                    .m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
                        });
    }

    private static final RenderType TYPE = m_173215_("loki_video_fx", DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS, 256, true, true,
            RenderType.CompositeState.m_110628_().m_173292_(LokiVideoFx.f_173066_)
                    .m_173290_(new RenderStateShard.TextureStateShard(
                            new ResourceLocation("demoniclegends", "textures/galaxy/solid.png"), true, false))
                    .m_110685_(LokiVideoFx.f_110139_).m_110661_(LokiVideoFx.f_110110_)
                    .m_110671_(LokiVideoFx.f_110152_).m_110677_(LokiVideoFx.f_110154_)
                    .m_110687_(LokiVideoFx.f_110115_).m_110691_(false));

    private record Anchor(int action, long start, Vec3 at) {}

    private static final Map<UUID, Anchor> ANCHORS = new LinkedHashMap<>();
    private static WeakReference<Object> world = new WeakReference<>(null);
}
