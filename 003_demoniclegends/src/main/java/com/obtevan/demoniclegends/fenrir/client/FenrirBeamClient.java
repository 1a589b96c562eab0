/*
 * Draws two timed Fenrir effects for one boss, driven entirely by values in the boss's persistent
 * data. The first is a beam mesh stretched from a stored origin to a stored end point while the
 * ultimate action runs and its stored end tick is still ahead of the world time. The second is a
 * mesh around the boss that grows and fades during the howl action. The caller passes angle as
 * seconds since the action began, and each effect is placed relative to the camera on a pose entry
 * that is saved and then restored.
 */
package com.obtevan.demoniclegends.fenrir.client;

import com.obtevan.demoniclegends.fenrir.FenrirMove;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class FenrirBeamClient {
    static void draw(RenderLevelStageEvent event, LivingEntity boss, float angle) {
        CompoundTag tag = boss.getPersistentData();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        long gameTime = boss.m_9236_().m_46467_();
        int action = tag.m_128451_("FenrirAction173");
        // Actions are stored as ordinal plus one, so a stored 0 matches no move.
        if (action == FenrirMove.ULTIMATE.ordinal() + 1
                && tag.m_128454_("FenrirBeamUntil183") > gameTime) {
            Vec3 origin = new Vec3(tag.m_128459_("FenrirBeamX183"), tag.m_128459_("FenrirBeamY183"),
                    tag.m_128459_("FenrirBeamZ183"));
            Vec3 end = new Vec3(tag.m_128459_("FenrirBeamEndX183"), tag.m_128459_("FenrirBeamEndY183"),
                    tag.m_128459_("FenrirBeamEndZ183"));
            // From here on, end holds the offset from origin rather than a point. A near-zero
            // offset is skipped because it has no direction.
            end = end.m_82546_(origin);
            if (end.m_82556_() > .001) {
                pose.m_85836_();
                pose.m_85837_(origin.f_82479_ - camera.f_82479_, origin.f_82480_ - camera.f_82480_,
                        origin.f_82481_ - camera.f_82481_);
                Vec3 direction = end.m_82541_();
                pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 0, 1),
                        new Vector3f((float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_)));
                // The mesh's Z axis, turned onto the beam direction just above, is stretched to
                // the offset's length, and the cross-section is doubled.
                pose.m_85841_(2f, 2f, (float) end.m_82553_());
                MoonBreakerClient.draw(FenrirMesh.get("fenrir_sun_beam"), "flow", angle, pose, buffers, 1);
                pose.m_85849_();
            }
        }
        if (action == FenrirMove.HOWL.ordinal() + 1 && angle > .1f && angle < 4.3f) {
            pose.m_85836_();
            pose.m_85837_(boss.m_20185_() - camera.f_82479_, boss.m_20186_() + .2 - camera.f_82480_,
                    boss.m_20189_() - camera.f_82481_);
            // Scale grows from .3 to about 1 by angle 3, then adds .4 per second, so at angle 4 it
            // is 1.4.
            float scale = angle < 3 ? .3f + angle * .23f : 1 + (angle - 3) * .4f;
            pose.m_85841_(scale, scale, scale);
            // Opacity holds at .8 until angle 3, then falls to 0 by angle 4, before the 4.3
            // cut-off.
            MoonBreakerClient.draw(FenrirMesh.get("fenrir_haki"), "flow", angle, pose, buffers,
                    angle < 3 ? .8f : Math.max(0, 1 - (angle - 3)));
            pose.m_85849_();
        }
    }
    private FenrirBeamClient() {
    }
}
