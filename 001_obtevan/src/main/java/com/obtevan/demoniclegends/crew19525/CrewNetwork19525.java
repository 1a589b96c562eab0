/*
 * Registers a Forge network channel that carries crew orders from client to server and crew state
 * from server to client. Order packets hold a mode and a member flag. The server handler checks
 * the mode range and the open crew menu before passing the packet to CrewOrders19525.apply. State
 * packets carry four flags that are passed on to CrewGui19525.state on the client. state() builds
 * such a packet, working out the patrol flag from the crew members that CrewOrders19525 reports.
 */
package com.obtevan.demoniclegends.crew19525;

import com.obtevan.demoniclegends.crew19525.client.CrewGui19525;

import java.util.function.Supplier;

import net.mcreator.minepiece.world.inventory.GUIPiratesMemberSettingMenu;
import net.mcreator.minepiece.world.inventory.GUIPiratesSetting2Menu;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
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

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CrewNetwork19525 {
    public record Order(int mode, boolean member) {}
    public record State(boolean member, boolean follow, boolean guard, boolean patrol) {}

    /**
     * Both sides must report version "3", or the channel refuses the connection.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "crew19525"), () -> "3", "3"::equals, "3"::equals);

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration is deferred through enqueueWork rather than run directly inside the setup
        // event.
        event.enqueueWork(() -> {
            // Discriminators 0 and 1 must stay distinct. The mode travels as a signed byte, so a
            // value such as 200 decodes as -56 and is then rejected by the range check in handle.
            CHANNEL.messageBuilder(Order.class, 0, NetworkDirection.PLAY_TO_SERVER)
                    .encoder((m, b) -> { b.writeByte(m.mode); b.writeBoolean(m.member); })
                    .decoder(b -> new Order(b.readByte(), b.readBoolean()))
                    .consumerMainThread(CrewNetwork19525::handle).add();
            CHANNEL.messageBuilder(State.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                    .encoder((m, b) -> {
                        // The write order of the four flags must match the read order in the
                        // decoder below.
                        b.writeBoolean(m.member); b.writeBoolean(m.follow);
                        b.writeBoolean(m.guard); b.writeBoolean(m.patrol);
                    })
                    .decoder(b -> new State(b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean()))
                    .consumerMainThread((m, c) -> {
                        // DistExecutor keeps the client GUI class from being reached on a
                        // dedicated server.
                        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                                () -> () -> CrewGui19525.state(m));
                        c.get().setPacketHandled(true);
                    }).add();
        });
    }

    private static void handle(Order message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // There is no sender when the packet did not come from a player, and the order is then
        // dropped.
        ServerPlayer player = ctx.getSender();
        // Orders are only accepted while the matching crew settings menu is open.
        if (player != null && message.mode >= 0 && message.mode <= 8
                && (message.member
                    ? player.f_36096_ instanceof GUIPiratesMemberSettingMenu
                    : player.f_36096_ instanceof GUIPiratesSetting2Menu))
            CrewOrders19525.apply(player, message.mode, message.member);
        // The packet is marked handled even when the order was rejected.
        ctx.setPacketHandled(true);
    }

    /**
     * The follow and guard flags are sent as given, while patrol is true if any crew member
     * CrewOrders19525 returns is patrolling.
     */
    public static void state(ServerPlayer player, boolean member, boolean follow, boolean guard) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new State(member, follow, guard,
                CrewOrders19525.members(player, member).stream().anyMatch(CrewOrders19525::patrolling)));
    }
}
