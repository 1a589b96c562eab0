// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.EntityTeleportEvent (canceled: the teleport does not happen).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityTeleportEvent extends EntityEvent {
    protected double targetX, targetY, targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        super(entity); this.targetX = targetX; this.targetY = targetY; this.targetZ = targetZ;
    }
    public double getTargetX() { return targetX; }
    public double getTargetY() { return targetY; }
    public double getTargetZ() { return targetZ; }
    public void setTargetX(double v) { targetX = v; }
    public void setTargetY(double v) { targetY = v; }
    public void setTargetZ(double v) { targetZ = v; }

    public static class TeleportCommand extends EntityTeleportEvent {
        public TeleportCommand(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }
    public static class EnderEntity extends EntityTeleportEvent {
        public EnderEntity(Entity entity, double x, double y, double z) { super(entity, x, y, z); }
    }
}
