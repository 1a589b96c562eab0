/*
 * Boa Hancock subclass serving as the young Shakuyaku entity; init registers ground spawn
 * placement, allowed where SpawnNewWorldProcedure agrees at the spawn's x and z.
 */
package com.obtevan.demoniclegends.update1958;

import net.mcreator.minepiece.entity.BoaHancockEntity;
import net.mcreator.minepiece.procedures.SpawnNewWorldProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class YoungShakuyakuEntity extends BoaHancockEntity {

    public YoungShakuyakuEntity(EntityType type, Level level) {
        super(type, level);
    }

    /**
     * Needs CastRegistry1958.SHAKUYAKU to be registered, since get() is called on it here.
     */
    public static void init() {
        SpawnPlacements.m_21754_((EntityType<YoungShakuyakuEntity>) CastRegistry1958.SHAKUYAKU.get(),
                SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, world, reason, pos, random) ->
                        SpawnNewWorldProcedure.execute(world, pos.m_123341_(), pos.m_123343_()));
    }
}
