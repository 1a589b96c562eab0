/*
 * Extends two entity searches of Level so they also include results from FormIndex152. For the
 * untyped query, the returned list is replaced by what FormIndex152.append builds from the
 * original list. For the typed query, entries are added in place to the caller's output list. Both
 * hooks run at RETURN, so the original results are already present when FormIndex152 is consulted.
 */
package com.obtevan.demoniclegends.mixin.update19880;

import com.obtevan.demoniclegends.update19880.FormIndex152;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Level.class, remap = false)
public abstract class FormQueries152Mixin {
	/**
	 * cancellable = true is required for setReturnValue to be allowed; without it, Mixin rejects
	 * the call at runtime.
	 */
	@Inject(method = "m_6249_(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;", at = @At("RETURN"), cancellable = true)
	private void bodies(Entity exclude, AABB bounds, Predicate<? super Entity> filter, CallbackInfoReturnable<List<Entity>> info) {
		info.setReturnValue(FormIndex152.append((Level) (Object) this, exclude, bounds, filter, info.getReturnValue()));
	}

	@Inject(method = "m_260826_(Lnet/minecraft/world/level/entity/EntityTypeTest;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;Ljava/util/List;I)V", at = @At("RETURN"))
	private <T extends Entity> void typed(EntityTypeTest<Entity, T> type, AABB bounds, Predicate<? super T> filter, List<? super T> output, int limit, CallbackInfo info) {
		// The same filter and limit the caller passed are forwarded, so any limit handling for
		// added entries happens inside appendTyped, against the already-filled output.
		FormIndex152.appendTyped((Level) (Object) this, type, bounds, filter, output, limit);
	}
}
