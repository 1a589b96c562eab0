// Stand-in for Minecraft: net.minecraft.CrashReport (a plain shell; members are added from the project's callers).
package net.minecraft;

public class CrashReport {
}
