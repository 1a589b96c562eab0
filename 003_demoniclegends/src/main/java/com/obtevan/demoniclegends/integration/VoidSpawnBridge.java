/*
 * Exposes a public string constant and static enqueue, convert, server-tick and server-stop entry
 * points; every method body is empty, and convert returns null for any input.
 */
package com.obtevan.demoniclegends.integration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class VoidSpawnBridge {
	public static final String ORIGINAL = "NewEraOriginalVoidType189";

	public static void enqueue(Mob source, EntityType<?> result) {
	}

	public static Mob convert(Mob source, EntityType<?> result) {
		return null;
	}

	public static void tick(TickEvent.ServerTickEvent event) {
	}

	public static void stop(ServerStoppedEvent event) {
	}

	private VoidSpawnBridge() {
	}
}
