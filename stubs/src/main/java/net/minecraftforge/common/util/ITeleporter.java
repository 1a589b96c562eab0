// Stand-in for Minecraft Forge: net.minecraftforge.common.util.ITeleporter (how Entity.changeDimension places the entity).
package net.minecraftforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

import java.util.function.Function;

public interface ITeleporter {
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        // Forge uses this default only for vanilla teleporters; this stub always does.
        return defaultPortalInfo.apply(destWorld);
    }
    default boolean isVanilla() { return false; }
    default boolean playTeleportSound(net.minecraft.server.level.ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) { return true; }
}
