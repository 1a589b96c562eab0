// Stand-in for Minecraft Forge: net.minecraftforge.registries.ObjectHolder (a plain shell; members are added from the project's callers).
package net.minecraftforge.registries;

public @interface ObjectHolder {
}
