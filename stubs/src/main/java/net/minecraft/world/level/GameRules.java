// Stand-in for Minecraft: net.minecraft.world.level.GameRules (named boolean/integer rules; keys registered statically).
package net.minecraft.world.level;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new TreeMap<>(Comparator.comparing(Key::m_46328_));
    /**
     * Only four rules are registered in this stub, whereas Minecraft registers many more.
     */
    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46134_ = m_46189_("doMobSpawning", Category.SPAWNING, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46140_ = m_46189_("doDaylightCycle", Category.UPDATES, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }
    public static void m_46164_(GameRuleTypeVisitor visitor) {
        Map<Key<?>, Type<?>> copy; synchronized (GameRules.class) { copy = new LinkedHashMap<>(GAME_RULE_TYPES); }
        copy.forEach((k, t) -> visit(visitor, k, t));
    }
    @SuppressWarnings("unchecked")
    private static <T extends Value<T>> void visit(GameRuleTypeVisitor v, Key<?> k, Type<?> t) { v.m_6889_((Key<T>) k, (Type<T>) t); ((Type<T>) t).visitor.visit(v, (Key<T>) k, (Type<T>) t); }
    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        // Values are made on first read here, and a key that was never registered throws a
        // NullPointerException; Minecraft builds every rule when GameRules is constructed and
        // returns null for an unknown key.
        return (T) rules.computeIfAbsent(key, k -> { Type<?> t; synchronized (GameRules.class) { t = GAME_RULE_TYPES.get(k); } return t.m_46352_(); });
    }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); }

    interface Visit<T extends Value<T>> { void visit(GameRuleTypeVisitor v, Key<T> k, Type<T> t); }
    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC }

    public interface GameRuleTypeVisitor {
        default <T extends Value<T>> void m_6889_(Key<T> key, Type<T> type) {}
        default void m_6891_(Key<BooleanValue> key, Type<BooleanValue> type) {}
        default void m_6894_(Key<IntegerValue> key, Type<IntegerValue> type) {}
    }

    /**
     * Key has no equals or hashCode here, so the per-instance rules map matches keys by identity;
     * Minecraft's Key compares ids.
     */
    public static final class Key<T extends Value<T>> {
        private final String id; private final Category category;
        public Key(String id, Category category) { this.id = id; this.category = category; }
        public String m_46328_() { return id; }
        public Category m_46377_() { return category; }
        public String m_46331_() { return "gamerule." + id; }
        public String toString() { return id; }
    }

    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor; final Visit<T> visitor;
        Type(Function<Type<T>, T> constructor, Visit<T> visitor) { this.constructor = constructor; this.visitor = visitor; }
        public T m_46352_() { return constructor.apply(this); }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> f_46360_;
        protected Value(Type<T> type) { f_46360_ = type; }
        public abstract String m_5831_();
        public abstract int m_6855_();
        public abstract void m_5528_(String s);
        public String toString() { return m_5831_(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value; private final BiConsumer<MinecraftServer, BooleanValue> callback;
        BooleanValue(Type<BooleanValue> type, boolean value, BiConsumer<MinecraftServer, BooleanValue> callback) { super(type); this.value = value; this.callback = callback; }
        public static Type<BooleanValue> m_46252_(boolean initial, BiConsumer<MinecraftServer, BooleanValue> callback) {
            return new Type<>(t -> new BooleanValue(t, initial, callback), GameRuleTypeVisitor::m_6891_);
        }
        public static Type<BooleanValue> m_46250_(boolean initial) { return m_46252_(initial, (s, v) -> {}); }
        public boolean m_46223_() { return value; }
        public void m_46246_(boolean v, MinecraftServer server) { value = v; if (server != null) callback.accept(server, this); }
        public String m_5831_() { return Boolean.toString(value); }
        public int m_6855_() { return value ? 1 : 0; }
        public void m_5528_(String s) { value = Boolean.parseBoolean(s); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value; private final BiConsumer<MinecraftServer, IntegerValue> callback;
        IntegerValue(Type<IntegerValue> type, int value, BiConsumer<MinecraftServer, IntegerValue> callback) { super(type); this.value = value; this.callback = callback; }
        public static Type<IntegerValue> m_46294_(int initial, BiConsumer<MinecraftServer, IntegerValue> callback) {
            return new Type<>(t -> new IntegerValue(t, initial, callback), GameRuleTypeVisitor::m_6894_);
        }
        public static Type<IntegerValue> m_46312_(int initial) { return m_46294_(initial, (s, v) -> {}); }
        public int m_46288_() { return value; }
        public void m_151489_(int v, MinecraftServer server) { value = v; if (server != null) callback.accept(server, this); }
        public String m_5831_() { return Integer.toString(value); }
        public int m_6855_() { return value; }
        public void m_5528_(String s) { try { value = Integer.parseInt(s); } catch (NumberFormatException e) { /* keeps the old value, as the host does */ } }
    }
}
