/*
 * Fixed stat table for the seven crew members: health and damage feed the attribute builders,
 * strength sets the effect amplifier, width and height size both the registered type and the live
 * box, and the two colours tint each spawn egg.
 */
package com.obtevan.demoniclegends.elbaph;

public enum ElbaphCrewProfile {

	ROBIN("robin", 140.0D, 8.0D, 4, 0.6F, 1.8F, 1.0F, 0x9370AD, 0xF1EFDE),
	NAMI("nami", 120.0D, 6.0D, 3, 0.6F, 1.8F, 1.0F, 0xEDAF38, 0xD77E2D),
	JINBE("jinbe", 275.0D, 5.0D, 20, 1.35F, 3.5F, 1.4F, 0x64A1B6, 0xE59637),
	BROOK("brook", 180.0D, 4.0D, 4, 0.6F, 3.15F, 1.0F, 0xE5E1CA, 0x28263D),
	FRANKY("franky", 250.0D, 15.0D, 10, 1.35F, 3.05F, 1.33F, 0x78B5D1, 0xC75253),
	CHOPPER("chopper", 100.0D, 5.0D, 2, 0.45F, 0.72F, 1.0F, 0xC39250, 0x94394C),
	USOPP("usopp", 120.0D, 6.0D, 3, 0.6F, 1.8F, 1.0F, 0x95673C, 0xA64060);

	public final String id;

	public final double health;

	public final double damage;

	/**
	 * Used as the f_19600_ amplifier by ElbaphCrewStatus.tick; ROBIN, NAMI, CHOPPER and USOPP also
	 * store it plus one as strength_mob.
	 */
	public final int strength;

	public final float width;

	public final float height;

	public final float renderScale;

	public final int eggPrimary;

	public final int eggSecondary;

	private ElbaphCrewProfile(String id, double health, double damage, int strength, float width, float height,
			float renderScale, int eggPrimary, int eggSecondary) {

		this.id = id;

		this.health = health;

		this.damage = damage;

		this.strength = strength;

		this.width = width;

		this.height = height;

		this.renderScale = renderScale;

		this.eggPrimary = eggPrimary;

		this.eggSecondary = eggSecondary;
	}
}
