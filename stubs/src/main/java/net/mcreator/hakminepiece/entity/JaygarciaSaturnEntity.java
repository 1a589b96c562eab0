// Stand-in for the HakMinePiece add-on: net.mcreator.hakminepiece.entity.JaygarciaSaturnEntity (its Saturn mob, generated
// like MinePiece's GeckoLib mobs, so it shares their members).
package net.mcreator.hakminepiece.entity;

import net.mcreator.minepiece.entity.MinepieceGeoMonster;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class JaygarciaSaturnEntity extends MinepieceGeoMonster {
    public JaygarciaSaturnEntity(EntityType<? extends JaygarciaSaturnEntity> type, Level world) { super(type, world, "jaygarcia_saturn"); }
}
