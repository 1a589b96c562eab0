// Stand-in for the Forge/Minecraft host that loads the mod (a single-player game: Forge's loader, the integrated server and
// the client): loads the mods, starts a server with one level and one operator player, then plays typed lines from stdin.
package net.minecraftforge.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public class Launcher {
    private static MinecraftServer server;
    private static ServerPlayer player;

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) line(line);
        ServerLifecycleHooks.handleServerStopping(server);
        server.m_7041_();
        ServerLifecycleHooks.handleServerStopped(server);
        System.exit(0);
    }

    /** Loads the mods and starts the server with its player: what main does before it reads lines. */
    public static void start(Path dir) throws Exception {
        // log4j-api alone logs through its simple logger: send INFO and up to stdout.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
        System.setProperty("org.apache.logging.log4j.simplelog.logFile", "system.out");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Path runDir = dir.toAbsolutePath();
        java.nio.file.Files.createDirectories(runDir.resolve("world"));
        FMLPaths.loadAbsolutePaths(runDir);
        net.minecraft.server.Bootstrap.m_135870_(); // the vanilla registries, before any mod loads
        FMLEnvironment.dist = Dist.CLIENT; // a single-player game: both sides' subscribers load
        ModLoader.get().loadMods(net.mcreator.minepiece.MinepieceMod.class,
            Class.forName("com.obtevan.demoniclegends.DemonicLegends"), Class.forName("com.obtevan.doflamingomob.DoflamingoMod"));
        buildRenderers();

        server = new MinecraftServer(runDir.resolve("world")); // its Commands post RegisterCommandsEvent with the dispatcher
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLevel level = server.m_129783_();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new ServerPlayer(server, level, profile);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, profile);
        mc.f_91074_.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), 0F, 0F);
        mc.f_91073_.m_7967_(mc.f_91074_);
        ServerLifecycleHooks.handleServerStarted(server);
        server.m_6846_().m_11261_(new Connection(PacketFlow.SERVERBOUND), player); // posts PlayerLoggedInEvent
        System.out.println("[launcher] ready; command roots: " + String.join(" ", server.m_129892_().m_82094_().getRoot().getChildren().stream().map(CommandNode::getName).toList()));
    }

    /** Plays one typed line as the player (a command, tick N, use, press KEY); output goes to stdout. */
    public static void line(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        System.out.println("> " + line);
        try {
            run(line);
        } catch (Throwable t) {
            System.out.println("[launcher] failed: " + t);
            StackTraceElement[] st = t.getStackTrace();
            for (int i = 0; i < Math.min(6, st.length); i++) System.out.println("    at " + st[i]);
        }
    }

    public static MinecraftServer server() { return server; }

    public static ServerPlayer player() { return player; }

    private static void run(String line) {
        if (line.startsWith("/")) {
            int result = server.m_129892_().m_230957_(playerSource(), line);
            System.out.println("[launcher] command result " + result);
        } else if (line.startsWith("tick")) {
            int n = line.length() > 4 ? Integer.parseInt(line.substring(4).strip()) : 1;
            for (int i = 0; i < n; i++) tick();
        } else if (line.equals("use")) {
            use(InteractionHand.MAIN_HAND);
        } else if (line.startsWith("press ")) {
            KeyMapping key = KeyMapping.byName(line.substring(6).strip());
            if (key == null) System.out.println("[launcher] no key mapping " + line.substring(6).strip());
            else { key.press(); tick(); key.m_7249_(false); }
        } else System.out.println("[launcher] unknown line; use /command, tick N, use, press KEY");
    }

    /** One game tick: the server's tick, then the client's. */
    private static void tick() {
        server.m_5705_(() -> true);
        Minecraft.m_91087_().m_91398_();
    }

    /** The player as a command source: feedback and failures go to the player's chat (printed). */
    private static CommandSourceStack playerSource() {
        CommandSource toPlayer = new CommandSource() {
            public void m_213846_(Component message) { player.m_213846_(message); }
            public boolean m_6999_() { return true; }
            public boolean m_7028_() { return true; }
            public boolean m_6102_() { return true; }
        };
        return new CommandSourceStack(toPlayer, player.m_20182_(), new Vec2(player.m_146909_(), player.m_146908_()), player.m_284548_(), 4,
            player.m_7755_().getString(), player.m_5446_(), server, player);
    }

    /** A right click with the held item: Forge's RightClickItem, the item's use, and a use with a duration held to its end. */
    private static void use(InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        System.out.println("[launcher] using " + (stack.m_41619_() ? "empty hand" : stack.m_41720_()));
        InteractionResult canceled = ForgeHooks.onItemRightClick(player, hand);
        if (canceled != null) { System.out.println("[launcher] right click canceled: " + canceled); return; }
        if (stack.m_41619_()) return;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(player.m_9236_(), player, hand);
        if (result.m_19095_() != stack) player.m_21008_(hand, result.m_19095_());
        System.out.println("[launcher] use: " + result.m_19089_());
        for (int i = 0; player.m_6117_() && i < 72000; i++) tick(); // the button held until the use finishes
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
