/*
 * Renders the morning star ball entity, following the caster's ball pose while attached and facing
 * along its velocity once thrown. An attached ball appears only from t 0.8 on, when the held
 * renderer stops drawing it. It is placed by offsetting from this entity's own interpolated
 * position to the caster's ball point.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MorningStarEntity;
import com.obtevan.neronaimu.MorningStarPose;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class MorningStarRenderer extends EntityRenderer<MorningStarEntity> {
    private final ImuGeometry ball = MorningStarHeldRenderer.load("morning_star_ball");

    public MorningStarRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.4f;
    }

    @Override
    public ResourceLocation m_5478_(MorningStarEntity entity) {
        return MorningStarHeldRenderer.TEX;
    }

    @Override
    public void m_7392_(MorningStarEntity e, float yaw, float partial, PoseStack p,
                        MultiBufferSource buffers, int light) {
        ImuEntity imu = e.caster();
        // Without a caster the time is 0, so an unthrown ball with no caster is never drawn.
        float t = imu == null ? 0 : imu.actionTime(partial);
        if (!e.thrown() && (imu == null || !imu.morningStar() || t < 0.8f)) return;
        p.m_85836_();
        if (!e.thrown()) {
            // Still attached: follow the ball position of the caster's pose
            Vector3f local = MorningStarPose.ball(imu, t, imu.renderAge(partial)).mul(imu.modelScale())
                    .rotateY((float) Math.toRadians(180 -
                            Mth.m_14189_(partial, imu.f_20884_, imu.f_20883_)));
            double x = Mth.m_14139_(partial, imu.f_19854_, imu.m_20185_()) + local.x;
            double y = Mth.m_14139_(partial, imu.f_19855_, imu.m_20186_()) + local.y;
            double z = Mth.m_14139_(partial, imu.f_19856_, imu.m_20189_()) + local.z;
            // Subtracts this entity's interpolated position, so the pose moves from its own
            // position to the computed point.
            p.m_85837_(x - Mth.m_14139_(partial, e.f_19854_, e.m_20185_()),
                    y - Mth.m_14139_(partial, e.f_19855_, e.m_20186_()),
                    z - Mth.m_14139_(partial, e.f_19856_, e.m_20189_()));
            // This yaw reads f_20883_ directly, without the partial interpolation used for the
            // offset above.
            p.m_252781_(Axis.f_252436_.m_252977_(180 - imu.f_20883_));
        } else {
            // atan2(x, −z) in degrees: velocity along +x gives 90, and along −z gives 0.
            p.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(e.m_20184_().f_82479_,
                    -e.m_20184_().f_82481_))));
        }
        p.m_85841_(e.renderScale(), e.renderScale(), e.renderScale());
        // An identity local with the pose matrix as entity and an infinite plane selects the
        // unclipped path.
        MorningStarHeldRenderer.draw(ball, new Matrix4f(), p.m_85850_().m_252922_(),
                buffers.m_6299_(RenderType.m_110458_(m_5478_(e))), Float.POSITIVE_INFINITY, light);
        p.m_85849_();
    }
}
