/*
 * Carries the mod's custom network messages on one Forge channel: two kinds go from client to
 * server (Action, Cursor) and three from server to client (Fruits, Cast, Impact). All five are
 * registered in setup, and each registration pairs a wire encoder and decoder with a main-thread
 * handler. Server handlers act only when the packet has a sending player. Client handlers run only
 * on the client distribution and hand the message to UpdateClient19528. The static helpers build
 * the server-to-client messages and choose who receives them.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.update19526.DualFruits19526;
import com.obtevan.demoniclegends.update19528.client.UpdateClient19528;
import com.obtevan.demoniclegends.update1986.GrimAim1986;

import net.mcreator.minepiece.world.inventory.SelectTechniqueMenu;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid="demoniclegends", bus=Mod.EventBusSubscriber.Bus.MOD) public final class UpdateNetwork19528 {
    public record Cursor(double x, double y, double z) {}
    public record Impact(int entity, double x, double y, double z, int action) {}
    public record Action(int mode, int value) {}
    public record Fruits(String first, String second, int active) {}
    public record Cast(int entity, int kind, long start, int duration) {}
    /**
     * Both sides report protocol "1" and accept only "1", so a peer whose string differs is
     * refused on connection.
     */
    public static final SimpleChannel CHANNEL=NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends","update19528"),()->"1",v->"1".equals(v),v->"1".equals(v));
    /**
     * Registration is deferred with enqueueWork, and the discriminators 0 to 4 must match on both
     * sides. Action's mode travels as a byte. Mode 0 acts only while the sender's open menu is a
     * SelectTechniqueMenu, mode 1 resends the fruit names, mode 2 cycles them, and any other mode
     * does nothing.
     */
    @SubscribeEvent public static void setup(FMLCommonSetupEvent e){e.enqueueWork(()->{CHANNEL.messageBuilder(Action.class,0,NetworkDirection.PLAY_TO_SERVER).encoder((m,b)->{b.writeByte(m.mode());b.writeInt(m.value());}).decoder(b->new Action(b.readByte(),b.readInt())).consumerMainThread((m,c)->{var p=c.get().getSender();if(p!=null){if(m.mode()==0&&p.f_36096_ instanceof SelectTechniqueMenu)SwordStyles19528.choose(p,m.value());else if(m.mode()==1)fruits(p);else if(m.mode()==2)DualFruits19526.cycle(p);}c.get().setPacketHandled(true);}).add();
    // Names are read with a 256-character limit, so a longer name makes decoding fail. The active
    // index is narrowed to a byte.
    CHANNEL.messageBuilder(Fruits.class,1,NetworkDirection.PLAY_TO_CLIENT).encoder((m,b)->{b.m_130070_(m.first());b.m_130070_(m.second());b.writeByte(m.active());}).decoder(b->new Fruits(b.m_130136_(256),b.m_130136_(256),b.readByte())).consumerMainThread((m,c)->{DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->UpdateClient19528.fruits(m));c.get().setPacketHandled(true);}).add();
// The start field carries the server world's game time, which lets the client measure elapsed
// ticks against it.
CHANNEL.messageBuilder(Cast.class,2,NetworkDirection.PLAY_TO_CLIENT).encoder((m,b)->{b.writeInt(m.entity());b.writeByte(m.kind());b.writeLong(m.start());b.writeInt(m.duration());}).decoder(b->new Cast(b.readInt(),b.readByte(),b.readLong(),b.readInt())).consumerMainThread((m,c)->{DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->UpdateClient19528.cast(m));c.get().setPacketHandled(true);}).add();
CHANNEL.messageBuilder(Impact.class,3,NetworkDirection.PLAY_TO_CLIENT).encoder((m,b)->{b.writeInt(m.entity());b.writeDouble(m.x());b.writeDouble(m.y());b.writeDouble(m.z());b.writeInt(m.action());}).decoder(b->new Impact(b.readInt(),b.readDouble(),b.readDouble(),b.readDouble(),b.readInt())).consumerMainThread((m,c)->{DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->UpdateClient19528.impact(m));c.get().setPacketHandled(true);}).add();
// Cursor coordinates come straight from the client and are passed unchanged to GrimAim1986.accept.
CHANNEL.messageBuilder(Cursor.class,4,NetworkDirection.PLAY_TO_SERVER).encoder((m,b)->{b.writeDouble(m.x());b.writeDouble(m.y());b.writeDouble(m.z());}).decoder(b->new Cursor(b.readDouble(),b.readDouble(),b.readDouble())).consumerMainThread((m,c)->{var p=c.get().getSender();if(p!=null)GrimAim1986.accept(p,m.x(),m.y(),m.z());c.get().setPacketHandled(true);}).add();});}
    /**
     * Sends to the player and to every client tracking them, tagged with the player's entity id.
     */
    public static void impact(ServerPlayer p,Vec3 v,int a){CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(()->p),new Impact(p.m_19879_(),v.f_82479_,v.f_82480_,v.f_82481_,a));}
    /**
     * First is always read. Second becomes an empty string when the tag lacks it, and Active is
     * cut to a byte on encoding.
     */
    public static void fruits(ServerPlayer p){var t=DualFruits19526.data(p);String a=ItemStack.m_41712_(t.m_128469_("First")).m_41786_().getString();String b=t.m_128441_("Second")?ItemStack.m_41712_(t.m_128469_("Second")).m_41786_().getString():"";CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new Fruits(a,b,t.m_128451_("Active")));}
    /**
     * A player is routed through cast so that it also gets its own packet. For other entities only
     * the clients tracking them receive it.
     */
    public static void castActor(LivingEntity e,int k,int d){if(e instanceof ServerPlayer p)cast(p,k,d);else CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(()->e),new Cast(e.m_19879_(),k,e.m_9236_().m_46467_(),d));}
public static void cast(ServerPlayer p,int k,int d){CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(()->p),new Cast(p.m_19879_(),k,p.m_9236_().m_46467_(),d));}}
