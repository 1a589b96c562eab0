// Stand-in for Minecraft: net.minecraft.world.inventory.MenuType (a plain shell; members are added from the project's callers).
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
