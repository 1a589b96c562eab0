/*
 * Defines the mod's voyage network channel and three messages: a JSON state snapshot and a wallet
 * balance sent to clients, and string actions sent to the server. send gathers the player's
 * economy, faction, location, prison, site and domain data into one JSON object for
 * VoyageScreen76. handle routes incoming actions and throttles all of them except refresh with a
 * per-player cooldown. The throttle map is the only state shared between calls.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.FlameAbility;
import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19817.client.BellyHud76;
import com.obtevan.demoniclegends.update19817.client.VoyageScreen76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.Travel77;
import com.obtevan.demoniclegends.update19831.EconomyRules90;
import com.obtevan.demoniclegends.update19831.FishForms90;
import com.obtevan.demoniclegends.update19839.IslandPolicy99;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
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
public final class Network76 {

    /**
     * The protocol version is "3", and both sides accept only "3", so a peer reporting any other
     * version is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "voyages19817"), () -> "3", v -> "3".equals(v), v -> "3".equals(v));

    /**
     * Weak keys let entries for player objects that are no longer referenced be dropped without
     * explicit cleanup on logout.
     */
    private static final Map<ServerPlayer, Long> RATE = new WeakHashMap<>();

    public record State(String json, boolean open) {}
    public record Action(String action, String value) {}

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration is deferred to the main thread through enqueueWork. The discriminators 0, 1
        // and 2 must match on both sides.
        event.enqueueWork(() -> {
            CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder((msg, buf) -> { buf.m_130072_(msg.json, 1 << 20);
                        buf.writeBoolean(msg.open); })
                    .decoder(buf -> new State(buf.m_130136_(1 << 20), buf.readBoolean()))
                    .consumerMainThread((msg, ctx) -> {
                        // DistExecutor runs the screen update only on the client, so a dedicated
                        // server never touches the client class.
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> VoyageScreen76.receive(msg));
                        ctx.get().setPacketHandled(true);
                    }).add();
            CHANNEL.messageBuilder(Action.class, 1, NetworkDirection.PLAY_TO_SERVER)
                    .encoder((msg, buf) -> { buf.m_130070_(msg.action); buf.m_130070_(msg.value); })
                    .decoder(buf -> new Action(buf.m_130136_(24), buf.m_130136_(256)))
                    .consumerMainThread((msg, ctx) -> {
                        ServerPlayer player = ctx.get().getSender();
                        // The handler runs only for a known sender player.
                        if (player != null) handle(player, msg);
                        ctx.get().setPacketHandled(true);
                    }).add();
            CHANNEL.messageBuilder(Wallet.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder((msg, buf) -> buf.writeLong(msg.amount()))
                    .decoder(buf -> new Wallet(buf.readLong()))
                    .consumerMainThread((msg, ctx) -> {
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BellyHud76.balance = msg.amount());
                        ctx.get().setPacketHandled(true);
                    }).add();
        });
    }

    public record Wallet(long amount) {}

    /**
     * The open flag travels with the snapshot to VoyageScreen76.receive. Every resend made from
     * handle passes false.
     */
    public static void send(ServerPlayer player, boolean open) {
        JsonObject data = new JsonObject();
        data.addProperty("initialTab", player.getPersistentData().m_128451_("VoyagePage19817"));
        data.addProperty("notice", player.getPersistentData().m_128461_("VoyageNotice19818"));
        data.addProperty("belly", Belly76.balance(player));
        data.addProperty("domainCost", EconomyRules90.domain(player));
        data.addProperty("islandCost", EconomyRules90.domain(player));
        data.addProperty("fishFruit", FlameAbility.hasFruit(player));
        data.addProperty("rank", Domains76.rank(player));
        data.addProperty("name", player.m_36316_().getName());
        data.addProperty("organization", Factions73.chosen(player));
        data.addProperty("dimension", player.m_9236_().m_46472_().m_135782_().toString());
        data.addProperty("x", player.m_20185_());
        data.addProperty("z", player.m_20189_());
        data.addProperty("prison", Prison76.data(player).m_128451_("Remaining"));
        data.addProperty("claimMode", "island");
        WorldAtlas76.Site currentSite = IslandPolicy99.at(player.m_9236_().m_46472_().m_135782_().toString(),
                player.m_20183_().m_123341_(), player.m_20183_().m_123343_());
        data.addProperty("currentIsland", currentSite == null ? "" : currentSite.id());
        // This is true in any non-overworld dimension, or in the overworld when
        // WorldAtlas76.onePiece says so.
        data.addProperty("islandWorld", !player.m_9236_().m_46472_().m_135782_().toString().equals("minecraft:overworld")
                || WorldAtlas76.onePiece(player.m_9236_()));

        // Sites are serialized with Gson, and then each JSON entry gets a claimable flag by
        // looking its site up again by id.
        JsonArray sites = new Gson().toJsonTree(WorldAtlas76.sites()).getAsJsonArray();
        for (JsonElement element : sites) {
            JsonObject site = element.getAsJsonObject();
            site.addProperty("claimable", IslandPolicy99.claimable(
                    WorldAtlas76.site(site.get("id").getAsString())));
        }
        data.add("sites", sites);
        data.add("domains", Domains76.get(player.m_20194_()).rows(player));
        // The state is sent only to this player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new State(data.toString(), open));
    }

    private static void handle(ServerPlayer player, Action action) {
        long now = player.m_20194_().m_129783_().m_46467_();
        // refresh bypasses the cooldown and does not update it.
        if (action.action.equals("refresh")) { send(player, false); return; }
        // Each non-refresh action sets the next allowed time to now + 3. An action at 100 allows
        // the next one at 103, and anything arriving at 101 or 102 is dropped without extending
        // the wait. The Long.MIN_VALUE default lets a player's first action through.
        if (now < RATE.getOrDefault(player, Long.MIN_VALUE)) return;
        RATE.put(player, now + 3);
        if (action.action.equals("fishform")) { FishForms90.change(player); send(player, false); return; }
        if (action.action.equals("travel")) { Travel77.request(player, action.value, true); return; }
        if (action.action.equals("pay")) {
            // The value is expected as "name|amount". With a split limit of 2, any further '|'
            // stays in the amount and makes parseLong fail, which is silently ignored.
            String[] parts = action.value.split("\\|", 2);
            if (parts.length == 2) {
                ServerPlayer target = player.m_20194_().m_6846_().m_11255_(parts[0]);
                try {
                    if (target != null && Belly76.pay(player, target, Long.parseLong(parts[1]))) {
                        player.m_5661_(Component.m_237113_("Payment sent to " + parts[0]), false);
                    }
                } catch (NumberFormatException ignored) {}
            }
            // The snapshot is resent even when the payment fails, so the client's displayed
            // balance reflects the server's.
            send(player, false); return;
        }
        // Every action name not matched above is passed to Domains76.
        Domains76.action(player, action.action, action.value);
    }

    private Network76() {}
}
