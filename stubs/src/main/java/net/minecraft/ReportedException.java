// Stand-in for Minecraft: net.minecraft.ReportedException (a plain shell; members are added from the project's callers).
package net.minecraft;

public class ReportedException extends RuntimeException {
}
