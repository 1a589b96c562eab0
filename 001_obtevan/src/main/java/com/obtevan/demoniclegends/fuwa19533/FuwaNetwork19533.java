/*
 * Sends play-to-client Cast messages over one SimpleChannel that accepts only protocol version "1"
 * on both sides. The mod-bus setup handler registers Cast under message id 0 during common setup,
 * with an encoder and a decoder that must keep the same field order. sync broadcasts a fresh cast
 * to everyone tracking an entity plus the entity itself, while to sends one player the cast
 * already stored in an entity's persistent data. Received casts are handled on the client main
 * thread and passed to FuwaClient19533.cast only on the client dist.
 */
package com.obtevan.demoniclegends.fuwa19533;

import com.obtevan.demoniclegends.fuwa19533.client.FuwaClient19533;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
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
public final class FuwaNetwork19533 {
    public record Cast(int owner, int move, long start, int duration) {
    }

    /**
     * The supplier and both acceptance predicates use the same "1", so a peer on any other channel
     * version is rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends", "fuwa19533"), () -> "1", version -> "1".equals(version), version -> "1".equals(version));

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Cast must be registered here before sync or to can send it.
        event.enqueueWork(() -> CHANNEL.messageBuilder(Cast.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((cast, buffer) -> {
                    // The field order is owner, move, start, duration, and the decoder reads the
                    // same order, so both sides must change together.
                    buffer.writeInt(cast.owner());
                    buffer.writeInt(cast.move());
                    buffer.writeLong(cast.start());
                    buffer.writeInt(cast.duration());
                }).decoder(buffer -> new Cast(buffer.readInt(), buffer.readInt(), buffer.readLong(), buffer.readInt()))
                .consumerMainThread((cast, context) -> {
                    // The double supplier keeps the client-only class from loading on a dedicated
                    // server.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FuwaClient19533.cast(cast));
                    context.get().setPacketHandled(true);
                }).add());
    }

    public static void sync(LivingEntity entity, int move, int duration) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), new Cast(entity.m_19879_(), move, entity.m_9236_().m_46467_(), duration));
    }

    public static void to(ServerPlayer player, LivingEntity entity) {
        int move = entity.getPersistentData().m_128451_("FuwaCast19533");
        // Nothing is sent unless FuwaMoves19533.valid accepts the stored move id. The start time
        // comes from FuwaCastStart19533 rather than from the level, as it does in sync, so the
        // receiver gets the cast's original timing.
        if (FuwaMoves19533.valid(move))
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Cast(entity.m_19879_(), move, entity.getPersistentData().m_128454_("FuwaCastStart19533"), FuwaMoves19533.get(move).duration()));
    }
}
