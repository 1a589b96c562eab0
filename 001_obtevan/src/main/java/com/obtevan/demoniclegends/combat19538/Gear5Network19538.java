/*
 * Registers a server-to-client packet carrying a State record and offers three ways to send it.
 * The channel requires protocol "2" on both sides, and setup registers the message as id 0 during
 * common setup, which must happen before any send. sync and actor first pass the state to
 * SkillCasts151.gear; sync reaches players tracking the player and the player itself, actor
 * reaches only trackers, and to reaches a single recipient.
 */
package com.obtevan.demoniclegends.combat19538;

import com.obtevan.demoniclegends.combat19538.client.Gear5Client19538;
import com.obtevan.demoniclegends.update19879.SkillCasts151;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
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
public final class Gear5Network19538 {
    /**
     * Each packet has a fixed size: three ints, one long and six doubles make 12 + 8 + 48 = 68
     * bytes.
     */
    public record State(int actor, int move, long start, Vec3 base, Vec3 aim, int release) {}

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "gum19538"),
            () -> "2", "2"::equals, "2"::equals);

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration is deferred through enqueueWork instead of running directly inside the
        // setup event.
        event.enqueueWork(() -> CHANNEL.messageBuilder(State.class, 0,
                        NetworkDirection.PLAY_TO_CLIENT)
                .encoder((state, buffer) -> {
                    buffer.writeInt(state.actor);
                    buffer.writeInt(state.move);
                    buffer.writeLong(state.start);
                    // Writes base then aim as x, y, z doubles; the decoder reads them in the same
                    // order, so the encoder and decoder must change together.
                    for (Vec3 vector : new Vec3[] { state.base, state.aim }) {
                        buffer.writeDouble(vector.f_82479_);
                        buffer.writeDouble(vector.f_82480_);
                        buffer.writeDouble(vector.f_82481_);
                    }
                    buffer.writeInt(state.release);
                })
                .decoder(buffer -> new State(buffer.readInt(), buffer.readInt(),
                        buffer.readLong(), new Vec3(buffer.readDouble(), buffer.readDouble(),
                        buffer.readDouble()), new Vec3(buffer.readDouble(), buffer.readDouble(),
                        buffer.readDouble()), buffer.readInt()))
                .consumerMainThread((state, context) -> {
                    // The client handler runs only on the physical client, so a dedicated server
                    // never reaches Gear5Client19538 through this path.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> Gear5Client19538.accept(state));
                    // Marks the packet handled after dispatch on either side.
                    context.get().setPacketHandled(true);
                })
                .add());
    }

    public static void sync(ServerPlayer player, State state) {
        SkillCasts151.gear(player, state);
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state);
    }

    public static void actor(LivingEntity actor, State state) {
        SkillCasts151.gear(actor, state);
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> actor), state);
    }

    public static void to(ServerPlayer recipient, State state) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> recipient), state);
    }

    private Gear5Network19538() {}
}
