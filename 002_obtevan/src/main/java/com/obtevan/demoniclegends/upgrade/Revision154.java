/*
 * Runs the one-time setup of bullets and the haki burst network; later calls return at once
 * because of the initialized flag.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.bullet.BulletRegistry;

public final class Revision154 {
    private static boolean initialized;

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        BulletRegistry.initialize();
        HakiBurstNetwork.register();
    }

    private Revision154() {}
}
