// Stand-in for Minecraft: net.minecraft.world.level.GameRules (a plain shell; members are added from the project's callers).
package net.minecraft.world.level;

public class GameRules {
    public static class BooleanValue extends GameRules.Value<GameRules.BooleanValue> {
    }
    public enum Category {
    }
    public interface GameRuleTypeVisitor {
    }
    public static class IntegerValue extends GameRules.Value<GameRules.IntegerValue> {
    }
    public static final class Key<T extends GameRules.Value<T>> {
    }
    public static class Type<T extends GameRules.Value<T>> {
    }
    public abstract static class Value<T extends GameRules.Value<T>> {
    }
}
