/*
 * Fixed per-member stats for the Elbaph crew entities. ElbaphCrewStatus raises health by 1.25 for
 * every member except JINBE, uses strength as the Strength effect amplifier, and multiplies width
 * and height by the SIZE attribute.
 */
package com.obtevan.demoniclegends.elbaph;

public enum ElbaphCrewProfile {
    ROBIN("robin", 140, 8, 4, 0.6F, 1.8F, 1.0F, 0x9370AD, 0xF1EFDE),
    NAMI("nami", 120, 6, 3, 0.6F, 1.8F, 1.0F, 0xEDAF38, 0xD77E2D),
    JINBE("jinbe", 275, 5, 20, 1.35F, 3.5F, 1.4F, 0x64A1B6, 0xE59637),
    BROOK("brook", 180, 4, 4, 0.6F, 3.15F, 1.0F, 0xE5E1CA, 0x28263D),
    FRANKY("franky", 250, 15, 10, 1.35F, 3.05F, 1.33F, 0x78B5D1, 0xC75253),
    CHOPPER("chopper", 100, 5, 2, 0.675F, 1.08F, 1.0F, 0xC39250, 0x94394C),
    USOPP("usopp", 120, 6, 3, 0.6F, 1.8F, 1.0F, 0x95673C, 0xA64060);

    public final String id;
    public final double health;
    public final double damage;
    /**
     * Amplifier level, not a damage amount; four members also store it plus one as strength_mob.
     */
    public final int strength;
    public final float width;
    public final float height;
    public final float renderScale;
    /**
     * Spawn egg colours as 0xRRGGBB values.
     */
    public final int eggPrimary;
    public final int eggSecondary;

    ElbaphCrewProfile(String id, double health, double damage, int strength, float width, float height,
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
