/*
 * Builds the Forge config spec for Fenrir balance in a static initializer. It holds a "fenrir"
 * section with the scalar settings and a nested "energyCosts" section with one cost entry per
 * FenrirMove, and cost reads the current value for a move.
 */
package com.obtevan.demoniclegends.fenrir;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

public final class FenrirConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue NPC_ENERGY, NPC_REGEN, UPKEEP_BEAST, BOSS_CAP, BOSS_FRACTION;
    public static final ForgeConfigSpec.BooleanValue TERRAIN;
    public static final ForgeConfigSpec.IntValue STORMS;
    public static final Map<FenrirMove, ForgeConfigSpec.DoubleValue> COSTS = new EnumMap<>(FenrirMove.class);

    static {
        var b = new ForgeConfigSpec.Builder();
        b.comment("Fenrir balance. Energy is normalized to a 100-point MinePiece bar, except Moon Breaker/Shatter/Devour the Sun (actual energy).").push("fenrir");
        NPC_ENERGY=b.defineInRange("garlingEnergy",400D,50D,1000D); NPC_REGEN=b.defineInRange("garlingEnergyRegenPerSecond",20D,0D,50D); UPKEEP_BEAST=b.defineInRange("beastUpkeepPerSecond",2D,0D,20D);
        BOSS_CAP=b.defineInRange("ultimateBossDamageCap",85D,1D,500D); BOSS_FRACTION=b.defineInRange("ultimateBossMaxHealthFraction",0.25D,0.01D,1D);
        TERRAIN=b.comment("Also requires mobGriefing and New Era's existing destruction setting.").define("terrainDestruction",true); STORMS=b.defineInRange("maximumStormsPerDimension",3,1,8);
        // CHARGE, SHATTER and ULTIMATE get their own key names and a maximum of 1000; every other
        // move uses its lowercased name with a maximum of 100. The default is m.cost in all cases.
        // The two pops close energyCosts and fenrir before build.
        b.push("energyCosts"); for(FenrirMove m:FenrirMove.values()) COSTS.put(m,b.defineInRange(m==FenrirMove.CHARGE?"moonBreakerActualEnergy":m==FenrirMove.SHATTER?"gleipnirActualEnergy":m==FenrirMove.ULTIMATE?"devourSunActualEnergy":m.name().toLowerCase(Locale.ROOT),m.cost,0D,m==FenrirMove.CHARGE||m==FenrirMove.SHATTER||m==FenrirMove.ULTIMATE?1000D:100D)); b.pop(); b.pop(); SPEC=b.build();
    }
    /**
     * COSTS holds an entry for every FenrirMove, since the loop above adds one for each enum
     * value.
     */
    public static double cost(FenrirMove m){return COSTS.get(m).get();} private FenrirConfig(){}
}
