/*
 * Holds no members, and its private constructor blocks instances.
 */
package com.obtevan.demoniclegends.client;

public final class ImuFruitControls { private ImuFruitControls() {} }
