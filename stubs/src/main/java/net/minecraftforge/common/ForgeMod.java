// Stand-in for Minecraft Forge: net.minecraftforge.common.ForgeMod (a plain shell; members are added from the project's callers).
package net.minecraftforge.common;

public class ForgeMod {
}
