// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.LuffyWanoCountryModel (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import software.bernie.geckolib.model.GeoModel;

public class LuffyWanoCountryModel extends software.bernie.geckolib.model.GeoModel<net.mcreator.minepiece.entity.LuffyWanoCountryEntity> {
}
