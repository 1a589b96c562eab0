/*
 * Gum use is active only when worn, and either gum gum is unlocked or technique is 0.0 or 6.0.
 */
package com.obtevan.demoniclegends.gear419530;

public final class GumUsePolicy19530 {
	public static boolean noTechnique(double technique) {
		return technique == 0.0 || technique == 6.0;
	}

	public static boolean active(boolean worn, boolean gumGumUnlocked, double technique) {
		return worn && (gumGumUnlocked || noTechnique(technique));
	}
}
