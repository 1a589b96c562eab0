/*
 * Writes the key "Pirate" with value 1 into an entity's persistent data, applies SetTagProcedure
 * to it and equips it through RocksSword151. The coordinate-only overload instead returns
 * SpawnNewWorldProcedure's result for the given world, passing on x and z only.
 */
package com.obtevan.demoniclegends.hak19525;

import com.obtevan.demoniclegends.update19879.RocksSword151;

import net.mcreator.minepiece.procedures.SetTagProcedure;
import net.mcreator.minepiece.procedures.SpawnNewWorldProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Marks the entity as a pirate, applies its tags and equips Rocks' sword. */
public final class RocksTags19525 {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        // A null entity skips the tagging steps, but RocksSword151.equip is still called, with the
        // null entity.
        if (entity == null) { RocksSword151.equip(entity); return; }
        entity.getPersistentData().m_128347_("Pirate", 1);
        SetTagProcedure.execute(entity);
        RocksSword151.equip(entity);
    }

    public static boolean execute(LevelAccessor world, double x, double y, double z) {
        return SpawnNewWorldProcedure.execute(world, x, z);
    }
}
