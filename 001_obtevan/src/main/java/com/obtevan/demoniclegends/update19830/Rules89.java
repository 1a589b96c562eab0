/*
 * Registers six world gamerules in the player category through reflection and offers clamped
 * readers for three of them. Each key is created when the class initialises. bool and integer pass
 * a value class, the name of its one-argument factory and a default into register, which builds
 * the rule type and registers it under the given name. The readers stop out-of-range stored values
 * from reaching callers.
 */
package com.obtevan.demoniclegends.update19830;

import java.lang.reflect.Method;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/** New Era world rules, registered as player-category gamerules. */
@Mod.EventBusSubscriber(modid="demoniclegends", bus=Mod.EventBusSubscriber.Bus.MOD)
public final class Rules89 {
    private Rules89(){}

    /**
     * Default true. As with every key here, it is built when the class is first initialised, and a
     * reflection failure then surfaces as an IllegalStateException naming the rule.
     */
    public static final GameRules.Key<GameRules.BooleanValue> MINE_HANDS = bool("newEraMinePieceHakiHands", true);
    public static final GameRules.Key<GameRules.BooleanValue> ERA_HANDS = bool("newEraHakiHands", true);
    /**
     * Stored as a percentage: the default 100 reads back from multiplier as 1.0.
     */
    public static final GameRules.Key<GameRules.IntegerValue> MULTIPLIER = integer("newEraBountyMultiplierPercent", 100);
    public static final GameRules.Key<GameRules.IntegerValue> STYLE = integer("newEraConquerorStyle", 0);
    public static final GameRules.Key<GameRules.IntegerValue> FORM = integer("newEraConquerorForm", -1);
    /**
     * The default equals the first COLORS entry in WorldMenu89 and the initial colour in View89.
     */
    public static final GameRules.Key<GameRules.IntegerValue> COLOR = integer("newEraHakiColor", 0xFF1830);

    /**
     * Looks up the value class's static factory taking one arg-typed parameter, and a private
     * static GameRules method taking a name, category and type. Both need setAccessible. The
     * factory's result is passed as the type, with PLAYER as category, and any
     * ReflectiveOperationException is rethrown carrying the rule name.
     */
    private static <T extends GameRules.Value<T>> GameRules.Key<T> register(String name, Class<?> cls, String factory, Class<?> arg, Object value) {
        try {
            Method valueFactory = cls.getDeclaredMethod(factory, arg); valueFactory.setAccessible(true);
            Method rule = GameRules.class.getDeclaredMethod("m_46189_", String.class, GameRules.Category.class, GameRules.Type.class);
            rule.setAccessible(true);
            return (GameRules.Key<T>)rule.invoke(null, name, GameRules.Category.PLAYER, valueFactory.invoke(null, value));
        } catch (ReflectiveOperationException e) { throw new IllegalStateException("New Era world rule: " + name, e); }
    }
    private static GameRules.Key<GameRules.BooleanValue> bool(String name, boolean value){
        return register(name, GameRules.BooleanValue.class, "m_46250_", boolean.class, value);
    }
    private static GameRules.Key<GameRules.IntegerValue> integer(String name, int value){
        return register(name, GameRules.IntegerValue.class, "m_46312_", int.class, value);
    }
    /**
     * Clamps the stored percentage to 0..10000 before dividing, so 250 gives 2.5, -40 gives 0.0
     * and 20000 gives 100.0.
     */
    public static double multiplier(net.minecraft.world.level.LevelAccessor level){
        return Math.max(0, Math.min(10000, level.m_6106_().m_5470_().m_46215_(MULTIPLIER))) / 100.0;
    }
    public static int style(net.minecraft.world.level.LevelAccessor level){
        // floorMod keeps the result in 0..3 even for negatives: 5 gives 1 and -1 gives 3, matching
        // the four STYLES names in WorldMenu89.
        return Math.floorMod(level.m_6106_().m_5470_().m_46215_(STYLE), 4);
    }
    public static int color(net.minecraft.world.level.LevelAccessor level){
        // Keeps only the low 24 bits as an RGB value, so a stored -1 reads as 0xFFFFFF.
        return level.m_6106_().m_5470_().m_46215_(COLOR) & 0xFFFFFF;
    }
    /**
     * Runs on common setup and throws if MULTIPLIER is null by then.
     */
    @SubscribeEvent public static void setup(FMLCommonSetupEvent e){
        if (MULTIPLIER == null) throw new IllegalStateException("Rules unavailable");
    }
}
