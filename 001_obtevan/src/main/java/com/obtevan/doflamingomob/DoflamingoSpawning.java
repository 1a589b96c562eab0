/*
 * Replaces any earlier spawn placement rule for the mob with a ground rule on the
 * MOTION_BLOCKING_NO_LEAVES heightmap. Whether a spot is allowed is left entirely to
 * SpawnNewWorldProcedure, which receives the level and two coordinates of the position.
 */
package com.obtevan.doflamingomob;

import net.mcreator.minepiece.procedures.SpawnNewWorldProcedure;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers Doflamingo's natural spawn placement rule. */
@Mod.EventBusSubscriber(modid = DoflamingoMod.ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DoflamingoSpawning {
    @SubscribeEvent
    public static void register(SpawnPlacementRegisterEvent event) {
        // REPLACE drops any predicate already registered for this type instead of combining with
        // it. Only the level and position reach the procedure.
        event.register(DoflamingoMod.DOFLAMINGO.get(), SpawnPlacements.Type.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, levelAccessor, spawnType, pos, random) ->
                SpawnNewWorldProcedure.execute(levelAccessor, pos.m_123341_(), pos.m_123343_()), SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
