/*
 * Declares the mod's network channel and the three messages it carries: a per-player State and a
 * Rain effect sent to clients, and an empty Punch sent to the server. Registration is queued
 * during common setup, and the send helpers build State payloads from Gear4Controller19529. Both
 * sides must accept protocol version "3".
 */
package com.obtevan.demoniclegends.gear419529;

import com.obtevan.demoniclegends.gear419529.client.Gear4Client19529;
import com.obtevan.demoniclegends.gear419530.client.MambaRainClient19530;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Gear4Network19529 {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "gear419529"), () -> "3", "3"::equals, "3"::equals);

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration is queued to run on the main thread. Message indices 0, 1 and 2 must match
        // on both sides.
        event.enqueueWork(() -> {
            CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT).encoder((p, b) -> {
                // Field order here must mirror the decoder below. Form is written as a single
                // byte, so only values from -128 to 127 come through intact.
                b.writeInt(p.entity); b.writeByte(p.form); b.writeInt(p.move); b.writeLong(p.start);
                b.writeBoolean(p.flying); b.writeFloat(p.yaw); b.writeFloat(p.pitch);
            }).decoder(b -> new State(b.readInt(), b.readByte(), b.readInt(), b.readLong(), 
                    b.readBoolean(), b.readFloat(), b.readFloat()))
                    .consumerMainThread((p, c) -> { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Gear4Client19529.state(p)); c.get().setPacketHandled(true); }).add();
            CHANNEL.messageBuilder(Punch.class, 1, NetworkDirection.PLAY_TO_SERVER).encoder((p, b) -> {})
                    .decoder(b -> new Punch()).consumerMainThread((p, c) -> {
                        // The sender is null when the packet has no server-side player behind it,
                        // and in that case the punch is dropped.
                        ServerPlayer player = c.get().getSender();
                        if (player != null) Gear4Controller19529.punch(player);
                        c.get().setPacketHandled(true);
                    }).add();
            CHANNEL.messageBuilder(Rain.class, 2, NetworkDirection.PLAY_TO_CLIENT).encoder((p, b) -> {
                b.writeInt(p.owner); b.writeLong(p.start); b.writeDouble(p.x); b.writeDouble(p.y);
                b.writeDouble(p.z); b.writeInt(p.duration);
            }).decoder(b -> new Rain(b.readInt(), b.readLong(), b.readDouble(), b.readDouble(),
                    b.readDouble(), b.readInt())).consumerMainThread((p, c) -> {
                // Client-only handlers are reached through DistExecutor, so a dedicated server
                // never runs them.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MambaRainClient19530.state(p));
                c.get().setPacketHandled(true);
            }).add();
        });
    }

    public static void sync(ServerPlayer player) {
        // Sends to every client tracking the player, and to the player themselves.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), Gear4Controller19529.state(player));
    }
    public static void rain(ServerPlayer owner, UUID center, long start, int duration) {
        // If center is null or that UUID is not found in the owner's level, the point falls back
        // to one built from the owner's own position and a direction vector flattened by (1, 0, 1)
        // and scaled to 10.
        Entity entity = center == null ? null : owner.m_284548_().m_8791_(center);
        Vec3 point = entity == null ? owner.m_20182_().m_82549_(owner.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(10.0)) : entity.m_20182_();
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> owner),
                new Rain(owner.m_19879_(), start, point.f_82479_, point.f_82480_, point.f_82481_, duration));
    }
    /**
     * Mind the roles: the packet goes to target but carries recipient's state.
     */
    public static void to(ServerPlayer target, ServerPlayer recipient) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), Gear4Controller19529.state(recipient)); }
    public record State(int entity, int form, int move, long start, boolean flying, float yaw, float pitch) {}
    public record Punch() {}
    public record Rain(int owner, long start, double x, double y, double z, int duration) {}
}
