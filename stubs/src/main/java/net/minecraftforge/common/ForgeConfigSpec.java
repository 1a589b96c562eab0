// Stand-in for Minecraft Forge: net.minecraftforge.common.ForgeConfigSpec (a config's entries by path; no file is read, so each
// value holds its default until set).
package net.minecraftforge.common;

import java.util.*;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Entries live only in memory and no file is read, so each value stays at its default until set is
 * called; in Forge the values come from a loaded config file.
 */
public class ForgeConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<List<String>, ConfigValue<?>> values) { this.values = Collections.unmodifiableMap(values); }

    public Map<List<String>, ConfigValue<?>> getValues() { return values; }
    /**
     * Always true here, while Forge counts the spec as loaded only once a config file has been
     * attached to it.
     */
    public boolean isLoaded() { return true; }
    /** Sets every value back to its default. */
    public void afterReload() { values.values().forEach(ConfigValue::reset); }

    public static class Builder {
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();

        public Builder() {}

        public Builder comment(String comment) { this.comment.add(comment); return this; }
        public Builder comment(String... comment) { this.comment.addAll(Arrays.asList(comment)); return this; }
        /**
         * This and worldRestart are ignored here, while Forge records the translation key and the
         * world-restart flag for the next value.
         */
        public Builder translation(String translationKey) { return this; }
        public Builder worldRestart() { return this; }
        /**
         * Any pending comment is dropped here, while Forge keeps it as the comment of the pushed
         * section.
         */
        public Builder push(String path) { currentPath.addAll(Arrays.asList(path.split("\\."))); comment.clear(); return this; }
        public Builder push(List<String> path) { currentPath.addAll(path); comment.clear(); return this; }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            value.path = List.copyOf(full);
            value.comment = String.join("\n", comment);
            comment.clear();
            if (values.putIfAbsent(value.path, value) != null) throw new IllegalArgumentException("Config value " + full + " defined twice");
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) { return add(path, new ConfigValue<>(() -> defaultValue, v -> v != null)); }
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) { return add(path, new ConfigValue<>(() -> defaultValue, validator)); }
        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) { return add(path, new ConfigValue<>(defaultSupplier, validator)); }
        public BooleanValue define(String path, boolean defaultValue) { return add(path, new BooleanValue(defaultValue)); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) { return add(path, new EnumValue<>(defaultValue)); }
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(() -> defaultValue, v -> v instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }
        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(path, new IntValue(checkRange(path, defaultValue, min, max), min, max)); }
        public LongValue defineInRange(String path, long defaultValue, long min, long max) { return add(path, new LongValue(checkRange(path, defaultValue, min, max), min, max)); }
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return add(path, new DoubleValue(checkRange(path, defaultValue, min, max), min, max)); }

        private static <N extends Comparable<N>> N checkRange(String path, N value, N min, N max) {
            if (min.compareTo(max) > 0) throw new IllegalArgumentException("Range min must be less then max for " + path);
            if (value.compareTo(min) < 0 || value.compareTo(max) > 0) throw new IllegalArgumentException("Default of " + path + " is out of its range");
            return value;
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Config spec built while pushed into " + currentPath + " (a push without pop)");
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        List<String> path = List.of();
        String comment = "";
        private T value;
        private boolean set;

        ConfigValue(Supplier<T> defaultSupplier, Predicate<Object> validator) { this.defaultSupplier = defaultSupplier; this.validator = validator; }

        public List<String> getPath() { return path; }
        public String getComment() { return comment; }
        /**
         * Gives the default until set here, while Forge's get fails when no config has been loaded
         * yet.
         */
        @Override public T get() { return set ? value : defaultSupplier.get(); }
        public T getDefault() { return defaultSupplier.get(); }
        public void set(T value) {
            // Rejects a value its validator fails, while Forge's set stores it without validating
            // and writes it into the loaded config.
            if (!validator.test(value)) throw new IllegalArgumentException("Invalid value " + value + " for config " + String.join(".", path));
            this.value = value; set = true;
        }
        /**
         * Writes nothing here, while Forge saves the config file.
         */
        public void save() {}
        public void clearCache() {}
        void reset() { value = null; set = false; }
        @Override public String toString() { return String.join(".", path) + "=" + get(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(() -> defaultValue, v -> v instanceof Boolean); }
    }
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) { super(() -> defaultValue, v -> v instanceof Integer i && i >= min && i <= max); }
    }
    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, long min, long max) { super(() -> defaultValue, v -> v instanceof Long l && l >= min && l <= max); }
    }
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) { super(() -> defaultValue, v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max); }
    }
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) { super(() -> defaultValue, v -> v != null && defaultValue.getDeclaringClass().isInstance(v)); }
    }
}
