/*
 * Shared flag for faction titles; reset turns them back on.
 */
package com.obtevan.demoniclegends.update19850;

public final class TitleView110 {

    public static boolean enabled = true;

    private TitleView110() {
    }

    public static void reset() {
        enabled = true;
    }
}
