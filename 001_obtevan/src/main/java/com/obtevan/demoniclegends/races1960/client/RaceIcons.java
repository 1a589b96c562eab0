/*
 * Draws a small emblem for each race from a few coloured blocks, placed at a centre point and
 * multiplied by a scale.
 */
package com.obtevan.demoniclegends.races1960.client;

import com.obtevan.demoniclegends.races1960.Race;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;

/** Small code-drawn race emblems. */
public final class RaceIcons {
	/**
	 * paint() draws around 0,0 in its own units; the pose calls before it take the centre and
	 * scale, and the last call undoes them.
	 */
	public static void draw(GuiGraphics g, Race race, int centreX, int centreY, int scale) {
		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		pose.m_85837_(centreX, centreY, 0);
		pose.m_85841_(scale, scale, 1);
		paint(g, race);
		pose.m_85849_();
	}

	private static void paint(GuiGraphics g, Race race) {
		// c and m stay 0, so every coordinate below is an offset from the centre.
		int c = 0;
		int m = 0;
		int colour = race.color;
		switch (race) {
			case HUMAN -> {
				g.m_280509_(c - 3, m - 7, c + 3, m - 1, colour);
				g.m_280509_(c - 5, m + 1, c + 5, m + 7, colour);
			}
			case MINK -> {
				g.m_280509_(c - 6, m - 5, c + 6, m + 7, colour);
				g.m_280509_(c - 7, m - 10, c - 3, m - 3, colour);
				g.m_280509_(c + 3, m - 10, c + 7, m - 3, colour);
				g.m_280509_(c - 4, m, c - 2, m + 2, 0xFF26313C);
				g.m_280509_(c + 2, m, c + 4, m + 2, 0xFF26313C);
			}
			case LUNARIAN -> {
				g.m_280509_(c - 3, m - 5, c + 3, m + 7, colour);
				g.m_280509_(c - 5, m, c + 5, m + 5, colour);
				g.m_280509_(c - 1, m - 9, c + 1, m - 5, colour);
				g.m_280509_(c - 1, m + 1, c + 2, m + 6, 0xFFFFD385);
			}
			case SKYPIEAN -> {
				// Four strips per side at x offsets 4, 6, 8 and 10, each one unit shorter at top
				// and bottom: i 0 spans -4 to 5, i 3 spans -1 to 2.
				for (int side : new int[]{-1, 1}) {
					for (int i = 0; i < 4; i++) {
						int x = c + side * (4 + i * 2);
						g.m_280509_(x - 1, m - 4 + i, x + 2, m + 5 - i, 0xFFE4F2F5);
					}
				}
			}
			case THREE_EYE -> {
				g.m_280509_(c - 8, m - 2, c + 8, m + 2, 0xFFF3E9DD);
				g.m_280509_(c - 5, m - 4, c + 5, m + 4, 0xFFF3E9DD);
				g.m_280509_(c - 2, m - 3, c + 2, m + 3, 0xFF852D49);
				g.m_280509_(c, m - 3, c + 2, m, 0xFFFCF5F0);
			}
			case CELESTIAL -> {
				g.m_280509_(c - 8, m, c + 8, m + 5, colour);
				// Three spikes at x -6, 0 and 6; the middle one reaches -5, the outer ones -6.
				for (int i = -1; i <= 1; i++)
					g.m_280509_(c + i * 6 - 2, m - 5 - Math.abs(i), c + i * 6 + 2, m + 1, colour);
				g.m_280509_(c - 8, m + 7, c + 8, m + 9, colour);
			}
			case GIANT -> {
				g.m_280509_(c - 4, m - 9, c + 4, m - 2, colour);
				g.m_280509_(c - 8, m, c + 8, m + 5, colour);
				g.m_280509_(c - 5, m + 5, c - 1, m + 10, colour);
				g.m_280509_(c + 1, m + 5, c + 5, m + 10, colour);
			}
			case FISHMAN -> {
				// Five strips 3 apart, tallest in the middle: i 0 spans -5 to 4, i ±2 spans -3 to
				// 2.
				for (int i = -2; i <= 2; i++) {
					int x = c + i * 3;
					g.m_280509_(x - 1, m - 5 + Math.abs(i), x + 2, m + 4 - Math.abs(i), colour);
				}
				g.m_280509_(c + 8, m - 4, c + 11, m + 5, colour);
			}
			case CYBORG -> {
				g.m_280509_(-6, -7, 6, 7, colour);
				g.m_280509_(-5, -4, 0, -1, 0xFFE94E4E);
				g.m_280509_(2, -4, 5, -1, 0xFF63E4EC);
				g.m_280509_(-3, 3, 3, 5, 0xFF283947);
			}
		}
	}
}
