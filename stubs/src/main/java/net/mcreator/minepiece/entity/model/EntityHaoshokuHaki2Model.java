// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.model.EntityHaoshokuHaki2Model (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.entity.model;

import net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity;
import software.bernie.geckolib.model.GeoModel;

public class EntityHaoshokuHaki2Model extends software.bernie.geckolib.model.GeoModel<net.mcreator.minepiece.entity.EntityHaoshokuHaki2Entity> {
}
