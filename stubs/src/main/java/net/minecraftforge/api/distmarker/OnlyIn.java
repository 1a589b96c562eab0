// Stand-in for Minecraft Forge: net.minecraftforge.api.distmarker.OnlyIn (a plain shell; members are added from the project's callers).
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
}
