// Stand-in for Minecraft: net.minecraft.world.entity.ai.navigation.FlyingPathNavigation (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation extends PathNavigation {
}
