/*
 * Defines one Forge network channel with five message types. Two are player-to-server requests
 * (style choices and covenant actions), and three are server-to-client state updates (freeze,
 * transformation and a culverin point set). register must run before any message is sent, since it
 * binds each record to its index and codec. Every handler defers its work to the game thread with
 * enqueueWork and marks the packet handled straight away. Client-bound handlers go through
 * DistExecutor, so client-only classes are reached only on the client.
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
    private static final String VERSION = "8";
    /**
     * Both directions accept only the exact VERSION string, so a peer built with a different value
     * is rejected for this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("demoniclegends", "styles_v17"), () -> VERSION,
            version -> version.equals(VERSION), version -> version.equals(VERSION));

    public static void register() {
        // Choose carries a single int code, and the server reads its meaning from the range it
        // falls in.
        CHANNEL.registerMessage(0, Choose.class, (m, b) -> b.m_130130_(m.style), b -> new Choose(b.m_130242_()),
                (m, c) -> {
                    NetworkEvent.Context x = c.get();
                    x.enqueueWork(() -> {
                        ServerPlayer sp = x.getSender();
                        // A packet with no sending player is dropped.
                        if (sp == null) return;
                        // The Loki style may only be picked from a skill selector menu, item or skill slot
                        String menu = sp.f_36096_.getClass().getName().toLowerCase();
                        // Passes if the open menu's class name (lower-cased) contains one of three
                        // fragments, if any stack in the inventory list is a SkillSelectorItem, or
                        // if the player's PlayerSkill1 capability value is 1701.
                        boolean skillSelector = menu.contains("skillselect")
                                || menu.contains("skill_select")
                                || menu.contains("selecttechnique")
                                || sp.m_150109_().f_35974_.stream().anyMatch(s ->
                                        s.m_41720_() instanceof SkillSelectorItem)
                                || sp.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                                .map(v -> v.PlayerSkill1 == 1701.0).orElse(false);
                        // Codes by range: 1701 with a selector picks the Loki style. While that
                        // style is active, 1900 steps forward, 1901 steps back and 1902 casts.
                        // 2000-2002 do the same for FruitAbility when its kind is 1 and no
                        // Possession session exists. 1800 up to 1800 + MOVES.length - 1 picks a
                        // move by offset, e.g. 1803 picks index 3. Anything else is ignored.
                        if (skillSelector && m.style == 1701) {
                            LokiStyle.choose(sp, m.style);
                        } else if (LokiStyle.active(sp) && m.style >= 1900
                                && m.style <= 1902) {
                            if (m.style == 1902) LokiStyle.cast(sp);
                            else LokiStyle.select(sp, m.style == 1901 ? -1 : 1);
                        } else if (m.style >= 2000 && m.style <= 2002
                                && FruitAbility.kind(sp) == 1 && Possession.session(sp) == null) {
                            if (m.style == 2002) FruitAbility.cast(sp);
                            else FruitAbility.select(sp, m.style == 2001 ? -1 : 1);
                        } else if (m.style >= 1800
                                && m.style < 1800 + LokiStyle.MOVES.length
                                && (skillSelector || LokiStyle.active(sp))) {
                            LokiStyle.chooseMove(sp, m.style - 1800);
                        }
                    });
                    c.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Freeze is written as a tick count followed by the x, y and z doubles, and the decoder
        // reads them back in the same order.
        CHANNEL.registerMessage(1, Freeze.class, (m, b) -> {
            b.m_130130_(m.ticks);
            b.writeDouble(m.x);
            b.writeDouble(m.y);
            b.writeDouble(m.z);
        }, b -> new Freeze(b.m_130242_(), b.readDouble(), b.readDouble(), b.readDouble()), (m, c) -> {
            NetworkEvent.Context x = c.get();
            // DistExecutor keeps FreezeClient from being loaded on a dedicated server.
            x.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> FreezeClient.state(m)));
            c.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Transform.class, (m, b) -> {
            b.m_130130_(m.id);
            b.m_130130_(m.kind);
            b.m_130130_(m.ticks);
        }, b -> new Transform(b.m_130242_(), b.m_130242_(), b.m_130242_()), (m, c) -> {
            NetworkEvent.Context x = c.get();
            x.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TransformationClouds.state(m)));
            c.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // The decoder always reads exactly 18 doubles, so a sender's points array must hold 18
        // values or the stream falls out of step.
        CHANNEL.registerMessage(3, Culverin.class, (m, b) -> {
            b.m_130130_(m.id);
            b.m_130130_(m.ticks);
            for (double v : m.points) b.writeDouble(v);
        }, b -> {
            int id = b.m_130242_();
            int ticks = b.m_130242_();
            double[] p = new double[18];
            for (int i = 0; i < p.length; i++) p[i] = b.readDouble();
            return new Culverin(id, ticks, p);
        }, (m, c) -> {
            NetworkEvent.Context x = c.get();
            x.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> OmenClient.state(m)));
            c.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Action 0 triggers Covenant.power and action 1 toggles Infusion; any other value does
        // nothing.
        CHANNEL.registerMessage(4, CovenantPower.class, (m, b) -> b.m_130130_(m.action),
                b -> new CovenantPower(b.m_130242_()),
                (m, c) -> {
                    NetworkEvent.Context x = c.get();
                    x.enqueueWork(() -> {
                        ServerPlayer sp = x.getSender();
                        if (sp != null) {
                            if (m.action == 0) Covenant.power(sp);
                            else if (m.action == 1) Infusion.toggle(sp);
                        }
                    });
                    x.setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Sends to this player only, flattening origin into the record's x, y and z.
     */
    public static void freeze(ServerPlayer player, int ticks, Vec3 origin) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Freeze(ticks, origin.f_82479_, origin.f_82480_, origin.f_82481_));
    }

    public record Choose(int style) {
    }

    public record Freeze(int ticks, double x, double y, double z) {
    }

    public record Transform(int id, int kind, int ticks) {
    }

    /**
     * points is an array, so this record's equality and hashing compare it by identity, not by its
     * contents.
     */
    public record Culverin(int id, int ticks, double[] points) {
    }

    public record CovenantPower(int action) {
    }
}
