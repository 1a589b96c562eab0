// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket (sneak and sprint presses).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerboundPlayerCommandPacket implements Packet<ServerGamePacketListener> {
    private final int id; private final Action action; private final int data;
    public ServerboundPlayerCommandPacket(Entity entity, Action action, int data) { id = entity.m_19879_(); this.action = action; this.data = data; }
    public ServerboundPlayerCommandPacket(Entity entity, Action action) { this(entity, action, 0); }
    public Action m_134223_() { return action; }
    public int m_134224_() { return data; }
    public void m_5797_(ServerGamePacketListener l) { l.m_6869_(this); }
    public enum Action { PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY, STOP_SLEEPING, START_SPRINTING, STOP_SPRINTING, START_RIDING_JUMP, STOP_RIDING_JUMP, OPEN_INVENTORY, START_FALL_FLYING }
}
