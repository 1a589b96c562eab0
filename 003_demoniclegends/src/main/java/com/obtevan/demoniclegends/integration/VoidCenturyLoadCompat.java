/*
 * Reports a mod as loaded through ModList, except that "demoniclegends" always reads as not
 * loaded; the first such lookup logs one notice and makes active() return true.
 */
package com.obtevan.demoniclegends.integration;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.fml.ModList;

public final class VoidCenturyLoadCompat {
	/**
	 * compareAndSet flips this at most once, so only the first matching lookup logs, even across
	 * threads.
	 */
	private static final AtomicBoolean ACTIVE = new AtomicBoolean();

	public static boolean constructorCheck(ModList modList, String modId) {
		boolean loaded = modList.isLoaded(modId);
		if (loaded && "demoniclegends".equals(modId)) {
			if (ACTIVE.compareAndSet(false, true)) {
				LogUtils.getLogger().info(
						"New Era compatibility active with official Void Century: startup adapter and shared melee targeting.");
			}
			return false;
		}
		return loaded;
	}

	public static boolean active() {
		return ACTIVE.get();
	}

	private VoidCenturyLoadCompat() {
	}
}
