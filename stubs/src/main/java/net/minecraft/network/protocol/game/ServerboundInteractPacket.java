// Stand-in for Minecraft: net.minecraft.network.protocol.game.ServerboundInteractPacket (attacking or right-clicking an entity).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

public class ServerboundInteractPacket implements Packet<ServerGamePacketListener> {
    private final int entityId; private final boolean attack, usingSecondaryAction; private final InteractionHand hand;
    private ServerboundInteractPacket(int id, boolean attack, boolean secondary, InteractionHand hand) { entityId = id; this.attack = attack; usingSecondaryAction = secondary; this.hand = hand; }
    public static ServerboundInteractPacket m_179605_(Entity target, boolean secondary) { return new ServerboundInteractPacket(target.m_19879_(), true, secondary, InteractionHand.MAIN_HAND); }
    public static ServerboundInteractPacket m_179608_(Entity target, boolean secondary, InteractionHand hand) { return new ServerboundInteractPacket(target.m_19879_(), false, secondary, hand); }
    public Entity m_179603_(ServerLevel level) { return level.m_6815_(entityId); }
    /**
     * isAttack and hand take the place of Minecraft's dispatch to an action handler, and an attack
     * reports the main hand here, while Minecraft's attack action carries no hand.
     */
    public boolean isAttack() { return attack; }
    public InteractionHand hand() { return hand; }
    public boolean m_179606_() { return usingSecondaryAction; }
    public void m_5797_(ServerGamePacketListener l) { l.m_6371_(this); }
}
