/*
 * After HumanoidModel sets up its animation angles, overrides the arm rotations of players who use
 * the wind fruit, driven by the WindAction183 value in their persistent data.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindMove;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, remap = false)
public abstract class WindPlayerPoseMixin {
    /**
     * Injecting at TAIL lets these values overwrite the angles the method has just set.
     */
    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void wind(final LivingEntity entity, final float walk, final float speed, final float age,
                      final float yaw, final float pitch, final CallbackInfo ci) {
        if (!(entity instanceof Player) || !WindController.fruit(entity)) return;
        final HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        // Zero, which is also the value when the key is missing, means no action. A positive value
        // is the WindMove index plus one, so 3 selects WindMove.at(2).
        final int action = entity.getPersistentData().m_128451_("WindAction183");
        if (action > 0) {
            final WindMove move = WindMove.at(action - 1);
            // Gives elapsed seconds since WindStart183: game time minus the stored start tick,
            // divided by 20 ticks per second. For example, 30 ticks later gives 1.5.
            final float time = (entity.m_9236_().m_46467_() - entity.getPersistentData().m_128454_("WindStart183")) / 20f;
            // Both arms are pitched up; GRASP and CATACLYSM lift the right arm furthest, and four
            // moves raise the left arm to -1.8.
            model.f_102811_.f_104203_ = move == WindMove.GRASP || move == WindMove.CATACLYSM ? -2.65f : -1.4f;
            model.f_102812_.f_104203_ = move == WindMove.COLLAPSE || move == WindMove.DOMINION ||
                    move == WindMove.DRAGON || move == WindMove.CATACLYSM ? -1.8f : -0.3f;
            // The scythe swings the right arm sideways over time.
            if (move == WindMove.SCYTHE) {
                // With time multiplied by 18 inside the sine, one full swing lasts about 0.35
                // seconds and spans plus or minus 1.1 radians.
                model.f_102811_.f_104205_ = (float) Math.sin(time * 18f) * 1.1f;
            }
        } else if (WindController.sword(entity)) model.f_102811_.f_104203_ = -0.9f;
    }
}
