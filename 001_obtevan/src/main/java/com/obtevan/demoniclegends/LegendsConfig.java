package com.obtevan.demoniclegends;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The mod's COMMON config; DemonicLegends registers SPEC. Values are read live on each use.
 */
public final class LegendsConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue BLAST_BLOCKS, AUTO_TRANSFORM;
    public static final ForgeConfigSpec.DoubleValue HAMMER_DAMAGE, HAMMER_POWER, BLAST_DAMAGE, BLAST_POWER,
            BLAST_TERRAIN_RADIUS, BLAST_TERRAIN_SCALE, SHOTGUN_DAMAGE, SHOTGUN_CRATER, BEAM_DAMAGE, CONVERSION_RANGE;
    public static final ForgeConfigSpec.IntValue FLAME_BOUNTY;

    static {
        var b = new ForgeConfigSpec.Builder();
        b.push("legends");
        // Terrain damage also needs the level's mobGriefing rule.
        BLAST_BLOCKS = b.define("blastBreaksBlocks", true);
        AUTO_TRANSFORM = b.define("lokiAutoTransform", true);
        // The hammer slam falls off linearly to zero at 32 blocks; a hammer hit doing 40 deals 20 at 16.
        HAMMER_DAMAGE = b.defineInRange("hammerSlamDamage", 40D, 0D, 1000D);
        HAMMER_POWER = b.defineInRange("hammerSlamPower", 6D, 0D, 32D);
        // Player blasts use at most 400 of this, scaled by charge.
        BLAST_DAMAGE = b.defineInRange("nidhoggBlastDamage", 400D, 0D, 2000D);
        BLAST_POWER = b.defineInRange("nidhoggBlastPower", 16D, 0D, 64D);
        BLAST_TERRAIN_RADIUS = b.defineInRange("nidhoggBlastTerrainRadius", 32D, 0D, 64D);
        BLAST_TERRAIN_SCALE = b.defineInRange("nidhoggBlastTerrainResistanceScale", 0.5D, 0.01D, 10D);
        // Linear falloff times 0.30: 50 at 12 blocks gives 7.5.
        SHOTGUN_DAMAGE = b.defineInRange("pentagramShotgunDamage", 50D, 0D, 1000D);
        SHOTGUN_CRATER = b.defineInRange("pentagramShotgunCraterRadius", 12D, 0D, 64D);
        BEAM_DAMAGE = b.defineInRange("thorBeamDamage", 60D, 0D, 1000D);
        CONVERSION_RANGE = b.defineInRange("conversionPentagramRange", 32D, 1D, 128D);
        FLAME_BOUNTY = b.defineInRange("flamingDragonBounty", 100000000, 0, Integer.MAX_VALUE);
        b.pop();
        SPEC = b.build();
    }

    private LegendsConfig() {
    }
}
