// Stand-in for Minecraft: net.minecraft.world.entity.player.Inventory (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.player;

public class Inventory {
}
