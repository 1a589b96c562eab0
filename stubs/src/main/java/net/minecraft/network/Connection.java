// Stand-in for Minecraft: net.minecraft.network.Connection (a connection's side and listener; packets stay in-process).
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving; private PacketListener packetListener;
    public Connection(PacketFlow receiving) { this.receiving = receiving; }
    public PacketFlow m_178313_() { return receiving; }
    public void m_129505_(PacketListener listener) { packetListener = listener; }
    public PacketListener m_129538_() { return packetListener; }
    /**
     * Drops every packet; Minecraft writes it to the network channel.
     */
    public void m_129512_(Packet<?> packet) {}
    public boolean m_129536_() { return true; }
}
