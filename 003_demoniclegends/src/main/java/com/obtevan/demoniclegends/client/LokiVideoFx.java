/*
 * Draws the effect geometry for a Loki combat move around the point where the hammer lands. Each
 * Loki entity keeps an anchor for its current action, identified by action number and start tick;
 * once the action's time passes the move's impact time, the hammer contact point is grounded and
 * frozen for the rest of the action, and before that the live contact point is used. The point is
 * made relative to the entity's interpolated position and passed, with the live hammer-head
 * position, to LokiVideoScene, whose callback writes quad vertices into one textured render type.
 * Anchors are dropped whenever the entity's level changes.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiHandConstraint;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.LokiVideoScene;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.RigPose;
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

/** Renders the Loki video-combat effect quads around the hammer's impact point. */
public final class LokiVideoFx extends RenderType {
    private LokiVideoFx() {
        // Extending RenderType gives access to its protected state shards and the m_173215_
        // factory used for TYPE.
        super("loki_video_fx", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true, () -> {}, () -> {});
    }
    private static final RenderType TYPE = RenderType.m_173215_("loki_video_fx", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
            RenderType.CompositeState.m_110628_().m_173292_(RenderType.f_173066_).m_173290_(new RenderStateShard.TextureStateShard(
                    new ResourceLocation("demoniclegends", "textures/galaxy/solid.png"), true, false)).m_110685_(RenderType.f_110139_)
                    .m_110661_(RenderType.f_110110_).m_110671_(RenderType.f_110152_).m_110677_(RenderType.f_110154_)
                    .m_110687_(RenderType.f_110115_).m_110691_(false));
    /**
     * "at" stays null until impact, then holds the grounded world-space contact point.
     */
    private record Anchor(int action, long start, Vec3 at) {}
    /**
     * Insertion-ordered; when 32 anchors exist the oldest inserted is removed before adding
     * another.
     */
    private static final Map<UUID, Anchor> ANCHORS = new LinkedHashMap<>();
    /**
     * Held weakly so remembering the last level does not keep it in memory; a new level clears all
     * anchors.
     */
    private static WeakReference<Object> world = new WeakReference<>(null);
    public static void render(LegendEntity entity, float partialTick, PoseStack stack, MultiBufferSource source) {
        var move = LokiVideoCombat.move(entity.action());
        if (move == null || entity.dragon() || entity.profile() != Profile.LOKI) {
            return;
        }
        if (world.get() != entity.m_9236_()) {
            world = new WeakReference<>(entity.m_9236_());
            ANCHORS.clear();
        }
        float time = entity.actionTime(partialTick);
        // Start tick of the action: for game time 1000 and 1.5 seconds elapsed, 1000 - 30 = 970; a
        // change of more than one tick is treated as a new run of the action.
        long start = entity.m_9236_().m_46467_() - (long) (entity.actionTime(0.0F) * 20.0F);
        Anchor anchor = ANCHORS.get(entity.m_20148_());
        if (anchor == null || anchor.action != entity.action() || Math.abs(anchor.start - start) > 1L) {
            if (ANCHORS.size() >= 32) {
                ANCHORS.remove(ANCHORS.keySet().iterator().next());
            }
            anchor = new Anchor(entity.action(), start, null);
            ANCHORS.put(entity.m_20148_(), anchor);
        }
        Vec3 at = anchor.at;
        // Time is in seconds and impact in ticks, so impact 10 is reached at 0.5 seconds.
        if (time >= move.impact() / 20.0F && at == null) {
            at = entity.rigPoint("loki", move.clip(), move.impact() / 20.0F, "hammer_contact");
            at = CombatUpgrade.ground(entity, at);
            anchor = new Anchor(entity.action(), start, at);
            ANCHORS.put(entity.m_20148_(), anchor);
        }
        if (at == null) {
            at = entity.rigPoint("loki", move.clip(), move.impact() / 20.0F, "hammer_contact");
        }
        // Subtracts the entity's interpolated position, so the point is relative to the entity.
        at = at.m_82546_(new Vec3(entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick,
                entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick,
                entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick));
        // Hammer-head socket taken through pose matrix 16 and turned by 180 degrees minus the
        // interpolated body yaw.
        Vector3f live = RigPose.sample(entity, partialTick, false)[16].transformPosition(LokiHandConstraint.socket("hammer_head"));
        live.rotateY((float) Math.toRadians(180.0F - Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_)));
        VertexConsumer consumer = source.m_6299_(TYPE);
        Matrix4f matrix = stack.m_85850_().m_252922_();
        int[] emitted = {0};
        LokiVideoScene.emit(entity.action(), time, (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_,
                live.x, live.y, live.z, (x, y, z, r, g, b, strength) -> {
            // Vertices beyond 16384 for one render are dropped; strength scales alpha from 0 to
            // 255.
            if (emitted[0]++ >= 16384) return;
            consumer.m_252986_(matrix, x, y, z).m_6122_(r, g, b, (int) (255.0F * strength)).m_7421_(0.5F, 0.5F)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        });
    }
}
