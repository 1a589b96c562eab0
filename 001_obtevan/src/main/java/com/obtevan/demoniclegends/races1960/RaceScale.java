/*
 * Gives the size factor for an entity: 4 for a giant player, else 1.
 */
package com.obtevan.demoniclegends.races1960;

import net.minecraft.world.entity.Entity;

public final class RaceScale {
	public static float factor(Entity entity) { return RaceState.giant(entity) ? 4F : 1F; }
}
