/*
 * Limits the mod's Zoro AI procedure to at most one run per game tick for entities that
 * NpcBalance19527.zoro accepts. It does this with a tick value kept in the entity's persistent
 * data.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.NpcBalance19527;

import net.mcreator.minepiece.procedures.AIZoroProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIZoroProcedure.class, remap = false, priority = 7000)
public abstract class ElbaphZoroAi19527Mixin {
	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
	private static void newEra$once(LevelAccessor world, Entity entity, CallbackInfo callback) {
		// The check is done only when world.m_5776_() is false. Other entities, and calls where
		// the check is skipped, run the AI every time.
		if (NpcBalance19527.zoro(entity) && !world.m_5776_()) {
			CompoundTag data = entity.getPersistentData();
			// The tick comes from the entity's own level through m_9236_ and m_46467_.
			long tick = entity.m_9236_().m_46467_();
			// If NativeZoroTick19527 already holds this tick, a run happened earlier in this tick
			// and the call is dropped. For example, two calls at tick 500 give one run.
			if (data.m_128441_("NativeZoroTick19527") && data.m_128454_("NativeZoroTick19527") == tick) {
				callback.cancel();
			} else {
				// A missing key or an older tick allows the run, and the current tick is recorded
				// for later calls.
				data.m_128356_("NativeZoroTick19527", tick);
			}
		}
	}
}
