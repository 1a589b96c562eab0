// Stand-in for the MinePiece mod: net.mcreator.minepiece.entity.JinbeEntity.
package net.mcreator.minepiece.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class JinbeEntity extends MinepieceGeoMonster {
    public JinbeEntity(EntityType<? extends JinbeEntity> type, Level world) { super(type, world, "jinbe"); }
}
