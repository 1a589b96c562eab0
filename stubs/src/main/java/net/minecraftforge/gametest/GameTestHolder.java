// Stand-in for Minecraft Forge: net.minecraftforge.gametest.GameTestHolder (a plain shell; members are added from the project's callers).
package net.minecraftforge.gametest;

public @interface GameTestHolder {
}
