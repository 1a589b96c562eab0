/*
 * Defines the possession packet channel. Clients send Input packets carrying movement and an
 * operation code, and the server replies with State snapshots. Inbound input runs on the server
 * work queue and is dropped unless the sender has a session. Operation 0 applies movement, 1 opens
 * the inventory, and 2 to 5 go to the NPC input handler. State carries the actor's entity id, a
 * victim flag, the session end value, and, when the actor is a player, that player's variable
 * capability and inventory.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.client.PossessionClient;

import java.util.Optional;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class PossessionNetwork {
	/**
	 * Both client and server accept only the exact version string "30", so peers with a different
	 * string are refused.
	 */
	public static final SimpleChannel CHANNEL=NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends","possession_v20"),
		()->"30",v->"30".equals(v),v->"30".equals(v));

	/**
	 * Finds the sending player through the connection's packet listener; returns null when that
	 * listener is not a game listener.
	 */
	public static ServerPlayer physical(NetworkEvent.Context c){if(c.getNetworkManager().m_129538_()instanceof ServerGamePacketListenerImpl l)return l.f_9743_;return null;}

	public static void register(){
		CHANNEL.registerMessage(0,Input.class,Input::encode,Input::decode,(p,ctx)->{NetworkEvent.Context c=ctx.get();c.enqueueWork(()->{ServerPlayer s=physical(c);
			// Operation codes outside 0 to 5 are ignored.
			if(s==null||Possession.session(s)==null)return;if(p.operation==1)PossessionInventory.open(s);else if(p.operation==2)Possession.npcInput(s,2);
			else if(p.operation>=3&&p.operation<=5)Possession.npcInput(s,p.operation);else if(p.operation==0)Possession.input(s,p.side,p.forward,p.yaw,p.pitch,p.jump,p.sneak);});c.setPacketHandled(true);},
			Optional.of(NetworkDirection.PLAY_TO_SERVER));
		// DistExecutor limits the call to the client side, so a dedicated server never reaches
		// PossessionClient.
		CHANNEL.registerMessage(1,State.class,State::encode,State::decode,(p,ctx)->{NetworkEvent.Context c=ctx.get();c.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->PossessionClient.state(p)));c.setPacketHandled(true);},Optional.of(NetworkDirection.PLAY_TO_CLIENT));
	}

	private static void send(ServerPlayer p,State s){CHANNEL.send(PacketDistributor.PLAYER.with(()->p),s);}
	public static void state(ServerPlayer p,Possession.Session s,boolean victim){
		// For actors that are not players, both tags go out empty. Otherwise "Native" holds the
		// capability data, "Items" the inventory list and "Slot" the selected slot.
		CompoundTag vars=new CompoundTag(),inv=new CompoundTag();if(s.actor instanceof ServerPlayer u){u.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v->vars.m_128365_("Native",v.writeNBT()));inv.m_128365_("Items",u.m_150109_().m_36026_(new ListTag()));inv.m_128405_("Slot",u.m_150109_().f_35977_);}send(p,new State(s.actor.m_19879_(),victim,s.end,vars,inv));}
	/**
	 * An actor id of -1 with empty tags tells the client that no session is active.
	 */
	public static void clear(ServerPlayer p){send(p,new State(-1,false,0,new CompoundTag(),new CompoundTag()));}

	public record Input(float side,float forward,float yaw,float pitch,boolean jump,boolean sneak,int operation){
		/**
		 * The write order here must match the read order in decode exactly, or every later field
		 * shifts.
		 */
		static void encode(Input m,FriendlyByteBuf b){b.writeFloat(m.side());b.writeFloat(m.forward());b.writeFloat(m.yaw());b.writeFloat(m.pitch());b.writeBoolean(m.jump());b.writeBoolean(m.sneak());b.m_130130_(m.operation());}
		static Input decode(FriendlyByteBuf b){return new Input(b.readFloat(),b.readFloat(),b.readFloat(),b.readFloat(),b.readBoolean(),b.readBoolean(),b.m_130242_());}}
	public record State(int actor,boolean victim,long end,CompoundTag vars,CompoundTag inventory){
		static void encode(State m,FriendlyByteBuf b){b.m_130130_(m.actor());b.writeBoolean(m.victim());b.writeLong(m.end());b.m_130079_(m.vars());b.m_130079_(m.inventory());}
		static State decode(FriendlyByteBuf b){return new State(b.m_130242_(),b.readBoolean(),b.readLong(),b.m_130260_(),b.m_130260_());}}
}
