// Stand-in for Minecraft Forge: net.minecraftforge.api.distmarker.Dist (a plain shell; members are added from the project's callers).
package net.minecraftforge.api.distmarker;

public enum Dist {
}
