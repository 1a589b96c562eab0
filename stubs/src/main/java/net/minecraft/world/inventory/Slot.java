// Stand-in for Minecraft: net.minecraft.world.inventory.Slot (a plain shell; members are added from the project's callers).
package net.minecraft.world.inventory;

public class Slot {
}
