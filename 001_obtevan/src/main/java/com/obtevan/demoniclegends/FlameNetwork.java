/*
 * Defines the mod's network channel. It carries one player request to the server and two
 * form-state messages to the client. Client handlers run through DistExecutor, so a dedicated
 * server never calls the client classes. Server requests are dispatched by move number, and the
 * same number means different things depending on whether the sender has a fruit ability.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.client.DemonFormClient;
import com.obtevan.demoniclegends.client.FruitFormClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class FlameNetwork {
    private static final String VERSION = "5";
    /**
     * A client and server connect only when both report exactly "5" on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("demoniclegends", "flame"),
            () -> VERSION, VERSION::equals, VERSION::equals);
    public static void register() {
        CHANNEL.messageBuilder(FruitForms.State.class, 1, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(FruitForms.State::encode).decoder(FruitForms.State::decode)
            .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FruitFormClient.accept(m))).add();
        CHANNEL.messageBuilder(DemonConversion.State.class, 2, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(DemonConversion.State::encode).decoder(DemonConversion.State::decode)
            .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DemonFormClient.accept(m))).add();
        // Packet ids are 0 for this request and 1 and 2 for the client-bound states.
        CHANNEL.messageBuilder(Request.class, 0, NetworkDirection.PLAY_TO_SERVER).encoder(Request::encode).decoder(Request::decode).consumerMainThread((m, c) -> {
            ServerPlayer player = c.get().getSender(); if (player == null) return;
            // A fruit user (kind above 0) maps moves 0 to 6 to transform, cast, select back or
            // forward, the two dragon inputs, and scratch; unknown moves do nothing.
            if (FruitAbility.kind(player) > 0) switch (m.move) { case 0 -> FruitAbility.transform(player); case 1 -> FruitAbility.cast(player); case 2 -> FruitAbility.select(player, -1); case 3 -> FruitAbility.select(player, 1); case 4 -> PlayerDragonCombat.input(player, true); case 5 -> PlayerDragonCombat.input(player, false); case 6 -> PlayerDragonCombat.scratch(player); default -> {} }
            else if (m.move == 0) FlameAbility.activate(player); else if (m.move >= 1 && m.move <= 3) FlameAbility.attack(player, m.move == 1 ? 29 : m.move == 2 ? 30 : 32);
        }).add();
    }
    /**
     * The move is written and read as a variable-length int, so both sides must keep this
     * single-field layout.
     */
    public record Request(int move) { public static void encode(Request m, FriendlyByteBuf b) { b.m_130130_(m.move); } public static Request decode(FriendlyByteBuf b) { return new Request(b.m_130242_()); } }
}
