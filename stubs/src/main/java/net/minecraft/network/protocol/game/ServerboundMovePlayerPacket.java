// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundMovePlayerPacket (a player's new position and look).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * There is no StatusOnly subclass here, unlike Minecraft, which has one that carries only the
 * on-ground flag.
 */
public class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListener> {
    protected final double f_134112_, f_134113_, f_134114_; protected final float f_134115_, f_134116_; protected final boolean f_134117_, f_134118_, f_134119_;
    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround, boolean hasPos, boolean hasRot) {
        f_134112_ = x; f_134113_ = y; f_134114_ = z; f_134115_ = yRot; f_134116_ = xRot; f_134117_ = onGround; f_134118_ = hasPos; f_134119_ = hasRot;
    }
    public double m_134129_(double fallback) { return f_134118_ ? f_134112_ : fallback; }
    public double m_134140_(double fallback) { return f_134118_ ? f_134113_ : fallback; }
    public double m_134146_(double fallback) { return f_134118_ ? f_134114_ : fallback; }
    public float m_134131_(float fallback) { return f_134119_ ? f_134115_ : fallback; }
    public float m_134142_(float fallback) { return f_134119_ ? f_134116_ : fallback; }
    public boolean m_134139_() { return f_134117_; }
    public void m_5797_(ServerGamePacketListener l) { l.m_7185_(this); }
    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround) { super(x, y, z, yRot, xRot, onGround, true, true); }
    }
    public static class Pos extends ServerboundMovePlayerPacket {
        public Pos(double x, double y, double z, boolean onGround) { super(x, y, z, 0, 0, onGround, true, false); }
    }
    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(float yRot, float xRot, boolean onGround) { super(0, 0, 0, yRot, xRot, onGround, false, true); }
    }
}
