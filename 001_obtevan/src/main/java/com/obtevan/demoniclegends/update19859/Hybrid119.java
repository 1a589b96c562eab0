/*
 * Lets the Loki/Nidhogg hybrid logic reach other game classes entirely by reflection: classes are
 * looked up by name under ROOT, and methods are found by name and argument shapes, then invoked.
 * Player-side hooks keep a STAGE number in the player's data tag. playerEnter sets it, and
 * created, playerProfile, capture and rememberReturn read it. stopped removes it again.
 * Hybrid-entity hooks use the lokiHybrid119 flag and the START tick, which beforeNpcStart compares
 * through HybridPolicy119.npc, while save and load carry the flag under SAVE.
 */
package com.obtevan.demoniclegends.update19859;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Hybrid119 {
	/**
	 * ROOT is prefixed to every name given to type(), so "upgrade.NidhoggScaling" resolves to a
	 * class under ROOT; the other four strings are keys written into data tags.
	 */
	static final String ROOT = "com.obtevan.demoniclegends.", STAGE = "LokiStage119", RETURN = "LokiReturn119", START = "LokiHybridSince119", SAVE = "LokiHybrid119";
	/**
	 * Per class, maps each method name to every declared method of that class and its
	 * superclasses, stopping at classes whose names start with "java.". Subclass methods come
	 * first in each list, so invoke tries the most derived declaration first.
	 */
	private static final ClassValue<Map<String, List<Method>>> METHODS = new ClassValue<>() {
		@Override protected Map<String, List<Method>> computeValue(Class<?> type) {
			Map<String, List<Method>> methods = new HashMap<>();
			for (Class<?> current = type; current != null && !current.getName().startsWith("java."); current = current.getSuperclass()) {
				for (Method method : current.getDeclaredMethods()) {
					method.setAccessible(true);
					methods.computeIfAbsent(method.getName(), method_ -> new ArrayList<>()).add(method);
				}
			}
			return methods;
		}
	};
	private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();
	private static Class<?> type(String name) {
		// A missing class throws IllegalStateException; computeIfAbsent stores nothing then, so a
		// later call tries the lookup again.
		return CLASSES.computeIfAbsent(name, path -> {
			try {
				return Class.forName(ROOT + path);
			} catch (ClassNotFoundException error) {
				throw new IllegalStateException(path, error);
			}
		});
	}
	/**
	 * A null argument fits any non-primitive parameter; boxed values fit only the five primitive
	 * types listed below, because isInstance is false for primitive parameters.
	 */
	private static boolean match(Class<?> parameter, Object argument) {
		if (argument == null)
			return !parameter.isPrimitive();
		if (parameter.isInstance(argument))
			return true;
		return parameter == boolean.class && argument instanceof Boolean || parameter == int.class && argument instanceof Integer
				|| parameter == long.class && argument instanceof Long || parameter == float.class && argument instanceof Float
				|| parameter == double.class && argument instanceof Double;
	}
	/**
	 * A Class owner means a static call with a null receiver; otherwise the owner's runtime class
	 * is searched. The first method with equal arity whose every argument matches is invoked, and
	 * an exception thrown inside it is rethrown as the cause of an IllegalStateException.
	 */
	static Object invoke(Object owner, String name, Object... arguments) {
		Class<?> type = owner instanceof Class<?> value ? value : owner.getClass();
		for (Method method : METHODS.get(type).getOrDefault(name, List.of())) {
			Class<?>[] parameters = method.getParameterTypes();
			if (parameters.length != arguments.length) continue;
			boolean compatible = true;
			for (int index = 0; index < parameters.length; index++)
				if (!match(parameters[index], arguments[index])) {
					compatible = false;
					break;
				}
			if (!compatible) continue;
			try {
				return method.invoke(owner instanceof Class ? null : owner, arguments);
			} catch (InvocationTargetException error) {
				throw new IllegalStateException("Loki transition: " + name, error.getCause());
			} catch (ReflectiveOperationException error) {
				throw new IllegalStateException(name, error);
			}
		}
		throw new IllegalStateException("Missing Loki transition method " + type.getName() + "." + name);
	}
	/**
	 * Walks up the superclass chain until a field with this name is declared; a Class owner reads
	 * a static field.
	 */
	private static Object field(Object owner, String name) {
		Class<?> type = owner instanceof Class<?> value ? value : owner.getClass();
		while (type != null) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException ignored) {
				type = type.getSuperclass();
			} catch (ReflectiveOperationException error) {
				throw new IllegalStateException(name, error);
			}
		}
		throw new IllegalStateException("Missing Loki field " + name);
	}
	private static Object data(Object entity) { return invoke(entity, "getPersistentData"); }
	private static int integer(Object tag, String key) { return ((Number) invoke(tag, "m_128451_", key)).intValue(); }
	private static boolean bool(Object tag, String key) { return (boolean) invoke(tag, "m_128471_", key); }
	private static long clock(Object entity) { return ((Number) invoke(invoke(entity, "m_9236_"), "m_46467_")).longValue(); }
	private static int kind(Object entity) { return ((Number) invoke(type("FruitAbility"), "kind", entity)).intValue(); }
	/**
	 * A null entity counts as not hybrid rather than failing.
	 */
	private static boolean hybrid(Object entity) { return entity != null && (boolean) invoke(entity, "lokiHybrid119"); }
	@SuppressWarnings("unchecked")
	private static Map<Object, Object> forms() { return (Map<Object, Object>) field(type("PlayerMorphs"), "FORMS"); }
	/**
	 * Only kind 2 players are staged: STAGE becomes 1 with no current form and 2 when the form is
	 * exactly LegendEntity (a subclass does not qualify) and hybrid, after first stopping that
	 * morph. Any other form sets 0.
	 */
	public static void playerEnter(Object player) {
		if (kind(player) != 2) return;
		Object form = forms().get(player);
		Object data = data(player);
		if (form == null) {
			invoke(data, "m_128405_", STAGE, 1);
		} else if (form.getClass().getName().equals(ROOT + "LegendEntity") && hybrid(form)) {
			invoke(type("PlayerMorphs"), "stop", player, false, false);
			invoke(data, "m_128405_", STAGE, 2);
		} else {
			invoke(data, "m_128405_", STAGE, 0);
		}
	}
	public static Object playerProfile(Object player) { return field(type("Profile"), integer(data(player), STAGE) == 1 ? "LOKI" : "NIDHOGG"); }
	/**
	 * In stage 2, reuses the NidhoggOriginalScale already in the player data instead of capturing
	 * a new one.
	 */
	public static float capture(Object player) {
		Object data = data(player);
		return integer(data, STAGE) == 2 ? ((Number) invoke(data, "m_128457_", "NidhoggOriginalScale")).floatValue()
				: ((Number) invoke(type("upgrade.NidhoggScaling"), "capture", player)).floatValue();
	}
	/**
	 * In stage 2 the stored RETURN value wins and canceled is ignored; otherwise canceled is
	 * stored and passed through unchanged.
	 */
	public static boolean rememberReturn(boolean canceled, Object player) {
		Object data = data(player);
		if (integer(data, STAGE) == 2) return bool(data, RETURN);
		invoke(data, "m_128379_", RETURN, canceled);
		return canceled;
	}
	/**
	 * The hybrid flag is true only when STAGE is 1, and only then is START stamped with the
	 * hybrid's clock.
	 */
	public static void created(Object player, Object hybrid) {
		if (kind(player) != 2) return;
		boolean start = integer(data(player), STAGE) == 1;
		invoke(hybrid, "setLokiHybrid119", start);
		if (start) invoke(data(hybrid), "m_128356_", START, clock(hybrid));
	}
	/**
	 * Only normal or death stops clear STAGE and RETURN; other stops leave them for the next call.
	 */
	public static void stopped(Object player, boolean normal, boolean death) {
		if (!normal && !death) return;
		Object data = data(player);
		invoke(data, "m_128473_", STAGE);
		invoke(data, "m_128473_", RETURN);
	}
	/**
	 * Returns 0 without consulting the policy unless normal is set, the level's f_46443_ is false,
	 * the profile is LOKI, avatar and dragon are false and action is 0.
	 */
	public static int beforeNpcStart(Object hybrid, boolean normal) {
		if (!normal || (boolean) field(invoke(hybrid, "m_9236_"), "f_46443_")
				|| !"LOKI".equals(invoke(hybrid, "profile").toString()) || (boolean) invoke(hybrid, "avatar")
				|| (boolean) invoke(hybrid, "dragon") || ((Number) invoke(hybrid, "action")).intValue() != 0) return 0;
		Object data = data(hybrid);
		long time = clock(hybrid);
		// The policy gives 1 when not hybrid, 2 before 80 ticks have passed and 0 after; with
		// START 1000 the result is 2 at tick 1050 and 0 at tick 1080, and a clock earlier than
		// START also gives 2.
		int result = HybridPolicy119.npc(hybrid(hybrid), ((Number) invoke(data, "m_128454_", START)).longValue(), time);
		// Result 1 turns the entity hybrid: its action and MP_CLIP value are cleared and START
		// restarts now, so the next call waits the full 80 ticks.
		if (result == 1) {
			invoke(type("MinePieceBridge"), "clearAction", hybrid);
			invoke(invoke(hybrid, "m_20088_"), "m_135381_", field(hybrid, "MP_CLIP"), "");
			invoke(hybrid, "setLokiHybrid119", true);
			invoke(data, "m_128356_", START, time);
		}
		return result;
	}
	public static void save(Object hybrid, Object data) { invoke(data, "m_128379_", SAVE, hybrid(hybrid)); }
	public static void load(Object hybrid, Object data) {
		// START is restamped to the current clock, not restored, so after loading the 80-tick wait
		// starts over.
		boolean active = bool(data, SAVE) && "LOKI".equals(invoke(hybrid, "profile").toString()) && !(boolean) invoke(hybrid, "dragon");
		invoke(hybrid, "setLokiHybrid119", active);
		if (active) invoke(data(hybrid), "m_128356_", START, clock(hybrid));
	}
	private Hybrid119() {}
}
