// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure (finds an entity of the server level by its UUID text).
package net.mcreator.minepiece.procedures;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GetEntityByUUIDProcedure {
    public static Entity execute(LevelAccessor world, String text) {
        if (!(world instanceof ServerLevel level) || text == null || text.isEmpty()) return null;
        try {
            return level.m_8791_(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
