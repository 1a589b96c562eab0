/*
 * Decides whether to send a form update about an entity to a player. It keeps the last Sent record
 * per player and returns true, storing a new record, when the entity id, size, action or clip
 * changed. It also returns true when four or more ticks have passed or the tick went backwards.
 */
package com.obtevan.demoniclegends.performance;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.neronaimu.ImuEntity;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.mcreator.minepiece.api.IAnimatableEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class FormSyncBudget {
	private record Sent(long tick, int rig, float width, float height, int action,
			String clip) {
	}

	private static final Map<ServerPlayer, Sent> LAST = new WeakHashMap<>();

	public static boolean update(ServerPlayer player, LivingEntity entity) {
		long tick = player.m_9236_().m_46467_();
		// Action comes from LegendEntity or ImuEntity, else from the skill value truncated to int.
		int action = entity instanceof LegendEntity legend ? legend.action()
				: entity instanceof ImuEntity imu ? imu.action()
						: (int) entity.getPersistentData().m_128459_("skill");
		String clip = entity instanceof ElderForm elder ? elder.elderClip()
				: entity instanceof IAnimatableEntity animatable ? animatable.getSyncedAnimation()
						: "";
		// One record per player, so switching between two entities resends each time because the
		// id differs.
		Sent last = LAST.get(player);
		if (last == null || last.rig != entity.m_19879_()
				|| last.width != entity.m_20205_()
				|| last.height != entity.m_20206_() || last.action != action
				|| !Objects.equals(last.clip, clip) || tick < last.tick
				|| tick - last.tick >= 4) {
			LAST.put(player,
					new Sent(tick, entity.m_19879_(), entity.m_20205_(), entity.m_20206_(), action,
							clip));
			return true;
		}
		return false;
	}

	private FormSyncBudget() {
	}
}
