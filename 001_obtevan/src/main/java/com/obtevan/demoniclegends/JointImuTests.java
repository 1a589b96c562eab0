/*
 * Generates game tests at runtime from a JSON resource, each one calling a static method of a
 * separately loaded Imu test class through reflection. The list is read only when the system
 * property legends.requireImuTest is true; otherwise no tests are contributed. Each JSON row
 * supplies a method name, a batch and a timeout, and every generated test runs in the same
 * demoniclegends:imu_arena structure.
 */
package com.obtevan.demoniclegends;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.gametest.framework.GameTestGenerator;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("demoniclegends")
public final class JointImuTests {
    @GameTestGenerator
    public static Collection<TestFunction> installedImuRegressionSuite() {
        // Boolean.getBoolean reads a system property, so while it is unset or not "true" neither
        // the resource nor the Imu class is touched.
        if (!Boolean.getBoolean("legends.requireImuTest")) return List.of();
        List<TestFunction> result = new ArrayList<>();
        try (Reader input = new InputStreamReader(Objects.requireNonNull(
                JointImuTests.class.getResourceAsStream("/assets/demoniclegends/joint_imu_tests.json")),
                StandardCharsets.UTF_8)) {
            // The class is loaded by name, so this file has no compile-time link to it; if it is
            // absent, ClassNotFoundException reaches the catch below and generation fails.
            Class<?> tests = Class.forName("com.obtevan.neronaimu.ImuGameTests");
            for (JsonElement item : JsonParser.parseReader(input).getAsJsonArray()) {
                JsonObject row = item.getAsJsonObject();
                String name = row.get("method").getAsString();
                // The method must be public and take a single GameTestHelper, and it must be
                // static because it is invoked with a null receiver; otherwise
                // NoSuchMethodException is thrown.
                Method method = tests.getMethod(name, GameTestHelper.class);
                // Example: a row with method "Spin" and batch "a" gives batch joint_imu_a and test
                // name demoniclegends.joint_imu.spin, with 0 setup ticks and the test marked
                // required.
                result.add(new TestFunction(
                        "joint_imu_" + row.get("batch").getAsString(),
                        "demoniclegends.joint_imu." + name.toLowerCase(Locale.ROOT),
                        "demoniclegends:imu_arena", row.get("timeoutTicks").getAsInt(), 0L, true,
                        helper -> {
                            try { method.invoke(null, helper); }
                            catch (InvocationTargetException ex) {
                                // Unwraps the reflective wrapper so the framework reports the
                                // test's own failure; unchecked throwables are rethrown unchanged
                                // and checked ones are wrapped.
                                Throwable cause = ex.getCause();
                                if (cause instanceof RuntimeException error) throw error;
                                if (cause instanceof Error error) throw error;
                                throw new RuntimeException(cause);
                            } catch (ReflectiveOperationException ex) {
                                throw new RuntimeException(ex);
                            }
                        }));
            }
            return result;
        } catch (IOException | ReflectiveOperationException ex) {
            // Any read or reflection failure aborts generation as a whole, so no test is skipped
            // silently.
            throw new IllegalStateException("Cannot run the integrated Imu regression checks", ex);
        }
    }
}
