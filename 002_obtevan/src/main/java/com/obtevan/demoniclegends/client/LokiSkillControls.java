/*
 * Holds no state or behavior, and its private constructor blocks instantiation.
 */
package com.obtevan.demoniclegends.client;

public final class LokiSkillControls {
    private LokiSkillControls() {}
}
