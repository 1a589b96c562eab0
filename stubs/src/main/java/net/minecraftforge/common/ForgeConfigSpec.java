// Stand-in for Minecraft Forge: net.minecraftforge.common.ForgeConfigSpec (a plain shell; members are added from the project's callers).
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class BooleanValue extends ForgeConfigSpec.ConfigValue<Boolean> {
    }
    public static class Builder {
    }
    public static class ConfigValue<T> {
    }
    public static class DoubleValue extends ForgeConfigSpec.ConfigValue<Double> {
    }
    public static class IntValue extends ForgeConfigSpec.ConfigValue<Integer> {
    }
}
