/*
 * Forwards each barrage call for a Joyboy (start, running check, cancel, per-tick update) to the
 * matching BajrangGatling method. The class holds no state and cannot be instantiated.
 */
package com.obtevan.demoniclegends.joyboy;

import com.obtevan.demoniclegends.gear5.BajrangGatling;

// Joyboy's barrage is handled entirely by the Bajrang Gatling.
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

    private JoyboyBarrage() {}
}
