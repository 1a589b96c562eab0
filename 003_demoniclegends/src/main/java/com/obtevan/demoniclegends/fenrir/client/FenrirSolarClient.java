/*
 * Draws the world-space effects for each listed living boss in form 2 within 128 blocks of the
 * camera, nearest first. Every such boss gets a FenrirBeamClient.draw call. Depending on its
 * stored action and elapsed time, it may also get a solar mesh with a lightning burst, a shatter
 * mesh, or a howl shock wave. Each of those three effects is capped at four bosses per frame, with
 * a separate count for each.
 */
package com.obtevan.demoniclegends.fenrir.client;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirMove;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

final class FenrirSolarClient {
    static void world(RenderLevelStageEvent event, Collection<Integer> ids) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null)
            return;
        long time = level.m_46467_();
        float partial = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        List<LivingEntity> bosses = new ArrayList<>();
        // 16384 is 128 squared, so comparing squared distances needs no square root.
        for (int id : ids)
            if (level.m_6815_(id) instanceof LivingEntity boss && boss.m_6084_()
                    && FenrirController.form(boss) == 2
                    && boss.m_20182_().m_82557_(camera) < 16384)
                bosses.add(boss);
        // Sorting nearest first means the per-effect caps keep the closest bosses.
        bosses.sort(Comparator.comparingDouble(boss -> boss.m_20182_().m_82557_(camera)));
        int solarBudget = 0, shatterBudget = 0, howlBudget = 0;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (LivingEntity boss : bosses) {
            CompoundTag tag = boss.getPersistentData();
            int action = tag.m_128451_("FenrirAction173");
            // Seconds since the action started, including the partial tick: 30 ticks plus a .5
            // partial gives 1.525.
            float angle = (time - tag.m_128454_("FenrirActionStart173") + partial) / 20.0f;
            long impact = tag.m_128454_("FenrirSolarImpact182");
            FenrirBeamClient.draw(event, boss, angle);

            // The solar mesh shows for the whole ultimate action and for 54 ticks after a stored
            // impact tick, even after the action has ended.
            boolean solar = action == FenrirMove.ULTIMATE.ordinal() + 1
                    || (impact > 0 && time - impact < 54);
            // Only bosses that pass the solar test count toward this budget.
            if (solar && solarBudget++ < 4) {
                Vec3 target = new Vec3(tag.m_128459_("FenrirSolarX182"),
                        tag.m_128459_("FenrirSolarY182"), tag.m_128459_("FenrirSolarZ182"));
                // Grows linearly to full size by .9 s (half size at .45 s) and never reaches zero.
                float scale = Math.max(.001f, Math.min(1, angle / .9f));
                // With no impact the mesh is opaque. After an impact it stays opaque for 20 ticks,
                // then fades to 0 at 54 ticks. At 30 ticks after impact the opacity is 1 - 10/34,
                // about .71.
                float opacity = impact <= 0 ? 1
                        : Math.min(1, Math.max(0, 1 - (time - impact + partial - 20) / 34f));
                pose.m_85836_();
                pose.m_85837_(target.f_82479_ - camera.f_82479_, target.f_82480_ - camera.f_82480_,
                        target.f_82481_ - camera.f_82481_);
                pose.m_252781_(event.getCamera().m_253121_());
                pose.m_85841_(scale, scale, scale);
                MoonBreakerClient.draw(FenrirMesh.get("fenrir_solar"), "idle", angle, pose,
                        buffers, opacity);
                pose.m_85849_();

                // Lightning appears above the boss only between 1.7 and 2.85 seconds into the
                // ultimate.
                if (action == FenrirMove.ULTIMATE.ordinal() + 1
                        && angle >= 1.7 && angle < 2.85) {
                    pose.m_85836_();
                    pose.m_85837_(boss.m_20185_() - camera.f_82479_,
                            boss.m_20186_() + 8 - camera.f_82480_,
                            boss.m_20189_() - camera.f_82481_);
                    pose.m_85841_(.3f, 1.2f, .3f);
                    FenrirClient.effect("lightning", pose, buffers, 0xF000F0);
                    pose.m_85849_();
                }
            }

            if (action == FenrirMove.SHATTER.ordinal() + 1 && angle >= 0 && angle < 2.4
                    && shatterBudget++ < 4) {
                pose.m_85836_();
                pose.m_85837_(boss.m_20185_() - camera.f_82479_,
                        boss.m_20186_() - camera.f_82480_, boss.m_20189_() - camera.f_82481_);
                pose.m_252781_(Axis.f_252436_.m_252977_(180 - boss.m_146908_()));
                pose.m_85841_(1.2f, 1.2f, 1.2f);
                // The first second plays the restriction clip, after which the shatter clip starts
                // from zero. Opacity stays at 1 until 1.9 s and reaches 0 at the 2.4 s cut-off.
                MoonBreakerClient.draw(FenrirMesh.get("fenrir_shatter"),
                        angle < 1 ? "restriction" : "shatter", angle < 1 ? angle : angle - 1,
                        pose, buffers, Math.min(1, (2.4f - angle) * 2));
                pose.m_85849_();
            }

            if (action == FenrirMove.HOWL.ordinal() + 1 && howlBudget++ < 4) {
                // Before 3 s the ring widens from 2 to 5 at half opacity. After 3 s, progress
                // restarts at 0: the width drops to .1, then grows by 16.5 per second (16.5 at 4
                // s). Meanwhile opacity falls from 1 to 0 by 4.4 s, about .29 at 4 s.
                float progress = angle < 3 ? angle / 3f : (angle - 3) * 1.1f;
                pose.m_85836_();
                pose.m_85837_(boss.m_20185_() - camera.f_82479_, boss.m_20186_() + .15 - camera.f_82480_, boss.m_20189_() - camera.f_82481_);
                float wave = angle < 3 ? 2 + progress * 3 : Math.max(.1f, progress * 15);
                pose.m_85841_(wave, 1, wave);
                MoonBreakerClient.draw(FenrirMesh.get("fenrir_moon_shock"), "idle", 0, pose, buffers, angle < 3 ? .5f : Math.max(0, 1 - (angle - 3) / 1.4f));
                pose.m_85849_();
            }
        }
    }

    private FenrirSolarClient() {
    }
}
