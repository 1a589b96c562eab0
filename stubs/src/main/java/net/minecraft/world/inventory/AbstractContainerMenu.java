// Stand-in for Minecraft: net.minecraft.world.inventory.AbstractContainerMenu (a plain shell; members are added from the project's callers).
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
