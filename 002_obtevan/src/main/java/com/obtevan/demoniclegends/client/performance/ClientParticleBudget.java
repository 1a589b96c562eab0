/*
 * Decides whether a client particle may spawn. Types from three mod namespaces and a few vanilla
 * burst types are rationed by a per-level BurstBudget keyed by game time and position cell, while
 * all other types always pass. Both the decision for each particle type and the budget for each
 * level are cached until clear.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.demoniclegends.performance.BurstBudget;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Caps bursts of mod particles and a few vanilla burst types per level and cell. */
public final class ClientParticleBudget {

	/**
	 * Weak keys let an unloaded level's budget be dropped along with the level.
	 */
	private static final WeakHashMap<ClientLevel, BurstBudget> BUDGETS = new WeakHashMap<>();
	private static final Map<ParticleType<?>, Boolean> MANAGED = new IdentityHashMap<>();
	private static final Set<String> VANILLA_BURSTS = Set.of("cloud", "smoke", "large_smoke", "poof",
			"explosion", "explosion_emitter");

	public static boolean allow(ClientLevel level, ParticleOptions particle, double x, double y, double z) {
		if (level == null) return true;
		// The decision is cached per type, so the registry lookup runs once per type; an
		// unregistered type is never limited.
		boolean appliesLimit = MANAGED.computeIfAbsent(particle.m_6012_(), type -> {
			ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
			return id != null && (Set.of("minepiece", "demoniclegends", "neronaimu").contains(id.m_135827_())
					|| id.m_135827_().equals("minecraft") && VANILLA_BURSTS.contains(id.m_135815_()));
		});
		// Each spawn asks for one unit in its cell at the current game time and is allowed only if
		// a unit is granted.
		return !appliesLimit || BUDGETS.computeIfAbsent(level, ignored -> new BurstBudget(192, 64, 1))
				.grant(level.m_46467_(), BurstBudget.cell(x, y, z), 1) > 0;
	}

	public static void clear() {
		BUDGETS.clear();
		MANAGED.clear();
	}

	private ClientParticleBudget() {}
}
