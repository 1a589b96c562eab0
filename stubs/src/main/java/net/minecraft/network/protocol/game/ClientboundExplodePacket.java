// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundExplodePacket (tells clients of an explosion; clients are not simulated).
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

/**
 * Nothing is written to a buffer here, because the write method keeps its empty default;
 * Minecraft's packet serializes these fields.
 */
public class ClientboundExplodePacket implements Packet<ClientGamePacketListener> {
    private final double x, y, z; private final float power; private final List<BlockPos> toBlow; private final Vec3 knockback;
    public ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow, Vec3 knockback) { this.x = x; this.y = y; this.z = z; this.power = power; this.toBlow = toBlow; this.knockback = knockback; }
    public List<BlockPos> m_132131_() { return toBlow; }
}
