// Stand-in for Minecraft: net.minecraft.world.level.levelgen.feature.FeaturePlaceContext (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext {
}
