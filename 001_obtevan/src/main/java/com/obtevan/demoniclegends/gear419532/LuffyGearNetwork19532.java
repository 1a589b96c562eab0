/*
 * Registers a play-to-client channel that accepts only peers reporting protocol "1", and sends
 * cast state records on it plus rain messages on Gear4Network19529's channel. The State message
 * gets id 0 during common setup; the encoder writes entity, form, move, start, yaw and pitch, and
 * the decoder reads them in the same order. sync() sends to every player tracking the entity and
 * to() to one player, both taking the current values from LuffyGearCombat19532.state().
 */
package com.obtevan.demoniclegends.gear419532;

import com.obtevan.demoniclegends.gear419529.Gear4Network19529;
import com.obtevan.demoniclegends.gear419532.client.LuffyGearClient19532;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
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

@Mod.EventBusSubscriber(
   modid = "demoniclegends",
   bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class LuffyGearNetwork19532 {
   public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
      new ResourceLocation("demoniclegends", "luffygears19532"), () -> "1", "1"::equals, "1"::equals
   );

   @SubscribeEvent
   public static void setup(FMLCommonSetupEvent event) {
      // enqueueWork defers registration to the main thread after common setup.
      event.enqueueWork(
         () -> CHANNEL.messageBuilder(LuffyGearNetwork19532.State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((state, buf) -> {
               buf.writeInt(state.entity());
               // Form travels as one byte and readByte sign-extends, so only -128..127 arrive
               // unchanged; e.g. 200 arrives as -56.
               buf.writeByte(state.form());
               buf.writeInt(state.move());
               buf.writeLong(state.start());
               buf.writeFloat(state.yaw());
               buf.writeFloat(state.pitch());
            })
            .decoder(
               buf -> new LuffyGearNetwork19532.State(
                  buf.readInt(), buf.readByte(), buf.readInt(), buf.readLong(), buf.readFloat(), buf.readFloat()
               )
            )
            .consumerMainThread((state, context) -> {
               // The client handler runs only on the physical client, while the packet is marked
               // handled in every case.
               DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LuffyGearClient19532.state(state));
               context.get().setPacketHandled(true);
            })
            .add()
      );
   }

   public static void sync(LuffyWanoCountryEntity entity) {
      CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), LuffyGearCombat19532.state(entity));
   }

   public static void to(ServerPlayer player, LuffyWanoCountryEntity entity) {
      CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), LuffyGearCombat19532.state(entity));
   }

   /**
    * Places the rain at the target, or at the owner when target is null; length becomes the
    * duration, and 0 is the stop signal the client table removes.
    */
   public static void rain(LuffyWanoCountryEntity owner, LivingEntity target, long start, int length) {
      Vec3 point = target == null ? owner.m_20182_() : target.m_20182_();
      Gear4Network19529.CHANNEL
         .send(
            PacketDistributor.TRACKING_ENTITY.with(() -> owner),
            new Gear4Network19529.Rain(owner.m_19879_(), start, point.f_82479_, point.f_82480_, point.f_82481_, length)
         );
   }

   /**
    * Field order must match the encoder and decoder above.
    */
   public record State(int entity, int form, int move, long start, float yaw, float pitch) {
   }
}
