/*
 * Rewrites the velocity vector handed to an Entity method before its body runs. Players and
 * entities that FenrirController.garling accepts have the vector replaced by FenrirMovement.limit,
 * but only on the server and only when their FenrirController.form is 2. Every other entity gets
 * the vector back unchanged.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = Entity.class, remap = false)
public abstract class FenrirVelocityMixin {
	@ModifyVariable(method = "m_20256_(Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), argsOnly = true, remap = false)
	private Vec3 velocity(Vec3 delta) {
		Entity self = (Entity) (Object) this;
		// Any failed check returns delta untouched: a non-living entity, a living one that is
		// neither a player nor garling, a null or client-side level, or a form other than 2.
		if (!(self instanceof LivingEntity living) || !(living instanceof Player || FenrirController.garling(living))
				|| living.m_9236_() == null || living.m_9236_().f_46443_
				|| FenrirController.form(living) != 2) return delta;
		return FenrirMovement.limit(living, delta);
	}
}
