// Stand-in for the MinePiece mod: net.mcreator.minepiece.world.features.FeatureRedLineFeature (the Red Line world
// feature; the world generation that places features is not part of this stand-in).
package net.mcreator.minepiece.world.features;

import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class FeatureRedLineFeature {
    /** The Red Line's blocks come from MinePiece's structure files, which are not part of this stand-in. */
    public boolean m_142674_(FeaturePlaceContext context) { return false; }
}
