/*
 * Creates two game rules by reflection when the class initializes. One is a boolean faction-title
 * rule, default true, that calls Titles110.changed when it changes; the other is an integer
 * crew-arrival interval in seconds, default 180. titles and interval read these from a level's
 * rules, and interval clamps the value and converts it to ticks. The common-setup handler on the
 * mod bus checks that both keys exist.
 */
package com.obtevan.demoniclegends.update19847;

import com.obtevan.demoniclegends.update19850.Titles110;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Rules107 {
    public static final GameRules.Key<GameRules.BooleanValue> TITLES = registerTitles();
    public static final GameRules.Key<GameRules.IntegerValue> INTERVAL = register(
            "newEraCrewArrivalIntervalSeconds",
            GameRules.IntegerValue.class,
            "m_46312_",
            int.class,
            180,
            GameRules.Category.SPAWNING);

    /**
     * Looks up the value class's static factory by the given name and parameter type and builds a
     * rule type from the initial value. It then passes the name, category and that type to the
     * GameRules key factory; any reflection failure becomes an IllegalStateException, which fails
     * class initialization.
     */
    @SuppressWarnings("unchecked")
    private static <T extends GameRules.Value<T>> GameRules.Key<T> register(
            String name,
            Class<?> values,
            String creator,
            Class<?> argument,
            Object initial,
            GameRules.Category category) {
        try {
            Method valueFactory = values.getDeclaredMethod(creator, argument);
            valueFactory.setAccessible(true);
            Method keyFactory = GameRules.class.getDeclaredMethod(
                    "m_46189_",
                    String.class,
                    GameRules.Category.class,
                    GameRules.Type.class);
            keyFactory.setAccessible(true);
            return (GameRules.Key<T>) keyFactory.invoke(
                    null,
                    name,
                    category,
                    valueFactory.invoke(null, initial));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("New Era rule " + name, exception);
        }
    }

    /**
     * Same steps as register, except the boolean factory also takes the change callback, which
     * register has no way to pass.
     */
    @SuppressWarnings("unchecked")
    private static GameRules.Key<GameRules.BooleanValue> registerTitles() {
        try {
            Method booleanFactory = GameRules.BooleanValue.class.getDeclaredMethod(
                    "m_46252_",
                    boolean.class,
                    BiConsumer.class);
            booleanFactory.setAccessible(true);
            BiConsumer<MinecraftServer, GameRules.BooleanValue> callback = Titles110::changed;
            Method keyFactory = GameRules.class.getDeclaredMethod(
                    "m_46189_",
                    String.class,
                    GameRules.Category.class,
                    GameRules.Type.class);
            keyFactory.setAccessible(true);
            return (GameRules.Key<GameRules.BooleanValue>) keyFactory.invoke(
                    null,
                    "newEraFactionTitles",
                    GameRules.Category.PLAYER,
                    booleanFactory.invoke(null, true, callback));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("New Era faction-title rule", exception);
        }
    }

    public static boolean titles(Level level) {
        return level.m_46469_().m_46207_(TITLES);
    }

    public static int interval(Level level) {
        // Example: a rule of 30 clamps to 120 and yields 2400 ticks, while 180 yields 3600; the
        // bounds 2400 and 72000 ticks match the clamp in CrewWindow107.enter, so that clamp leaves
        // these values unchanged.
        int seconds = Math.max(120, Math.min(3600, level.m_46469_().m_46215_(INTERVAL)));
        return seconds * 20;
    }

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Running this handler requires the class to be initialized, so both keys are created no
        // later than common setup; a null key stops loading with an exception.
        if (TITLES == null || INTERVAL == null) {
            throw new IllegalStateException("World rules unavailable");
        }
    }

    private Rules107() {
    }
}
