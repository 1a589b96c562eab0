// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.providers.number.ConstantValue (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.storage.loot.providers.number;

public class ConstantValue {
}
