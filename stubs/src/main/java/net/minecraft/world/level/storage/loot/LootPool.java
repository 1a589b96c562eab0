// Stand-in for Minecraft: net.minecraft.world.level.storage.loot.LootPool (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.storage.loot;

public class LootPool {
    public static class Builder {
    }
}
