/*
 * Forwards each of the four Joyboy barrage calls, begin, running, cancel and tick, unchanged to
 * BajrangGatling, and keeps no state of its own.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.gear5.BajrangGatling;

public final class JoyboyBarrage {
	public static void begin(JoyboyEntity joyboy) {
		BajrangGatling.begin(joyboy);
	}

	public static boolean running(JoyboyEntity joyboy) {
		return BajrangGatling.running(joyboy);
	}

	public static void cancel(JoyboyEntity joyboy) {
		BajrangGatling.cancel(joyboy);
	}

	public static void tick(JoyboyEntity joyboy) {
		BajrangGatling.tick(joyboy);
	}

	private JoyboyBarrage() {
	}
}
