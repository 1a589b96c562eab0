// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GearThirdGatlingProcedure.
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GearThirdGatlingProcedure {
    /** The user's rubber arms nearby swell to Gear Third's giant arms: 1.66 wide, the giant arm's texture. */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;
        for (EntityGomuArmEntity arm : world.m_6443_(EntityGomuArmEntity.class, entity.m_20191_().m_82400_(16), a -> a.m_269323_() == entity)) {
            arm.getPersistentData().m_128347_("Width", 1.66);
            arm.setTexture("entity_gomu_arm_giant");
        }
    }
}
