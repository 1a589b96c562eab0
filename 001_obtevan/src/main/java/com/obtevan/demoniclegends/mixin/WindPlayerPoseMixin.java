/*
 * Changes a HumanoidModel's pose after m_6973_ finishes, but only for players that
 * WindController.fruit accepts. The entity's persistent data drives it. WindAction183 holds the
 * active move's index plus one, so 0 means no move. WindStart183 holds the level time when the
 * move began. Because the injection sits at TAIL, these rotations overwrite whatever the model had
 * just computed.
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
	@Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
	private void wind(LivingEntity e, float limbSwing, float limbSwingAmount, float ageInTicks, float headY, float headX, CallbackInfo ci) {
		if (!(e instanceof Player) || !WindController.fruit(e)) return;
		HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
		int move = e.getPersistentData().m_128451_("WindAction183");
		if (move > 0) {
			// WindMove.at takes a zero-based index, so a stored WindAction183 of 3 selects the
			// move at index 2.
			WindMove current = WindMove.at(move - 1);
			// The elapsed time is divided by 20 as a float. A start 40 time units earlier gives
			// age 2.0.
			float age = (e.m_9236_().m_46467_() - e.getPersistentData().m_128454_("WindStart183")) / 20F;
			model.f_102811_.f_104203_ = current == WindMove.GRASP || current == WindMove.CATACLYSM ? -2.65F : -1.4F;
			model.f_102812_.f_104203_ = current == WindMove.COLLAPSE || current == WindMove.DOMINION || current == WindMove.DRAGON || current == WindMove.CATACLYSM ? -1.8F : -0.3F;
			// SCYTHE swings f_104205_ as 1.1·sin(18·age), so it moves between -1.1 and 1.1 and
			// repeats every 2π/18 ≈ 0.35 units of age.
			if (current == WindMove.SCYTHE) model.f_102811_.f_104205_ = (float) Math.sin(age * 18F) * 1.1F;
		} else if (WindController.sword(e)) model.f_102811_.f_104203_ = -0.9F;
	}
}
