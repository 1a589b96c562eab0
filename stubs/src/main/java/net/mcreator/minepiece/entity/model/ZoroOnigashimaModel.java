// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.ZoroOnigashimaModel (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.ZoroOnigashimaEntity;
import software.bernie.geckolib.model.GeoModel;

public class ZoroOnigashimaModel extends software.bernie.geckolib.model.GeoModel<net.mcreator.minepiece.entity.ZoroOnigashimaEntity> {
}
