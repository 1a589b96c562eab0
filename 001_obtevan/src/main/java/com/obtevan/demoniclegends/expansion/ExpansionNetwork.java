/*
 * Sends a snapshot of an entity's synced persistent tags to clients, along with its dimension and
 * position. One client-bound message type on a version-"1" channel carries the snapshot. sync
 * sends it to everyone tracking the entity whenever server code changes that state. Tracking
 * resends it to a player who starts tracking an entity that still has an action, squash or seal
 * running. register must have run, through the common-setup hook, before any send.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.expansion.client.ExpansionClient;
import com.obtevan.demoniclegends.update19879.SkillCasts151;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Syncs an entity's combat, squash and seal tags to tracking clients. */
public final class ExpansionNetwork {
    /**
     * Both sides must report exactly "1", or the connection is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "combat178"), () -> "1",
            version -> "1".equals(version), version -> "1".equals(version));
    /**
     * This flag makes register idempotent, so message id 0 is never registered twice.
     */
    private static boolean registered;

    public static void register() {
        if (registered) return;
        registered = true;
        CHANNEL.registerMessage(0, State.class, State::encode, State::decode, State::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Builds the message from the keys listed in ExpansionCombat.SYNC that are present on the
     * entity. Absent keys are left out, so the receiver sees no such tag. The dimension id and the
     * x, y and z coordinates are added beside them.
     */
    private static State state(Entity entity) {
        CompoundTag data = new CompoundTag();
        CompoundTag tags = entity.getPersistentData();
        for (String key : ExpansionCombat.SYNC) {
            Tag value = tags.m_128423_(key);
            if (value != null) data.m_128365_(key, value.m_6426_());
        }
        data.m_128359_("dimension", entity.m_9236_().m_46472_().m_135782_().toString());
        data.m_128347_("x", entity.m_20185_());
        data.m_128347_("y", entity.m_20186_());
        data.m_128347_("z", entity.m_20189_());
        return new State(entity.m_19879_(), entity.m_20148_(), data);
    }

    public static void sync(Entity entity) {
        // This hook runs on both sides before the side check, and the packet is sent only when the
        // level's f_46443_ flag is false.
        SkillCasts151.expansion(entity);
        if (entity.m_9236_().f_46443_) return;
        // Goes to every player tracking the entity, and to the entity itself when it is a player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), state(entity));
    }

    public record State(int id, UUID uuid, CompoundTag data) {
        /**
         * The field order here (id, UUID, tag) must match the read order in decode.
         */
        static void encode(State message, FriendlyByteBuf buf) {
            buf.m_130130_(message.id);
            buf.m_130077_(message.uuid);
            buf.m_130079_(message.data);
        }

        static State decode(FriendlyByteBuf buf) {
            return new State(buf.m_130242_(), buf.m_130259_(), buf.m_130260_());
        }

        static void handle(State message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The work is queued onto the main thread, and DistExecutor restricts the
            // ExpansionClient call to the client dist.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ExpansionClient.accept(message)));
            // Marked handled right away, because the real work is only queued at this point.
            context.setPacketHandled(true);
        }
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLCommonSetupEvent event) {
            // Registration is deferred through enqueueWork instead of running directly inside the
            // setup event.
            event.enqueueWork(ExpansionNetwork::register);
        }
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends")
    public static final class Tracking {
        @SubscribeEvent
        public static void track(PlayerEvent.StartTracking event) {
            CompoundTag tags = event.getTarget().getPersistentData();
            long now = event.getTarget().m_9236_().m_46467_();
            if (event.getEntity() instanceof ServerPlayer player
                    && (tags.m_128451_("NewEraCombatAction178") > 0
                    || tags.m_128454_("NewEraCymbalSquashEnd178") > now
                    || tags.m_128454_(TransformationSeal.UNTIL) > now)) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state(event.getTarget()));
            }
        }
    }

    private ExpansionNetwork() {}
}
