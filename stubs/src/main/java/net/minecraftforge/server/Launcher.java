// Stand-in for the Forge/Minecraft host that loads the mod (a single-player game: Forge's loader, the integrated server and
// the client): loads the mods, starts a server with one flat level and one operator player, then plays typed lines from stdin
// (`world TYPE` quits that world and opens a new one of another world type, as the title screen's Create New World does).
package net.minecraftforge.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public class Launcher {
    private static MinecraftServer server;
    private static ServerPlayer player, acting;
    private static Path runDir;
    private static int worlds;
    private static final com.mojang.brigadier.CommandDispatcher<CommandSourceStack> clientCommands = new com.mojang.brigadier.CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        // log4j-api alone logs through its simple logger: send INFO and up to stdout.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
        System.setProperty("org.apache.logging.log4j.simplelog.logFile", "system.out");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        MixinHost.launch(args);
    }

    /** The game, its classes loaded through the host's Mixin transformer. */
    public static void play(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "target/run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) line(line);
        quit();
        System.exit(0);
    }

    /** Quitting the world: the client leaves, then the server stops (players out, levels saved and unloaded), and the client is back on the title screen. */
    private static void quit() {
        Minecraft mc = Minecraft.m_91087_();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(new MultiPlayerGameMode(), mc.f_91074_, new Connection(PacketFlow.CLIENTBOUND)));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(mc.f_91073_));
        ServerLifecycleHooks.handleServerStopping(server);
        server.m_6846_().m_11286_(player);
        server.m_7041_();
        for (ServerLevel l : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(l));
        ServerLifecycleHooks.handleServerStopped(server);
        mc.m_91152_(null); // back on the title screen: the client ticks with no level and no player
        mc.f_91073_ = null;
        mc.f_91074_ = null;
        mc.m_91398_();
    }

    /** Loads the mods and starts the server with its player: what play does before it reads lines. */
    public static void start(Path dir) throws Exception {
        runDir = dir.toAbsolutePath();
        FMLPaths.loadAbsolutePaths(runDir);
        net.minecraft.server.Bootstrap.m_135870_(); // the vanilla registries, before any mod loads
        FMLEnvironment.dist = Dist.CLIENT; // a single-player game: both sides' subscribers load
        ModLoader.get().loadMods(net.mcreator.minepiece.MinepieceMod.class,
            Class.forName("com.obtevan.demoniclegends.DemonicLegends"), Class.forName("com.obtevan.doflamingomob.DoflamingoMod"));
        buildRenderers();
        // The client's packets come from its own player (the first player stays first on the server only until he respawns), or from
        // the player an `as` line plays.
        net.minecraftforge.network.simple.SimpleChannel.setLocalPlayer(() -> acting != null ? acting
            : Minecraft.m_91087_().f_91074_ == null ? null : server.m_6846_().m_11259_(Minecraft.m_91087_().f_91074_.m_20148_()));
        open(MinecraftServer.FLAT, new java.util.Random().nextLong());
    }

    /** Creates a new world of a world type and seed and joins it as the player (the title screen's Create New World). */
    private static void open(ResourceLocation type, long seed) {
        Path world = runDir.resolve(worlds++ == 0 ? "world" : "world" + worlds);
        try { java.nio.file.Files.createDirectories(world); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        server = new MinecraftServer(world, type, seed); // its Commands post RegisterCommandsEvent with the dispatcher
        ServerLifecycleHooks.handleServerAboutToStart(server);
        for (ServerLevel l : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(l));
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLevel level = server.m_129783_();
        GameProfile profile = profile("Player");
        player = new ServerPlayer(server, level, profile);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91403_().addPlayer(profile.getId(), player.f_8941_.m_9290_());
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, profile);
        mc.f_91074_.m_20234_(player.m_19879_()); // the login packet's id: the server player's (a respawn keeps it)
        mc.f_91074_.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), 0F, 0F);
        ServerLifecycleHooks.handleServerStarted(server);
        server.m_6846_().m_11261_(new Connection(PacketFlow.SERVERBOUND), player); // posts PlayerLoggedInEvent
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(mc.f_91073_)); // the client joins: its level, its player
        mc.f_91073_.m_7967_(mc.f_91074_);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(new MultiPlayerGameMode(), mc.f_91074_, new Connection(PacketFlow.CLIENTBOUND)));
        // Forge's client command handler: the client's own commands, registered when the player joins a world.
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RegisterClientCommandsEvent(clientCommands,
            net.minecraft.commands.CommandBuildContext.m_255183_(server.m_206579_())));
        System.out.println("[launcher] ready; client command roots: " + String.join(" ", clientCommands.getRoot().getChildren().stream().map(CommandNode::getName).toList()));
        System.out.println("[launcher] ready; command roots: " + String.join(" ", server.m_129892_().m_82094_().getRoot().getChildren().stream().map(CommandNode::getName).toList()));
    }

    /** Plays one typed line as the player (a command, tick N, use, press KEY); output goes to stdout. */
    public static void line(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        System.out.println("> " + line);
        try {
            Object screen = Minecraft.m_91087_().f_91080_, menu = player.f_36096_;
            String shown = shown();
            run(line);
            for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_21224_() && p.m_213877_()) { // the death screen's respawn
                ServerPlayer back = server.m_6846_().m_11236_(p, false);
                System.out.println("[launcher] " + (p == player ? "" : p.m_36316_().getName() + " ") + "respawned");
                if (p == player) player = back;
            }
            if (player.f_36096_ != menu && player.f_36096_ != player.f_36095_)
                System.out.println("[server] menu opened: " + slots(player.f_36096_));
            String now = shown();
            if (now != null && (Minecraft.m_91087_().f_91080_ != screen || !now.equals(shown))) System.out.println(now);
            else if (now == null && screen != null) System.out.println("[screen] closed");
        } catch (Throwable t) {
            System.out.println("[launcher] failed: " + t);
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c != t) System.out.println("  caused by: " + c);
                StackTraceElement[] st = c.getStackTrace();
                for (int i = 0; i < Math.min(10, st.length); i++) System.out.println("    at " + st[i]);
            }
        }
    }

    public static MinecraftServer server() { return server; }

    public static ServerPlayer player() { return player; }

    private static void run(String line) {
        if (line.startsWith("/") && clientCommands.getRoot().getChild(line.substring(1).split(" ", 2)[0]) != null) {
            LocalPlayer local = Minecraft.m_91087_().f_91074_;
            CommandSourceStack source = new CommandSourceStack(printing(m -> System.out.println("[chat] " + m.getString())), local.m_20182_(), Vec2.f_82462_, null, 0,
                local.m_7755_().getString(), local.m_5446_(), null, local);
            try {
                System.out.println("[launcher] client command result " + clientCommands.execute(line.substring(1), source));
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                source.m_81352_(Component.m_237113_(e.getMessage()));
            }
        } else if (line.startsWith("/")) {
            int result = server.m_129892_().m_230957_(playerSource(), line);
            System.out.println("[launcher] command result " + result);
        } else if (line.startsWith("tick")) {
            int n = line.length() > 4 ? Integer.parseInt(line.substring(4).strip()) : 1;
            for (int i = 0; i < n; i++) tick();
        } else if (line.equals("use")) {
            Minecraft.m_91087_().f_91077_ = null; // looking at nothing
            System.out.println("[launcher] using " + (player.m_21205_().m_41619_() ? "empty hand" : player.m_21205_().m_41720_()));
            System.out.println("[launcher] use: " + Minecraft.m_91087_().useClick() + (player.m_6117_() ? ", held" : ""));
            held();
        } else if (line.startsWith("press ")) {
            KeyMapping key = key(line.substring(6).strip());
            if (key != null) { key.press(); tick(); key.m_7249_(false); }
        } else if (line.startsWith("hold ")) { // a key held down for N ticks, then let go
            String[] a = line.substring(5).strip().split(" +");
            KeyMapping key = key(a[0]);
            if (key != null) { key.press(); for (int i = 0, n = a.length > 1 ? Integer.parseInt(a[1]) : 1; i < n; i++) tick(); key.release(); }
        } else if (line.equals("sneak on") || line.equals("sneak off")) {
            sneak(line.endsWith("on"));
        } else if (line.startsWith("world ")) { // Save and Quit, then Create New World of that world type and seed (a random one if none is typed)
            String[] a = line.substring(6).strip().split(" +");
            ResourceLocation type = new ResourceLocation(a[0]);
            if (!type.equals(MinecraftServer.FLAT) && Launcher.class.getClassLoader().getResource(MinecraftServer.preset(type)) == null)
                System.out.println("[launcher] no world type " + type + " (minecraft:flat, or a world preset in data/<ns>/worldgen/world_preset)");
            else { quit(); open(type, a.length > 1 ? Long.parseLong(a[1]) : new java.util.Random().nextLong()); }
        } else if (line.equals("esc")) { // the Escape key, to the open screen
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen == null) System.out.println("[launcher] no screen open");
            else if (!screen.m_6913_()) System.out.println("[launcher] " + screen.getClass().getSimpleName() + " does not close with Escape");
            else screen.m_7933_(256, 0, 0);
        } else if (line.startsWith("click ")) {
            click(line.substring(6).strip());
        } else if (line.startsWith("field ")) {
            field(Integer.parseInt(line.substring(6).strip()));
        } else if (line.startsWith("type ")) {
            type(line.substring(5));
        } else if (line.equals("attack") || line.startsWith("attack ") || line.startsWith("interact ")) {
            entityClick(line.contains(" ") ? line.substring(line.indexOf(' ') + 1).strip() : "", line.startsWith("attack"));
        } else if (line.startsWith("useon ")) {
            useOn(line.substring(6).strip().split(" +"));
        } else if (line.startsWith("menuclick ")) {
            menuClick(Integer.parseInt(line.substring(10).strip()));
        } else if (line.startsWith("slot ")) { // the hotbar slot the mouse wheel would select
            player.m_150109_().f_35977_ = Integer.parseInt(line.substring(5).strip());
            System.out.println("[launcher] holding " + player.m_21205_());
        } else if (line.startsWith("login ")) {
            login(line.substring(6).strip());
        } else if (line.startsWith("as ")) {
            as(line.substring(3).strip());
        } else if (line.equals("hud")) {
            hud();
        } else if (line.startsWith("tab ")) {
            tab(line.substring(4).strip());
        } else System.out.println("[launcher] unknown line; use /command, tick N, use, useon X Y Z [FACE], attack [SELECTOR], interact SELECTOR, "
            + "slot N, press KEY, hold KEY N, sneak on|off, click LABEL, field N, type TEXT, esc, menuclick N, world TYPE, login NAME, as NAME LINE, hud, tab ID");
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** Another player joins the server beside the first (the server's login, with its events); the one client learns of him in its player list. */
    private static void login(String name) {
        if (server.m_6846_().m_11255_(name) != null) { System.out.println("[launcher] " + name + " is already on the server"); return; }
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), profile(name));
        Minecraft.m_91087_().m_91403_().addPlayer(p.m_20148_(), p.f_8941_.m_9290_());
        server.m_6846_().m_11261_(new Connection(PacketFlow.SERVERBOUND), p); // posts PlayerLoggedInEvent
        System.out.println("[launcher] " + name + " joined at " + p.m_20183_().m_123341_() + " " + p.m_20183_().m_123342_() + " " + p.m_20183_().m_123343_());
    }

    /** `as NAME LINE`: LINE played by another player on the server: what the line sends to the server comes from him (the one client
     *  stays the first player's: its own lines are refused, and what the server sends him reaches no client). */
    private static void as(String rest) {
        String[] parts = rest.split(" ", 2);
        ServerPlayer other = server.m_6846_().m_11255_(parts[0]), self = player;
        String inner = parts.length > 1 ? parts[1].strip() : "";
        String verb = inner.split(" ", 2)[0];
        if (other == null) System.out.println("[launcher] no player " + parts[0] + " on the server (login NAME first)");
        else if (inner.isEmpty()) System.out.println("[launcher] as NAME LINE: nothing to play");
        else if (java.util.Set.of("tick", "press", "esc", "hud", "tab", "world", "login", "as", "click", "field", "type", "hold").contains(verb)
                || inner.startsWith("/") && clientCommands.getRoot().getChild(inner.substring(1).split(" ", 2)[0]) != null)
            System.out.println("[launcher] " + verb + (verb.equals("tick") ? " is the game's, not a player's" : " is played on the client, which is " + self.m_36316_().getName() + "'s"));
        else {
            player = acting = other; // the line's input reaches the server from him
            try { run(inner); } finally { player = self; acting = null; }
        }
    }

    /** The HUD of one frame (Forge's overlays and RenderGuiEvent) drawn on a GuiGraphics that records the text it is given. */
    private static void hud() {
        java.util.List<String> drawn = new java.util.ArrayList<>();
        net.minecraft.client.gui.GuiGraphics graphics = new net.minecraft.client.gui.GuiGraphics() {
            private int text(net.minecraft.client.gui.Font f, String s, int x, int y) { drawn.add(s + "  @" + x + "," + y); return x + f.m_92895_(s); }
            public int m_280488_(net.minecraft.client.gui.Font f, String s, int x, int y, int c) { return text(f, s, x, y); }
            public int m_280056_(net.minecraft.client.gui.Font f, String s, int x, int y, int c, boolean shadow) { return text(f, s, x, y); }
            public int m_280430_(net.minecraft.client.gui.Font f, Component s, int x, int y, int c) { return text(f, s.getString(), x, y); }
            public void m_280137_(net.minecraft.client.gui.Font f, String s, int x, int y, int c) { text(f, s, x - f.m_92895_(s) / 2, y); } // centred
            public void m_280653_(net.minecraft.client.gui.Font f, Component s, int x, int y, int c) { m_280137_(f, s.getString(), x, y, c); }
            public void m_280554_(net.minecraft.client.gui.Font f, Component s, int x, int y, int w, int c) { text(f, s.getString(), x, y); }
        };
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) { System.out.println("[hud] no player: no HUD is drawn"); return; }
        new net.minecraftforge.client.gui.overlay.ForgeGui(mc).m_280421_(graphics, mc.m_91296_());
        if (drawn.isEmpty()) System.out.println("[hud] no text drawn");
        for (String d : drawn) System.out.println("[hud] " + d);
    }

    /** The items of a creative tab as the creative inventory lists them (open only in creative mode). */
    private static void tab(String id) {
        net.minecraftforge.registries.IForgeRegistry<net.minecraft.world.item.CreativeModeTab> tabs =
            net.minecraftforge.registries.RegistryManager.ACTIVE.getRegistry(net.minecraft.core.registries.Registries.f_279569_);
        net.minecraft.world.item.CreativeModeTab tab = tabs.getValue(new ResourceLocation(id));
        if (tab == null) System.out.println("[launcher] no creative tab " + id + "; tabs: " + String.join(" ", tabs.getKeys().stream().map(ResourceLocation::toString).toList()));
        else if (!Minecraft.m_91087_().f_91074_.m_7500_()) System.out.println("[launcher] the creative inventory opens in creative mode only (/gamemode creative)");
        else {
            java.util.List<net.minecraft.world.item.ItemStack> items = ModLoader.get().getCreativeTabContents().get(tab);
            System.out.println("[tab] " + tab.m_40786_().getString() + ": " + items.size() + " items");
            for (net.minecraft.world.item.ItemStack stack : items)
                System.out.println("[tab]   " + net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " " + stack.m_41786_().getString());
        }
    }

    /** One game tick: the server's tick, then the client's. */
    private static void tick() {
        server.m_5705_(() -> true);
        Minecraft.m_91087_().m_91398_();
    }

    private static CommandSource printing(java.util.function.Consumer<Component> out) {
        return new CommandSource() {
            public void m_213846_(Component message) { out.accept(message); }
            public boolean m_6999_() { return true; }
            public boolean m_7028_() { return true; }
            public boolean m_6102_() { return true; }
        };
    }

    /** The player as a command source at his permission level: feedback and failures go to the player's chat (printed). */
    private static CommandSourceStack playerSource() {
        return new CommandSourceStack(printing(player::m_213846_), player.m_20182_(), new Vec2(player.m_146909_(), player.m_146908_()), player.m_284548_(), server.m_129944_(player.m_36316_()),
            player.m_7755_().getString(), player.m_5446_(), server, player);
    }

    /** A use with a duration: the button held until it finishes. */
    private static void held() {
        if (!player.m_6117_()) return;
        for (int i = 0; player.m_6117_() && i < 72000; i++) tick();
        System.out.println("[launcher] use finished; holding " + player.m_21205_());
    }

    private static KeyMapping key(String name) {
        KeyMapping key = KeyMapping.byName(name);
        if (key == null) System.out.println("[launcher] no key mapping " + name + "; the mods' keys: "
            + String.join(" ", ModLoader.get().getKeyMappings().getKeyMappings().stream().map(KeyMapping::m_90860_).toList()));
        return key;
    }

    /** The sneak key held or let go: the client's input and player, and the server's player, as its player command tells it. */
    private static void sneak(boolean down) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91066_.f_92090_.m_7249_(down);
        mc.f_91074_.f_108618_.f_108573_ = down;
        mc.f_91074_.m_20260_(down);
        player.m_20260_(down);
        System.out.println("[launcher] sneaking " + (down ? "on" : "off"));
    }

    /** The player turns both sides to look at a point. */
    private static void face(Vec3 at) {
        Vec3 d = at.m_82546_(player.m_146892_());
        float yRot = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)), xRot = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
        for (Entity e : new Entity[] {player, Minecraft.m_91087_().f_91074_}) { e.m_146922_(yRot); e.m_146926_(xRot); e.m_5616_(yRot); }
    }

    /** Forge's IForgePlayer.getEntityReach / getBlockReach: the player's attribute, and a creative player's bonus. */
    private static double reach(Attribute attribute, double creative) {
        double reach = player.m_21133_(attribute);
        return reach == 0 ? 0 : reach + (player.m_7500_() ? creative : 0);
    }

    /** `attack [SELECTOR]` / `interact SELECTOR`: the nearest entity named faced and under the crosshair when in reach, then
     *  an attack or use click on it (an attack with no entity in reach swings at air). */
    private static void entityClick(String selector, boolean attack) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91077_ = null;
        if (selector.isEmpty()) System.out.println("[launcher] swinging at air");
        else {
            Entity target = null;
            try {
                for (Entity e : net.minecraft.commands.arguments.EntityArgument.m_91460_().parse(new com.mojang.brigadier.StringReader(selector)).m_121160_(playerSource()))
                    if (e != player && (target == null || player.m_20280_(e) < player.m_20280_(target))) target = e;
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                System.out.println("[launcher] " + e.getMessage()); return;
            }
            if (target == null) { System.out.println("[launcher] no entity " + selector); return; }
            AABB box = target.m_20191_();
            Vec3 eye = player.m_146892_(), near = new Vec3(Math.max(box.f_82288_, Math.min(eye.f_82479_, box.f_82291_)),
                Math.max(box.f_82289_, Math.min(eye.f_82480_, box.f_82292_)), Math.max(box.f_82290_, Math.min(eye.f_82481_, box.f_82293_)));
            face(box.m_82399_());
            double reach = reach(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get(), 3);
            if (near.m_82554_(eye) <= reach) mc.f_91077_ = new EntityHitResult(target, near);
            else System.out.printf("[launcher] %s is out of reach (%.1f > %.1f blocks)%n", target.m_7755_().getString(), near.m_82554_(eye), reach);
            if (mc.f_91077_ == null && !attack) return;
            System.out.println("[launcher] " + (attack ? "attacking " : "interacting with ") + (mc.f_91077_ == null ? "air" : target.m_7755_().getString()));
        }
        if (attack) mc.attackClick();
        else System.out.println("[launcher] use: " + mc.useClick());
        mc.f_91077_ = null;
        held();
    }

    /** `useon X Y Z [FACE]`: the use key with the crosshair on that face of the block (the top by default). */
    private static void useOn(String[] a) {
        String side = a.length > 3 ? a[3].toLowerCase(java.util.Locale.ROOT) : "up";
        net.minecraft.core.Direction face = java.util.Arrays.stream(net.minecraft.core.Direction.values()).filter(d -> d.m_122433_().equals(side)).findFirst().orElse(null);
        if (a.length < 3 || face == null) { System.out.println("[launcher] useon X Y Z [FACE]: FACE is up, down, north, south, west or east"); return; }
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
        Vec3 at = Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5);
        double reach = reach(net.minecraftforge.common.ForgeMod.BLOCK_REACH.get(), 0.5), distance = at.m_82554_(player.m_146892_());
        if (distance > reach) { System.out.printf("[launcher] that block is out of reach (%.1f > %.1f blocks)%n", distance, reach); return; }
        face(at);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91077_ = new BlockHitResult(at, face, pos, false);
        System.out.println("[launcher] using " + (player.m_21205_().m_41619_() ? "empty hand" : player.m_21205_().m_41720_()) + " on " + player.m_9236_().m_8055_(pos).m_60734_() + " " + face.m_122433_());
        System.out.println("[launcher] use: " + mc.useClick());
        mc.f_91077_ = null;
        held();
    }

    /** `menuclick N`: a left click on slot N of the open container menu, as the client's click packet makes the server do it. */
    private static void menuClick(int slot) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == player.f_36095_) { System.out.println("[launcher] no container menu open"); return; }
        if (slot < 0 || slot >= menu.f_38839_.size()) { System.out.println("[launcher] no slot " + slot + " (0 to " + (menu.f_38839_.size() - 1) + ")"); return; }
        menu.m_150399_(slot, 0, net.minecraft.world.inventory.ClickType.PICKUP, player);
        menu.m_38946_();
        if (player.f_36096_ == menu) System.out.println("[server] menu: " + slots(menu));
        else System.out.println("[server] menu closed");
    }

    /** A menu's class and the filled slots of its own containers (not the player's inventory). */
    private static String slots(AbstractContainerMenu menu) {
        StringBuilder out = new StringBuilder(menu.getClass().getSimpleName());
        for (Slot slot : menu.f_38839_)
            if (slot.m_6657_() && slot.f_40218_ != player.m_150109_()) out.append("\n  ").append(slot.f_40219_).append(": ").append(slot.m_7993_().m_41786_().getString());
        return out.toString();
    }

    /** A place on the open screen a click can reach: a widget, or a text the screen draws outside its widgets. */
    private record Target(String text, double x, double y, AbstractWidget widget) {}

    /** The open screen's visible widgets, then the other texts it draws (labels, list rows; not a widget's own label), as a frame draws them. */
    private static List<Target> targets(Screen screen) {
        Font font = Minecraft.m_91087_().f_91062_;
        List<Target> drawn = new ArrayList<>();
        screen.m_88315_(new GuiGraphics() {
            private int text(String s, int x, int y) { if (!s.isBlank()) drawn.add(new Target(s, x + font.m_92895_(s) / 2.0, y + 4, null)); return x + font.m_92895_(s); }
            public int m_280488_(Font f, String s, int x, int y, int c) { return text(s, x, y); }
            public int m_280056_(Font f, String s, int x, int y, int c, boolean shadow) { return text(s, x, y); }
            public int m_280430_(Font f, Component s, int x, int y, int c) { return text(s.getString(), x, y); }
            public void m_280137_(Font f, String s, int x, int y, int c) { text(s, x - f.m_92895_(s) / 2, y); }
            public void m_280653_(Font f, Component s, int x, int y, int c) { text(s.getString(), x - f.m_92852_(s) / 2, y); }
            public void m_280554_(Font f, Component s, int x, int y, int width, int c) { text(s.getString(), x, y); }
        }, -1, -1, 0F);
        List<Target> out = new ArrayList<>();
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.m_6702_())
            if (child instanceof AbstractWidget w && w.f_93624_) {
                widgets.add(w);
                out.add(new Target(w instanceof EditBox box ? box.m_94155_() : w instanceof MultiLineEditBox box ? box.m_239249_() : w.m_6035_().getString(),
                    w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, w));
            }
        for (Target t : drawn) if (widgets.stream().noneMatch(w -> t.text().equals(w.m_6035_().getString()) && t.x() >= w.m_252754_() && t.x() < w.m_252754_() + w.m_5711_() && t.y() >= w.m_252907_() && t.y() < w.m_252907_() + w.m_93694_())) out.add(t);
        return out;
    }

    private static boolean isField(Object widget) { return widget instanceof EditBox || widget instanceof MultiLineEditBox; }

    /** What the open screen shows: `[screen] <class>`, its buttons, text fields and the other texts it draws; null with none open. */
    private static String shown() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) return null;
        StringBuilder out = new StringBuilder("[screen] " + screen.getClass().getSimpleName());
        int fields = 0;
        try {
            for (Target t : targets(screen))
                if (isField(t.widget()))
                    out.append("\n  [field ").append(++fields).append(t.widget().m_93696_() ? ", focused] " : "] ").append(t.widget().m_6035_().getString()).append(": ").append(t.text());
                else out.append("\n  ").append(t.widget() == null ? "" : t.widget().f_93623_ ? "[button] " : "[button, off] ").append(t.text());
        } catch (RuntimeException e) {
            out.append(" (not drawn: ").append(e).append(")");
        }
        return out.toString();
    }

    /** `click LABEL [#N]`: a left click on the (N-th) widget or drawn text whose shown text is LABEL or begins with it (exact ones first). */
    private static void click(String label) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) { System.out.println("[launcher] no screen open"); return; }
        int nth = 1;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*) #(\\d+)").matcher(label);
        if (m.matches()) { label = m.group(1).strip(); nth = Integer.parseInt(m.group(2)); }
        String wanted = label.toLowerCase(java.util.Locale.ROOT);
        List<Target> hits = new ArrayList<>(targets(screen).stream().filter(t -> t.text().toLowerCase(java.util.Locale.ROOT).startsWith(wanted)
            && !isField(t.widget())).toList());
        hits.sort(java.util.Comparator.comparing(t -> !t.text().equalsIgnoreCase(wanted)));
        if (hits.size() < nth) { System.out.println("[launcher] nothing reads '" + label + "' on " + screen.getClass().getSimpleName()); return; }
        if (hits.size() > 1) System.out.println("[launcher] " + hits.size() + " read '" + label + "'; clicking number " + nth + " ('" + label + " #N' for another)");
        Target t = hits.get(nth - 1);
        if (t.widget() != null && !t.widget().f_93623_) { System.out.println("[launcher] '" + t.text() + "' is disabled"); return; }
        System.out.println("[launcher] clicking '" + t.text() + "'");
        screen.m_6375_(t.x(), t.y(), 0);
        screen.m_6348_(t.x(), t.y(), 0);
    }

    /** `field N`: the N-th text field of the open screen takes the keys. */
    private static void field(int n) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) { System.out.println("[launcher] no screen open"); return; }
        List<Target> fields = targets(screen).stream().filter(t -> isField(t.widget())).toList();
        if (n < 1 || n > fields.size()) { System.out.println("[launcher] no field " + n + " (the screen has " + fields.size() + ")"); return; }
        screen.m_7522_(fields.get(n - 1).widget());
    }

    /** `type TEXT`: the text typed key by key into the focused field. */
    private static void type(String text) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) { System.out.println("[launcher] no screen open"); return; }
        if (!isField(screen.m_7222_())) { System.out.println("[launcher] no text field focused (field N)"); return; }
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
    }

    /** The client's renderers: what RegisterRenderers received goes to EntityRenderers, then the dispatcher builds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void buildRenderers() {
        EntityRenderersEvent.RegisterRenderers event = ModLoader.get().getRenderers();
        if (event == null) return;
        event.getEntityRenderers().forEach((type, provider) -> EntityRenderers.m_174036_((EntityType) type, (net.minecraft.client.renderer.entity.EntityRendererProvider) provider));
        try {
            Minecraft.m_91087_().m_91290_().m_6213_(Minecraft.m_91087_().m_91098_());
        } catch (RuntimeException e) {
            System.out.println("[launcher] renderers not built: " + e);
        }
    }
}
