/*
 * Defines one server-to-client packet, State, on its own channel and the helpers that send it. The
 * encoder writes kind as a byte, then the UUID, two ints and text capped at 160 characters. The
 * decoder reads them back in that same order. On the client's main thread, State89.receive handles
 * the packet. Game-rule settings are sent with kind 0.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19830.client.State89;
import com.obtevan.demoniclegends.update19850.Titles110;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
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
public final class Network89 {
    public record State(int kind, UUID id, int a, int b, String text) { }

    /**
     * Both sides must report protocol version "2", or the connection is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends", "world19830"), () -> "2", value -> "2".equals(value), value -> "2".equals(value));

    @SubscribeEvent public static void setup(FMLCommonSetupEvent event) {
        // The kind field is read as an unsigned byte, so it only comes back correctly for values 0
        // to 255. Any change to the field order must be made in both the encoder and the decoder.
        event.enqueueWork(() -> CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> { buffer.writeByte(message.kind); buffer.m_130077_(message.id); buffer.writeInt(message.a); buffer.writeInt(message.b); buffer.m_130072_(message.text, 160); })
                .decoder(buffer -> new State(buffer.readUnsignedByte(), buffer.m_130259_(), buffer.readInt(), buffer.readInt(), buffer.m_130136_(160)))
                .consumerMainThread((message, supplier) -> { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> State89.receive(message)); supplier.get().setPacketHandled(true); }).add());
    }

    public static void to(ServerPlayer player, State state) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state); }
    /**
     * Sends to every client tracking the entity, plus the entity itself when it is a player.
     */
    public static void tracking(Entity entity, State state) { CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), state); }

    public static void rules(ServerPlayer player) {
        GameRules rules = player.m_9236_().m_46469_();
        // Bit 0: mine hands, bit 1: era hands, bits 2 and up: style
        to(player, new State(0, new UUID(0L, 0L), (rules.m_46207_(Rules89.MINE_HANDS) ? 1 : 0) | (rules.m_46207_(Rules89.ERA_HANDS) ? 2 : 0) | Rules89.style(player.m_9236_()) << 2, Rules89.color(player.m_9236_()), Titles110.ruleText(player)));
    }

    private Network89() { }
}
