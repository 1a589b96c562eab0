// Stand-in for Minecraft: net.minecraft.world.inventory.ClickType (a plain shell; members are added from the project's callers).
package net.minecraft.world.inventory;

public enum ClickType {
}
