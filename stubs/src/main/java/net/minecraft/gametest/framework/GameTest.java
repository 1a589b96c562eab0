// Stand-in for Minecraft: net.minecraft.gametest.framework.GameTest (a plain shell; members are added from the project's callers).
package net.minecraft.gametest.framework;

public @interface GameTest {
}
