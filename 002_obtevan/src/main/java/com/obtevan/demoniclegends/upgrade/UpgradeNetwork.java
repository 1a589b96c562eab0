/*
 * Defines one Forge SimpleChannel and its five message records. Choose and CovenantPower go from
 * client to server, and Freeze, Transform and Culverin go from server to client. register must run
 * before any send, because it binds each record to a fixed index and to an encoder and decoder
 * that must handle fields in the same order. Every handler defers its work through enqueueWork and
 * marks the packet handled. Server handlers act on the sending player, and client handlers pass
 * the record to a client-side class through DistExecutor.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.client.FreezeClient;
import com.obtevan.demoniclegends.client.TransformationClouds;
import com.obtevan.demoniclegends.culverin.client.OmenClient;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.standalone.Infusion;

import java.util.Optional;

import net.mcreator.minepiece.item.SkillSelectorItem;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class UpgradeNetwork {
    /**
     * Each record's fields are written and read in declaration order by the matching codec in
     * register.
     */
    public record Choose(int style) {}
    public record Freeze(int ticks, double x, double y, double z) {}
    public record Transform(int id, int kind, int ticks) {}
    public record Culverin(int id, int ticks, double[] points) {}
    public record CovenantPower(int action) {}

    /**
     * Both the client check and the server check accept only the version string 8, so any other
     * version is rejected in either direction.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "styles_v17"), () -> "8",
            value -> value.equals("8"), value -> value.equals("8"));

    public static void register() {
        // Index 0: a single int style code from the client, routed on the server by its value.
        CHANNEL.registerMessage(0, Choose.class, (message, buf) -> buf.m_130130_(message.style),
                buf -> new Choose(buf.m_130242_()), (message, access) -> {
                    NetworkEvent.Context context = access.get();
                    context.enqueueWork(() -> {
                        ServerPlayer player = context.getSender();
                        // A null sender leaves no player to act for, so the message is dropped.
                        if (player == null) return;
                        // The player counts as using the skill selector when any of these holds:
                        // the lowercased class name of f_36096_ contains skillselect, skill_select
                        // or selecttechnique; any stack in f_35974_ holds a SkillSelectorItem; or
                        // the PLAYER_VARIABLES_CAPABILITY value PlayerSkill1 equals 1701. A
                        // missing capability gives false.
                        boolean skill = player.f_36096_.getClass().getName().toLowerCase().contains("skillselect")
                                || player.f_36096_.getClass().getName().toLowerCase().contains("skill_select")
                                || player.f_36096_.getClass().getName().toLowerCase().contains("selecttechnique")
                                || player.m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_41720_() instanceof SkillSelectorItem)
                                || player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                                .map(s -> s.PlayerSkill1 == 1701d).orElse(false);
                        // Branches are tried in order and at most one runs. 1701 picks the Loki
                        // style, but only with the selector check above. 1900 to 1902 act on an
                        // active Loki style: 1900 selects with +1, 1901 with -1, and 1902 casts.
                        // 2000 to 2002 do the same for FruitAbility when its kind is 1 and there
                        // is no Possession session. From 1800 up a move index is chosen, so 1803
                        // calls chooseMove with 3 when MOVES has more than three entries. 1701
                        // without the selector matches nothing.
                        if (skill && message.style == 1701) LokiStyle.choose(player, message.style);
                        else if (LokiStyle.active(player) && message.style >= 1900 && message.style <= 1902) {
                            if (message.style == 1902) LokiStyle.cast(player); else LokiStyle.select(player, message.style == 1901 ? -1 : 1);
                        } else if (message.style >= 2000 && message.style <= 2002 && FruitAbility.kind(player) == 1
                                && Possession.session(player) == null) {
                            if (message.style == 2002) FruitAbility.cast(player); else FruitAbility.select(player, message.style == 2001 ? -1 : 1);
                        } else if (message.style >= 1800 && message.style < 1800 + LokiStyle.MOVES.length) LokiStyle.chooseMove(player, message.style - 1800);
                    });
                    // The packet is marked handled at once; the queued work runs later on the main
                    // thread.
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Index 1: a freeze duration plus a centre point, sent by freeze below.
        CHANNEL.registerMessage(1, Freeze.class, (message, buf) -> {
                    buf.m_130130_(message.ticks); buf.writeDouble(message.x); buf.writeDouble(message.y); buf.writeDouble(message.z);
                }, buf -> new Freeze(buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble()),
                (message, access) -> {
                    NetworkEvent.Context context = access.get();
                    // DistExecutor evaluates the inner supplier only on the client, so
                    // FreezeClient is never reached on a dedicated server.
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> FreezeClient.state(message)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Index 2: three ints written and read back in the order id, kind, ticks.
        CHANNEL.registerMessage(2, Transform.class, (message, buf) -> {
                    buf.m_130130_(message.id); buf.m_130130_(message.kind); buf.m_130130_(message.ticks);
                }, buf -> new Transform(buf.m_130242_(), buf.m_130242_(), buf.m_130242_()),
                (message, access) -> {
                    NetworkEvent.Context context = access.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> TransformationClouds.state(message)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, Culverin.class, (message, buf) -> {
                    buf.m_130130_(message.id); buf.m_130130_(message.ticks);
                    // The encoder writes every element it is given, but the decoder reads exactly
                    // 18 doubles. Senders must therefore pass an 18-element array to keep the
                    // buffer aligned.
                    for (double point : message.points) buf.writeDouble(point);
                }, buf -> {
                    final int id = buf.m_130242_();
                    final int ticks = buf.m_130242_();
                    double[] points = new double[18];
                    for (int index = 0; index < points.length; index++) points[index] = buf.readDouble();
                    return new Culverin(id, ticks, points);
                }, (message, access) -> {
                    NetworkEvent.Context context = access.get();
                    context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> OmenClient.state(message)));
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Index 4: action 0 calls Covenant.power, action 1 toggles Infusion, and any other value
        // does nothing.
        CHANNEL.registerMessage(4, CovenantPower.class, (message, buf) -> buf.m_130130_(message.action),
                buf -> new CovenantPower(buf.m_130242_()), (message, access) -> {
                    NetworkEvent.Context context = access.get();
                    context.enqueueWork(() -> {
                        ServerPlayer player = context.getSender();
                        if (player == null) return;
                        if (message.action == 0) Covenant.power(player);
                        else if (message.action == 1) Infusion.toggle(player);
                    });
                    context.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Sends a Freeze to this one player, carrying the ticks and the centre's three coordinates.
     */
    public static void freeze(final ServerPlayer player, final int ticks, final Vec3 center) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Freeze(ticks, center.f_82479_, center.f_82480_, center.f_82481_));
    }
}
