// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket (a vehicle's position for clients).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundMoveVehiclePacket implements Packet<ClientGamePacketListener> {
    private final double x, y, z;
    public ClientboundMoveVehiclePacket(Entity e) { x = e.m_20185_(); y = e.m_20186_(); z = e.m_20189_(); }
}
