// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket (the player starts or stops flying).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

public class ServerboundPlayerAbilitiesPacket implements Packet<ServerGamePacketListener> {
    private final boolean isFlying;
    public ServerboundPlayerAbilitiesPacket(Abilities abilities) { isFlying = abilities.f_35935_; }
    public boolean m_134264_() { return isFlying; }
    public void m_5797_(ServerGamePacketListener l) { l.m_7438_(this); }
}
