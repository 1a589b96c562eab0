// Stand-in for Minecraft: net.minecraft.world.level.biome.Climate (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.biome;

public class Climate {
    public static class TargetPoint {
    }
}
