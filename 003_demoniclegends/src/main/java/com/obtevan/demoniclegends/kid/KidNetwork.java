/*
 * Channel carrying one client-to-server message, a held-or-released flag, which the server turns
 * into KidController.hold or release for players that pass KidController.fruit.
 */
package com.obtevan.demoniclegends.kid;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class KidNetwork {
    /**
     * Both sides must report protocol "1" to connect.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends","kid171"),()->"1","1"::equals,"1"::equals);
    private static boolean registered;

    /**
     * The flag keeps a second call from registering id 0 again.
     */
    public static void register(){ if(registered) return; registered=true;
        CHANNEL.registerMessage(0,Input.class,Input::encode,Input::decode,Input::handle,Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public record Input(boolean held){
        static void encode(Input m,FriendlyByteBuf b){b.writeBoolean(m.held);}
        static Input decode(FriendlyByteBuf b){return new Input(b.readBoolean());}
        /**
         * Work is queued onto the server thread. Packets with no sender, or from a player failing
         * fruit, are dropped, yet every packet is marked handled.
         */
        static void handle(Input m,Supplier<NetworkEvent.Context> c){NetworkEvent.Context x=c.get();x.enqueueWork(()->{ServerPlayer p=x.getSender(); if(p!=null&&KidController.fruit(p)){if(m.held)KidController.hold(p);else KidController.release(p);}});x.setPacketHandled(true);}
    }
    private KidNetwork(){}
}
