// Stand-in for Minecraft: net.minecraft.world.level.storage.LevelResource (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.storage;

public class LevelResource {
}
