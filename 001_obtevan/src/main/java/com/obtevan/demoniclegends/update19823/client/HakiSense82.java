/*
 * Holds only a private constructor, so it cannot be instantiated.
 */
package com.obtevan.demoniclegends.update19823.client;

public final class HakiSense82 {
    private HakiSense82() {}
}
