/*
 * Plays one explosion sound and one particle at a position. A per-level BurstBudget(4, 1, 1),
 * keyed on the m_46467_ tick and the position's cell, gates it, and a zero grant plays nothing.
 * The particle goes through CosmeticParticles, so it also draws on that class's own budget.
 */
package com.obtevan.demoniclegends.performance;

import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class BlastEffects {
	private static final WeakHashMap<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();

	public static void play(ServerLevel level, Vec3 position) {
		if (BUDGETS.computeIfAbsent(level, ignored -> new BurstBudget(4, 1, 1))
				.grant(level.m_46467_(),
						BurstBudget.cell(position.f_82479_, position.f_82480_, position.f_82481_), 1) == 0)
			return;
		// The sound is looked up by id on each call; if the registry has no entry, only the
		// particle is sent.
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(
				new ResourceLocation("minecraft", "entity.generic.explode"));
		if (sound != null)
			level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_, sound, SoundSource.BLOCKS,
					3, .85f);
		CosmeticParticles.send(level, ParticleTypes.f_123813_, position.f_82479_, position.f_82480_,
				position.f_82481_, 1, 0, 0, 0, 0);
	}

	private BlastEffects() {
	}
}
