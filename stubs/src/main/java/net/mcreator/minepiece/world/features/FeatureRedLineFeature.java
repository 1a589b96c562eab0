// Stand-in for the MinePiece mod: net.mcreator.minepiece.world.features.FeatureRedLineFeature (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.world.features;

public class FeatureRedLineFeature {
}
