/*
 * Overrides a humanoid model's arm, body and leg rotations while a player has a cast in
 * UpdateClient19528.CASTS, after PlayerPoses112 has had its turn. The cast's age in ticks,
 * including the partial tick, picks either a fixed pose or an animation curve by cast kind. Casts
 * whose age falls out of range are removed from the map right here. When either PlayerPoses112 or
 * a cast posed the model, the posed parts are copied onto the PlayerModel's extra parts so they
 * move together.
 */
package com.obtevan.demoniclegends.update19528.client;

import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;
import com.obtevan.demoniclegends.update19852.client.PlayerPoses112;
import com.obtevan.demoniclegends.update1986.MoveRules1986;
import com.obtevan.neronaimu.client.ImuMotion;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SkinPoses19528 {
    private static ImuMotion imu;

    /**
     * Samples nine floats for a bone, then sets the part's three rotations from the first three as
     * degrees, negating the second and third.
     */
    private static void pose(ModelPart part, String name, String bone, float second) {
        float[] pose = new float[9];
        imu.sample(bone, name, second, pose);
        part.f_104203_ = pose[0] * 0.017453292F;
        part.f_104204_ = -pose[1] * 0.017453292F;
        part.f_104205_ = -pose[2] * 0.017453292F;
    }

    private static final float DEG = (float) (Math.PI / 180.0D);

    public static void apply(HumanoidModel<?> model, LivingEntity entity, float partialTicks) {
        if (!(entity instanceof Player player)) return;
        // The fraction of a tick is clamped to 0..1 and added to whole game time below.
        float local = Math.max(0.0F, Math.min(1.0F, partialTicks - player.f_19797_));
        // A true result means PlayerPoses112 already posed the model, so the cast pose is skipped
        // but the part copy below still runs.
        boolean dualWield = PlayerPoses112.imu(model, entity, partialTicks);
        UpdateNetwork19528.Cast cast = UpdateClient19528.CASTS.get(player.m_19879_());
        if (cast != null && !dualWield) {
            float age = player.m_9236_().m_46467_() + local - cast.start();
            // Outside 0..duration the cast is removed, and this frame keeps the earlier pose.
            if (age < 0.0F || age > cast.duration()) UpdateClient19528.CASTS.remove(player.m_19879_());
            else {
                if (cast.kind() == 4) {
                    model.f_102811_.f_104203_ = -1.57F;
                    model.f_102812_.f_104203_ = -1.4F;
                    model.f_102811_.f_104204_ = 0.0F;
                    model.f_102810_.f_104203_ = 0.08F;
                } else if (cast.kind() == 3) {
                    model.f_102811_.f_104203_ = -2.4F;
                    model.f_102812_.f_104203_ = -2.4F;
                    model.f_102810_.f_104203_ = 0.16F;
                } else if (cast.kind() == 2) {
                    model.f_102811_.f_104203_ = -1.4F;
                    model.f_102812_.f_104203_ = -1.4F;
                    model.f_102811_.f_104205_ = 0.7F;
                    model.f_102812_.f_104205_ = -0.7F;
                } else if (cast.kind() == 1) {
                    // Wind-up spans ages 0 to 4, release spans 4 to 8, and presentation spans 10
                    // to 16, fading every value to zero. At age 2, wind is 0.5 and f_102811_'s
                    // first rotation is -1.05.
                    float wind = Math.min(1.0F, age / 4.0F);
                    float release = Math.max(0.0F, Math.min(1.0F, (age - 4.0F) / 4.0F));
                    float presentation = Math.max(0.0F, Math.min(1.0F, (age - 10.0F) / 6.0F));
                    model.f_102811_.f_104203_ = (-0.45F - 1.20F * wind) * (1.0F - presentation);
                    model.f_102811_.f_104204_ = (-0.61F * wind + 1.31F * release) * (1.0F - presentation);
                    model.f_102811_.f_104205_ = (-0.87F * wind + 1.39F * release) * (1.0F - presentation);
                    model.f_102812_.f_104203_ = -0.80F * wind * (1.0F - presentation);
                    model.f_102810_.f_104204_ = (-0.49F * wind + 0.87F * release) * (1.0F - presentation);
                } else if (cast.kind() == 9) {
                    float progress = (float) MoveRules1986.kick(age);
                    model.f_102813_.f_104203_ = -1.65F * progress;
                    model.f_102813_.f_104204_ = -0.18F;
                    model.f_102814_.f_104203_ = 0.25F;
                    model.f_102810_.f_104203_ = 0.22F;
                    model.f_102811_.f_104203_ = -0.50F;
                    model.f_102812_.f_104203_ = -0.35F;
                } else {
                    // Any other kind, which cast() limits to 5 through 8, swings f_102811_ side to
                    // side with a period of about 25 ticks.
                    model.f_102811_.f_104203_ = -1.60F;
                    model.f_102811_.f_104204_ = (float) Math.sin(age * 0.25D) * 1.5F;
                }
                dualWield = true;
            }
        }
        // Copying keeps the PlayerModel's extra parts in line with the posed parts.
        if (dualWield && model instanceof PlayerModel wearable) {
            wearable.f_103374_.m_104315_(model.f_102812_);
            wearable.f_103375_.m_104315_(model.f_102811_);
            wearable.f_103376_.m_104315_(model.f_102814_);
            wearable.f_103377_.m_104315_(model.f_102813_);
            wearable.f_103378_.m_104315_(model.f_102810_);
        }
    }
}
