// Stand-in for Minecraft: net.minecraft.gametest.framework.GameTestGenerator (a plain shell; members are added from the project's callers).
package net.minecraft.gametest.framework;

public @interface GameTestGenerator {
}
