package com.obtevan.demoniclegends;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.Launcher;

/** The program started once per JVM through the launcher; tests type lines as its player and read what they print. */
final class Game {
    private static boolean started;
    private static Vec3 HOME;
    private static CompoundTag JOINED;
    private static net.minecraft.nbt.Tag VARS;

    private Game() {}

    static synchronized void start() {
        if (started) return;
        started = true;
        try {
            Launcher.start(Path.of("target", "run"));
            HOME = Launcher.player().m_20182_();
            JOINED = Launcher.player().getPersistentData().m_6426_();
            VARS = vars().writeNBT();
        } catch (Exception e) {
            throw new IllegalStateException("the launcher did not start", e);
        }
    }

    /** Types a line (`/command`, `tick N`, `use`, `press KEY`) and returns what it printed: chat, feedback, logs. */
    static String line(String line) {
        start();
        return capture(() -> Launcher.line(line));
    }

    /** What an action prints (a packet handled, a method the host calls), as for a typed line. */
    static synchronized String capture(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeStream(out, captured), true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    static void tick(int n) { line("tick " + n); }

    /** A fresh scene: the player's form ended, every other entity discarded, the player healed where it started, with the data it joined with, no effects and an empty inventory. */
    static void clear() {
        FruitAbility.stop(player()); // a form is ended, not only its entity discarded below
        CompoundTag data = player().getPersistentData();
        for (String key : new ArrayList<>(data.m_128431_())) data.m_128473_(key);
        data.m_128391_(JOINED.m_6426_());
        vars().readNBT(VARS.m_6426_());
        player().f_8941_.m_143473_(net.minecraft.world.level.GameType.SURVIVAL);
        for (Entity e : level().m_8583_()) if (e != player()) e.m_146870_();
        player().m_6021_(HOME.f_82479_, HOME.f_82480_, HOME.f_82481_);
        player().m_146922_(0); player().m_146926_(0); // attack and interact turn the player
        if (level().m_7726_().m_8481_() instanceof net.minecraft.world.level.levelgen.FlatLevelSource) // the ground around home as the flat world made it
            for (net.minecraft.core.BlockPos pos : net.minecraft.core.BlockPos.m_121940_(net.minecraft.core.BlockPos.m_274446_(HOME).m_7918_(-24, -6, -24), net.minecraft.core.BlockPos.m_274446_(HOME).m_7918_(24, 24, 24))) {
                var state = (pos.m_123342_() <= 63 ? net.minecraft.world.level.block.Blocks.f_50069_ : net.minecraft.world.level.block.Blocks.f_50016_).m_49966_();
                if (level().m_8055_(pos) != state) level().m_7731_(pos, state, 2);
            }
        player().m_20256_(Vec3.f_82478_);
        player().m_150109_().m_6211_();
        for (MobEffectInstance effect : new ArrayList<>(player().m_21220_())) player().m_21195_(effect.m_19544_());
        player().m_21153_(player().m_21233_());
    }

    private static net.mcreator.minepiece.network.MinepieceModVariables.PlayerVariables vars() {
        return Launcher.player().getCapability(net.mcreator.minepiece.network.MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElseThrow(IllegalStateException::new);
    }

    /** `/give @s id` into an emptied inventory, so the item lands in the held slot. */
    static String hold(String id) {
        player().m_150109_().m_6211_();
        player().m_150109_().f_35977_ = 0;
        return line("/give @s " + id);
    }

    static MinecraftServer server() { start(); return Launcher.server(); }

    static ServerLevel level() { return player().m_284548_(); }

    static ServerPlayer player() { start(); return Launcher.player(); }

    /** `/summon id x y z` at the given offset from the player; returns the newest entity of that type. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T spawn(String id, double dx, double dy, double dz) {
        ServerPlayer p = player();
        String out = line("/summon " + id + " " + (p.m_20185_() + dx) + " " + (p.m_20186_() + dy) + " " + (p.m_20189_() + dz));
        Object type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(id));
        Entity newest = null;
        for (Entity e : level().m_8583_())
            if (e.m_6095_() == type && (newest == null || e.m_19879_() > newest.m_19879_())) newest = e;
        if (newest == null) throw new AssertionError("no " + id + " after /summon:\n" + out);
        return (T) newest;
    }

    /** The newest entity of a class in the level, or null. */
    static <T extends Entity> T newest(Class<T> type) {
        T newest = null;
        for (Entity e : level().m_8583_())
            if (type.isInstance(e) && (newest == null || e.m_19879_() > newest.m_19879_())) newest = type.cast(e);
        return newest;
    }

    private static final class TeeStream extends OutputStream {
        private final OutputStream a, b;
        TeeStream(OutputStream a, OutputStream b) { this.a = a; this.b = b; }
        @Override public void write(int c) throws java.io.IOException { a.write(c); b.write(c); }
        @Override public void write(byte[] buf, int off, int len) throws java.io.IOException { a.write(buf, off, len); b.write(buf, off, len); }
    }

    /** The race and organization screens that open after login take the keys until chosen: Human and the pirates, once, by clicks. */
    static void chooseRace() {
        tick(1);
        if (!(net.minecraft.client.Minecraft.m_91087_().f_91080_ instanceof com.obtevan.demoniclegends.races1960.client.RaceScreen)) return;
        line("click Human");
        line("click Choose");
        tick(2);
        line("click Confirm");
    }
}
