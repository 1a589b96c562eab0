// Stand-in for Minecraft Forge: net.minecraftforge.common.loot.IGlobalLootModifier (a plain shell; members are added from the project's callers).
package net.minecraftforge.common.loot;

public interface IGlobalLootModifier {
}
