/*
 * Computes a centred panel capped at 648 by 390 with an 8-pixel margin, and positions cards in two
 * columns.
 */
package com.obtevan.demoniclegends.races1960.client;

/** Centred screen layout with a two-column card grid. */
public record RaceLayout(int x, int y, int width, int height, int cardWidth, int cardHeight) {
	public static RaceLayout at(int displayWidth, int displayHeight) {
		int width = Math.min(displayWidth - 16, 648);
		int height = Math.min(displayHeight - 16, 390);
		// An 800x480 display gives x 76, y 45, cards 308 by 51.
		return new RaceLayout((displayWidth - width) / 2, (displayHeight - height) / 2, width, height,
				(width - 32) / 2, (height - 133) / 5);
	}

	public int cardX(int index) {
		return x + 12 + (index % 2) * (cardWidth + 8);
	}

	public int cardY(int index) {
		return y + 44 + (index / 2) * (cardHeight + 5);
	}
}
