/*
 * Replaces the death procedure's call to ServerLevel.m_8583_ with a filtered list of the same
 * entities that leaves out any entity whose UUID equals the dying entity's. As a result, whatever
 * the procedure does for each entity in that loop skips the one that died.
 */
package com.obtevan.demoniclegends.mixin;

import java.util.ArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityDieProcedure", remap = false)
public abstract class RespawnBountyMixin {
	@Redirect(
			method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_8583_()Ljava/lang/Iterable;"),
			remap = false)
	private static Iterable<Entity> rewardAccounts(ServerLevel world, Event event, LevelAccessor level,
			double x, double y, double z, Entity entity) {
		var rewarded = new ArrayList<Entity>();
		for (Entity candidate : world.m_8583_()) {
			// The comparison uses m_20148_ values rather than object identity, so any entity
			// object sharing the UUID is dropped too; a null dying entity means nothing is
			// filtered.
			if (entity != null && candidate.m_20148_().equals(entity.m_20148_()))
				continue;
			rewarded.add(candidate);
		}
		return rewarded;
	}
}
