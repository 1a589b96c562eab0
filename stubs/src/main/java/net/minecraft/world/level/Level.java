// Stand-in for Minecraft: net.minecraft.world.level.Level (a plain shell; members are added from the project's callers).
package net.minecraft.world.level;

public abstract class Level implements LevelAccessor {
    public enum ExplosionInteraction {
    }
}
