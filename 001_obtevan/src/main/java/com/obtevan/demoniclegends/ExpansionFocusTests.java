/*
 * Builds a game-test list at runtime by picking @GameTest methods from a fixed set of test
 * classes, filtered by the comma-separated system property expansion.testMethods. A method matches
 * by its bare name or by SimpleClassName.methodName. Each match becomes a TestFunction that calls
 * the static method reflectively with the helper. Classes from the com.obtevan.neronaimu package
 * run in the imu_arena structure, and all others run in arena.
 */
package com.obtevan.demoniclegends;

import com.obtevan.neronaimu.ImuGameTests;
import com.obtevan.neronaimu.PerformanceGameTests;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("demoniclegends_expansion_focus")
public final class ExpansionFocusTests {
    /**
     * Methods are invoked with a null receiver, so they must be static. A RuntimeException or
     * Error thrown by the test is rethrown as itself; checked causes and reflection failures are
     * wrapped in RuntimeException.
     */
    private static void invoke(Method method, GameTestHelper helper) {
        try { method.invoke(null, helper); }
        catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error er) throw er;
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    @GameTestGenerator
    public static Collection<TestFunction> selected() {
        // With the property unset or empty, splitting "" yields one empty entry, which selects
        // every ExpansionGameTests method. A leading comma in the property has the same effect.
        Set<String> selected = new HashSet<>(Arrays.asList(System.getProperty("expansion.testMethods", "").split(",")));
        List<TestFunction> tests = new ArrayList<>();
        for (Class<?> owner : new Class<?>[]{FruitUpdateGameTests.class,ExpansionGameTests.class,RagnirGameTests.class,LegendsGameTests.class,MergedModGameTests.class,MergeUpdateGameTests.class,GiantConversionTests.class,PentagramShotgunTests.class,LegendsPerformanceTests.class,ImuGameTests.class,PerformanceGameTests.class}) {
            for (Method method : owner.getMethods()) {
                if (method.isAnnotationPresent(GameTest.class)
                        && (selected.contains(method.getName()) || selected.contains(owner.getSimpleName()+"."+method.getName())
                        || owner==ExpansionGameTests.class && selected.contains(""))) {
                    GameTest gameTest = method.getAnnotation(GameTest.class);
                    // Each test gets its own batch named selected_ plus the method name, and a
                    // lowercased test name under the demoniclegends_expansion_focus prefix. Its
                    // tick limit comes from m_177042_ of its annotation, with 0 setup ticks.
                    tests.add(new TestFunction("selected_" + method.getName(),
                            "demoniclegends_expansion_focus." + owner.getSimpleName().toLowerCase(Locale.ROOT) + "_" + method.getName().toLowerCase(Locale.ROOT),
                            owner.getName().startsWith("com.obtevan.neronaimu") ? "demoniclegends_expansion_focus:imu_arena" : "demoniclegends_expansion_focus:arena",
                            gameTest.m_177042_(), 0L, true, h -> invoke(method, h)));
                }
            }
        }
        return tests;
    }
}
