/*
 * Sends entity combat state from server to client over a Forge SimpleChannel. state copies the
 * persistent-data keys named in ExpansionCombat.SYNC, plus dimension and position, into a State
 * record. sync sends that record to the entity and all its trackers, and the client hands it to
 * ExpansionClient on the main thread. Tracking resends it when a player starts tracking an entity
 * with an active action, squash or seal, so late viewers catch up. register must run before any
 * send; Setup queues it during common setup.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.expansion.client.ExpansionClient;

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

public final class ExpansionNetwork {
  /**
   * Both sides accept only the exact version "1", so the supplier and both checks must change
   * together.
   */
  public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
      new ResourceLocation("demoniclegends", "combat178"),
      () -> "1",
      version -> "1".equals(version),
      version -> "1".equals(version));

  public record State(int id, UUID uuid, CompoundTag data) {
    /**
     * Writes id, UUID, then tag; decode must read them in the same order.
     */
    static void encode(State state, FriendlyByteBuf buf) {
      buf.m_130130_(state.id);
      buf.m_130077_(state.uuid);
      buf.m_130079_(state.data);
    }

    static State decode(FriendlyByteBuf buf) {
      return new State(buf.m_130242_(), buf.m_130259_(), buf.m_130260_());
    }

    static void handle(State state, Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context context = supplier.get();
      // enqueueWork moves the call onto the main thread, and DistExecutor keeps ExpansionClient
      // from being touched on a dedicated server.
      context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
          Dist.CLIENT, () -> () -> ExpansionClient.accept(state)));
      context.setPacketHandled(true);
    }
  }

  /**
   * Guards against registering discriminator 0 twice if register is called again.
   */
  private static boolean registered;

  public static void register() {
    if (registered) return;
    registered = true;
    CHANNEL.registerMessage(
        0,
        State.class,
        State::encode,
        State::decode,
        State::handle,
        Optional.of(NetworkDirection.PLAY_TO_CLIENT));
  }

  private static State state(Entity entity) {
    CompoundTag data = new CompoundTag();
    CompoundTag source = entity.getPersistentData();
    // Keys missing from the source are left out of the packet rather than written as defaults.
    for (String key : ExpansionCombat.SYNC) {
      Tag tag = source.m_128423_(key);
      if (tag != null) data.m_128365_(key, tag.m_6426_());
    }
    data.m_128359_("dimension", entity.m_9236_().m_46472_().m_135782_().toString());
    data.m_128347_("x", entity.m_20185_());
    data.m_128347_("y", entity.m_20186_());
    data.m_128347_("z", entity.m_20189_());
    return new State(entity.m_19879_(), entity.m_20148_(), data);
  }

  public static void sync(Entity entity) {
    // Sends only from the logical server; on a client-side level the call does nothing.
    if (!entity.m_9236_().f_46443_) {
      CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), state(entity));
    }
  }

  @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
  public static final class Setup {
    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
      // Runs registration on the main thread after setup, not on the parallel setup worker.
      event.enqueueWork(ExpansionNetwork::register);
    }
  }

  @Mod.EventBusSubscriber(modid = "demoniclegends")
  public static final class Tracking {
    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
      CompoundTag data = event.getTarget().getPersistentData();
      long now = event.getTarget().m_9236_().m_46467_();
      // Resends when an action count is positive, or when the squash end tick or the seal expiry
      // is still later than the current game time.
      if (event.getEntity() instanceof ServerPlayer player
          && (data.m_128451_("NewEraCombatAction178") > 0
              || data.m_128454_("NewEraCymbalSquashEnd178") > now
              || data.m_128454_("NewEraWifiSeal178") > now)) {
        // Goes only to the player who just started tracking, not to every tracker.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state(event.getTarget()));
      }
    }
  }

  private ExpansionNetwork() {}
}
