// Stand-in for Minecraft: net.minecraft.world.inventory.PlayerEnderChestContainer (a plain shell; members are added from the project's callers).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
}
