/*
 * Removes one block for combat and reports the outcome as a count. It returns 0 when the block is
 * skipped or refused, DEFER when CombatWork's budget or section check declines, and 1 when
 * m_46961_ changed the block. A ThreadLocal marks the level under edit so drops() can cancel items
 * spawned by that removal.
 */
package com.obtevan.demoniclegends.performance;

import com.obtevan.demoniclegends.expansion.TremorTerrain;
import com.obtevan.demoniclegends.integration.CrewLink;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Budgeted combat block removal; item drops spawned during an edit are cancelled. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TerrainEdits {
	/** Returned when the work budget is exhausted; retry later. */
	public static final int DEFER = -1;
	private static final ThreadLocal<ServerLevel> EDITING = new ThreadLocal<>();

	public static int remove(ServerLevel level, Entity source, BlockPos position,
			BlockState state, float maximumHardness) {
		float hardness = state.m_60800_(level, position);
		// Air, negative or over-cap hardness, m_155947_ blocks and blocks the source cannot
		// destroy return 0 before any budget is touched.
		if (state.m_60795_() || hardness < 0 || hardness > maximumHardness
				|| state.m_155947_()
				|| !state.canEntityDestroy(level, position, source))
			return 0;
		CombatWork.Budget budget = CombatWork.budget(level);
		// The budget check runs before the Forge event and TremorTerrain, so a deferred block
		// fires no event until it is retried.
		if (!budget.available()
				|| !budget.section(level.m_46472_(), position.m_123341_(), position.m_123342_(), position.m_123343_()))
			return DEFER;
		if (source instanceof LivingEntity living
				&& !ForgeEventFactory.onEntityDestroyBlock(living, position, state))
			return 0;
		if (!TremorTerrain.allowed(level, source))
			return 0;
		// Restoring the previous value lets a nested remove() put back the outer level instead of
		// clearing it.
		ServerLevel previous = EDITING.get();
		EDITING.set(level);
		try {
			// The break runs under CrewLink.asActor with the source, and only a real change is
			// charged through broke().
			boolean changed = CrewLink.asActor(source,
					() -> level.m_46961_(position, false));
			if (changed)
				budget.broke();
			return changed ? 1 : 0;
		} finally {
			if (previous == null)
				EDITING.remove();
			else
				EDITING.set(previous);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void drops(EntityJoinLevelEvent event) {
		// Only item entities joining the level being edited on this thread are cancelled.
		if (event.getEntity() instanceof ItemEntity && EDITING.get() == event.getLevel())
			event.setCanceled(true);
	}

	private TerrainEdits() {
	}
}
