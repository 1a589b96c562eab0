/*
 * Carries galaxy state from server to client. state packs an entity's phase, start, power, owner,
 * seed, sky data, dimension and position into a tag; send and to deliver it; and the client hands
 * each decoded State to GalaxyClient on its main thread. register adds the message as id 0,
 * client-bound only.
 */
package com.obtevan.demoniclegends.galaxy;

import com.obtevan.demoniclegends.galaxy.client.GalaxyClient;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Galaxy state packet, sent to the entity's trackers and itself, or to one player. */
public final class GalaxyNetwork {
    /**
     * Both sides must report protocol "3"; the channel's version check rejects a peer with any
     * other value.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("demoniclegends", "galaxy175"),
        () -> "3", "3"::equals, "3"::equals
    );
    /**
     * Guards register so that repeated calls add message 0 only once.
     */
    private static boolean registered;

    public record State(int id, UUID uuid, CompoundTag data) {
        /**
         * Writes the id, UUID and tag in the same order decode reads them back, so the two must
         * change together.
         */
        static void encode(State msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.id);
            buf.m_130077_(msg.uuid);
            buf.m_130079_(msg.data);
        }

        static State decode(FriendlyByteBuf buf) {
            return new State(buf.m_130242_(), buf.m_130259_(), buf.m_130260_());
        }

        static void handle(State msg, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // The work is queued for the main thread and runs only on a client; the packet is
            // marked handled either way.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> GalaxyClient.accept(msg)));
            context.setPacketHandled(true);
        }
    }

    public static void register() {
        if (registered) return;
        registered = true;
        CHANNEL.registerMessage(0, State.class, State::encode, State::decode, State::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * In phase 0 the entity is its own owner and start serves as the seed; later phases copy owner
     * id, owner UUID and seed from the entity's persistent data.
     */
    static State state(Entity entity, int phase, long start, float power) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("phase", phase);
        tag.m_128356_("start", start);
        // Power is clamped to 0..5, the same range GalaxyBurst.radius uses.
        tag.m_128350_("power", GalaxyScene.clamp(power, 0.0F, 5.0F));
        CompoundTag data = entity.getPersistentData();
        tag.m_128405_("ownerId", phase == 0 ? entity.m_19879_()
            : data.m_128451_("NewEraGalaxyOwnerId176"));
        tag.m_128359_("ownerUUID", phase == 0 ? entity.m_20148_().toString()
            : data.m_128461_("NewEraGalaxyOwnerUUID176"));
        tag.m_128356_("seed", phase == 0 ? start : data.m_128454_("NewEraGalaxySeed176"));
        GalaxyServer.skyData(entity, phase, tag);
        tag.m_128359_("dimension", entity.m_9236_().m_46472_().m_135782_().toString());
        tag.m_128347_("x", entity.m_20185_());
        tag.m_128347_("y", entity.m_20186_());
        tag.m_128347_("z", entity.m_20189_());
        // Position defaults to the entity's own. Phase 1 sends the launch point unless the ground
        // flag is set, and phase 2 sends the impact point only when it is set.
        if (phase == 1 && !data.m_128471_("NewEraGalaxyGround177")) {
            tag.m_128347_("x", data.m_128459_("launchX"));
            tag.m_128347_("y", data.m_128459_("launchY"));
            tag.m_128347_("z", data.m_128459_("launchZ"));
        }
        if (phase == 2 && data.m_128471_("NewEraGalaxyGround177")) {
            tag.m_128347_("x", data.m_128459_("impactX"));
            tag.m_128347_("y", data.m_128459_("impactY"));
            tag.m_128347_("z", data.m_128459_("impactZ"));
        }
        // The header id and UUID always belong to the entity itself, even when the tag names
        // another owner.
        return new State(entity.m_19879_(), entity.m_20148_(), tag);
    }

    static void send(Entity entity, int phase, long start, float power) {
        // Sent to every player tracking the entity, and to the entity itself when it is a player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
            state(entity, phase, start, power));
    }

    static void to(ServerPlayer player, Entity entity, int phase, long start, float power) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state(entity, phase, start, power));
    }

    private GalaxyNetwork() {}
}
