// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.ProjectileSlashEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ProjectileSlashEntity extends MinepieceGeoMonster {
    public ProjectileSlashEntity(EntityType<? extends ProjectileSlashEntity> type, Level world) { super(type, world, "projectile_slash"); }
}
