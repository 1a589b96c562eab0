// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.BanditModel (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.BanditEntity;
import software.bernie.geckolib.model.GeoModel;

public class BanditModel extends software.bernie.geckolib.model.GeoModel<net.mcreator.minepiece.entity.BanditEntity> {
}
