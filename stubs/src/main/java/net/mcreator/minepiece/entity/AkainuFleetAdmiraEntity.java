// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.AkainuFleetAdmiraEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AkainuFleetAdmiraEntity extends MinepieceGeoMonster {
    public AkainuFleetAdmiraEntity(EntityType<? extends AkainuFleetAdmiraEntity> type, Level world) { super(type, world, "akainu_fleet_admira"); }
}
