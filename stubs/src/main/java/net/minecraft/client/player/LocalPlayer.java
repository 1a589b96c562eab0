// Stand-in for Minecraft: net.minecraft.client.player.LocalPlayer (the client's own player: its movement input; its game mode is the player list's; messages shown to it print).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    private GameType gameMode() {
        PlayerInfo info = Minecraft.m_91087_().m_91403_().m_104949_(m_20148_());
        return info == null ? GameType.SURVIVAL : info.m_105325_();
    }
    public boolean m_5833_() { return gameMode() == GameType.SPECTATOR; }
    public boolean m_7500_() { return gameMode() == GameType.CREATIVE; }
    @Override public void m_5661_(Component message, boolean actionBar) { System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString()); }
    /** closeContainer: the client's menu closed, and the close sent to the server, whose player closes his. */
    @Override public void m_6915_() {
        super.m_6915_();
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        net.minecraft.server.level.ServerPlayer self = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        if (self != null) self.m_6915_();
    }
    @Override public void m_213846_(Component message) { System.out.println("[chat] " + message.getString()); }

    /** Entity's turn (mouse deltas: 0.15 degrees per unit, pitch held within +-90); declared here until the entity stand-in has it. */
    public void m_19884_(double yRot, double xRot) {
        float dx = (float) xRot * 0.15F, dy = (float) yRot * 0.15F;
        m_146926_(Math.max(-90.0F, Math.min(90.0F, m_146909_() + dx)));
        m_146922_(m_146908_() + dy);
        f_19860_ = Math.max(-90.0F, Math.min(90.0F, f_19860_ + dx));
        f_19859_ += dy;
    }
}
