// Stand-in for Minecraft: net.minecraft.world.entity.ai.navigation.PathNavigation (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
}
