// Stand-in for Minecraft: net.minecraft.gametest.framework.GameTestRegistry (test functions collected from @GameTest and @GameTestGenerator methods).
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class GameTestRegistry {
    private static final List<TestFunction> TEST_FUNCTIONS = new ArrayList<>();
    public static synchronized void m_177501_(Class<?> holder) {
        for (Method m : holder.getDeclaredMethods()) {
            GameTest t = m.getAnnotation(GameTest.class);
            if (t != null) {
                String name = holder.getSimpleName().toLowerCase(Locale.ROOT) + "." + m.getName().toLowerCase(Locale.ROOT);
                TEST_FUNCTIONS.add(new TestFunction(t.m_177046_(), name, t.m_177043_().isEmpty() ? name : t.m_177043_(), t.m_177042_(), t.m_177047_(), t.m_177045_(), helper -> invoke(m, helper)));
            }
            // Instance generator methods are skipped here; the game creates an instance of the
            // declaring class to call them.
            if (m.isAnnotationPresent(GameTestGenerator.class) && Modifier.isStatic(m.getModifiers())) {
                try { for (Object o : (Collection<?>) m.invoke(null)) if (o instanceof TestFunction f) TEST_FUNCTIONS.add(f); }
                catch (ReflectiveOperationException e) { throw new RuntimeException("Test generator " + m + " failed", e); }
            }
        }
    }
    private static void invoke(Method m, GameTestHelper helper) {
        try { m.setAccessible(true); m.invoke(Modifier.isStatic(m.getModifiers()) ? null : m.getDeclaringClass().getDeclaredConstructor().newInstance(), helper); }
        catch (InvocationTargetException e) { if (e.getCause() instanceof RuntimeException r) throw r; if (e.getCause() instanceof Error r) throw r; throw new RuntimeException(e.getCause()); }
        catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }
    public static synchronized Collection<TestFunction> m_127658_() { return new ArrayList<>(TEST_FUNCTIONS); }
}
