// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket (an entity's motion for clients).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id; private final Vec3 motion;
    public ClientboundSetEntityMotionPacket(Entity e) { this(e.m_19879_(), e.m_20184_()); }
    /**
     * The motion is kept exactly as given; Minecraft clamps each axis to ±3.9 and stores it in
     * units of 1/8000.
     */
    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) { this.id = id; this.motion = motion; }
    public int m_133192_() { return id; }
}
