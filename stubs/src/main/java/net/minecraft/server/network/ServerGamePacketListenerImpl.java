// Stand-in for Minecraft: net.minecraft.server.network.ServerGamePacketListenerImpl (a player's connection; packets to the client go nowhere here).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public ServerPlayer f_9743_; public final net.minecraft.network.Connection f_9742_; private final MinecraftServer server;
    public ServerGamePacketListenerImpl(MinecraftServer server, net.minecraft.network.Connection connection, ServerPlayer player) {
        this.server = server; f_9742_ = connection; f_9743_ = player; connection.m_129505_(this); player.f_8906_ = this;
    }
    /**
     * Packets are dropped in this stub; Minecraft sends them over the connection.
     */
    public void m_9829_(Packet<?> packet) {}
    /**
     * Moves the player at once here; Minecraft sends a position packet and waits for the client to
     * confirm it.
     */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_7678_(x, y, z, yRot, xRot); }
    public ServerPlayer m_142253_() { return f_9743_; }
    public void m_6361_(net.minecraft.network.protocol.game.ServerboundUseItemPacket p) {
        net.minecraft.world.InteractionHand hand = p.m_134709_();
        f_9743_.f_8941_.m_6261_(f_9743_, f_9743_.m_284548_(), f_9743_.m_21120_(hand), hand);
    }
    public void m_6374_(net.minecraft.network.protocol.game.ServerboundUseItemOnPacket p) {
        net.minecraft.world.InteractionHand hand = p.m_134703_();
        f_9743_.f_8941_.m_7179_(f_9743_, f_9743_.m_284548_(), f_9743_.m_21120_(hand), hand, p.m_134706_());
    }
    public void m_7454_(net.minecraft.network.protocol.game.ServerboundSwingPacket p) { f_9743_.m_6674_(p.m_134671_()); }
    public void m_6536_(net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket p) { if (p.m_134500_() >= 0 && p.m_134500_() < 9) f_9743_.m_150109_().f_35977_ = p.m_134500_(); }
    public void m_6371_(net.minecraft.network.protocol.game.ServerboundInteractPacket p) {
        net.minecraft.world.entity.Entity target = p.m_179603_(f_9743_.m_284548_());
        if (target == null || target == f_9743_) return;
        if (p.isAttack()) { f_9743_.m_5706_(target); return; }
        net.minecraft.world.InteractionHand hand = p.hand();
        // The client's click at a point of the entity (Forge's EntityInteractSpecific), then the interaction (EntityInteract).
        net.minecraft.world.phys.Vec3 eye = f_9743_.m_146892_();
        net.minecraft.world.phys.Vec3 at = target.m_20191_().m_82371_(eye, eye.m_82549_(f_9743_.m_20154_().m_82490_(8.0))).orElse(target.m_20191_().m_82399_());
        if (net.minecraftforge.common.ForgeHooks.onInteractEntityAt(f_9743_, target, at.m_82546_(target.m_20182_()), hand) != null) return;
        if (net.minecraftforge.common.ForgeHooks.onInteractEntity(f_9743_, target, hand) != null) return;
        if (target.m_6096_(f_9743_, hand).m_19077_()) return;
        if (target instanceof net.minecraft.world.entity.LivingEntity living)
            f_9743_.m_21120_(hand).m_41647_(f_9743_, living, hand);
    }
    public void m_7185_(net.minecraft.network.protocol.game.ServerboundMovePlayerPacket p) {
        // The move is taken as sent, without Minecraft's checks for moving too fast or into
        // blocks.
        f_9743_.m_19890_(p.m_134129_(f_9743_.m_20185_()), p.m_134140_(f_9743_.m_20186_()), p.m_134146_(f_9743_.m_20189_()), p.m_134131_(f_9743_.m_146908_()), p.m_134142_(f_9743_.m_146909_()));
    }
    public void m_7424_(net.minecraft.network.protocol.game.ServerboundPlayerActionPacket p) {
        // Only swapping hands and releasing an item act here; digging and dropping items do
        // nothing, where Minecraft handles them.
        if (p.m_134283_() == net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) {
            net.minecraft.world.item.ItemStack off = f_9743_.m_21120_(net.minecraft.world.InteractionHand.OFF_HAND);
            f_9743_.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, f_9743_.m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND));
            f_9743_.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, off);
        } else if (p.m_134283_() == net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM) f_9743_.m_21253_();
    }
    public void m_6869_(net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket p) {
        switch (p.m_134223_()) {
            case PRESS_SHIFT_KEY -> f_9743_.m_20260_(true);
            case RELEASE_SHIFT_KEY -> f_9743_.m_20260_(false);
            case START_SPRINTING -> f_9743_.m_6858_(true);
            case STOP_SPRINTING -> f_9743_.m_6858_(false);
            default -> {}
        }
    }
    public void m_7438_(net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket p) { f_9743_.m_150110_().f_35935_ = p.m_134264_() && f_9743_.m_150110_().f_35936_; }
    public void m_6942_() {}
}
