// Stand-in for Minecraft: net.minecraft.world.item.TridentItem (a plain shell; members are added from the project's callers).
package net.minecraft.world.item;

public class TridentItem extends Item {
}
