// Stand-in for Minecraft: net.minecraft.world.inventory.ChestMenu (a plain shell; members are added from the project's callers).
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
}
