// Stand-in for Minecraft: net.minecraft.Util (a plain shell; members are added from the project's callers).
package net.minecraft;

public class Util {
}
