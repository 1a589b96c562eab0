// Stand-in for Minecraft: net.minecraft.world.level.BaseSpawner (only named by Forge's MobSpawnEvent).
package net.minecraft.world.level;

public abstract class BaseSpawner {
}
