package com.obtevan.demoniclegends.update19546;

/** Decides whether another devil fruit may be eaten; below two eaten fruits only together with Yami Yami. */
public final class DualFruitRule19546 {
	public static final String YAMI = "minepiece:item_devil_fruit_yami_yami";

	public static boolean allowed(int consumed, String first, String second) {
		// With no fruit eaten, only Yami Yami as the second passes. With one eaten, the first must
		// be Yami Yami. With two or more, anything passes.
		if (consumed == 0) {
			return YAMI.equals(second);
		}

		return consumed >= 2 || consumed == 1 && YAMI.equals(first);
	}

	private DualFruitRule19546() {
	}
}
