// Stand-in for Minecraft: net.minecraft.server.MinecraftServer (levels, players, commands; each tick ticks the levels and posts Forge's server tick).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource, Executor {
    private final RegistryAccess.Frozen registries = RegistryAccess.create();
    private final PrimaryLevelData worldData = new PrimaryLevelData();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Path worldPath;
    private int tickCount;
    public MinecraftServer(Path worldPath) { this(worldPath, FLAT, 0L); }
    static { Bootstrap.m_135870_(); }
    /** The world type "minecraft:flat": bedrock, then stone to y 127. */
    public static final ResourceLocation FLAT = new ResourceLocation("flat");
    private static ChunkGenerator flat() {
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome> plains = net.minecraft.world.level.biome.Biomes.f_48202_;
        var biome = new net.minecraft.core.MappedRegistry<net.minecraft.world.level.biome.Biome>(net.minecraft.core.registries.Registries.f_256952_, true).m_246971_(plains);
        java.util.List<net.minecraft.world.level.block.state.BlockState> layers = new java.util.ArrayList<>();
        layers.add(net.minecraft.world.level.block.Blocks.f_50752_.m_49966_());
        for (int i = 1; i < 128; i++) layers.add(net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
        return new net.minecraft.world.level.levelgen.FlatLevelSource(new net.minecraft.world.level.biome.FixedBiomeSource(biome), layers);
    }
    /** A world type other than flat is a world preset, data/<ns>/worldgen/world_preset/<path>.json; its overworld generator is
     *  "minecraft:noise" on the noise settings it names (data/<ns>/worldgen/noise_settings/<path>.json), with a fixed biome. */
    public static String preset(ResourceLocation type) { return "data/" + type.m_135827_() + "/worldgen/world_preset/" + type.m_135815_() + ".json"; }
    private static com.google.gson.JsonObject json(java.io.InputStream in) { return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject(); }
    /** A dimension's generator from its json: "minecraft:noise" (as above) or "minecraft:flat" (its layers of blocks from the bottom, a fixed biome). */
    @SuppressWarnings("unchecked")
    private ChunkGenerator generator(ResourceLocation dimension, com.google.gson.JsonObject generator) {
        String type = generator.get("type").getAsString();
        boolean flat = type.equals("minecraft:flat");
        if (!flat && !type.equals("minecraft:noise")) throw new IllegalArgumentException("Dimension " + dimension + ": not a noise or flat generator");
        String biomeName = flat ? generator.getAsJsonObject("settings").get("biome").getAsString() : generator.getAsJsonObject("biome_source").get("biome").getAsString();
        var biome = new net.minecraft.world.level.biome.FixedBiomeSource(registries.m_175515_(net.minecraft.core.registries.Registries.f_256952_).m_246971_(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256952_, new ResourceLocation(biomeName))));
        if (flat) {
            java.util.List<net.minecraft.world.level.block.state.BlockState> layers = new java.util.ArrayList<>();
            for (var layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
                var block = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(layer.getAsJsonObject().get("block").getAsString()));
                for (int i = 0; i < layer.getAsJsonObject().get("height").getAsInt(); i++) layers.add(block.m_49966_());
            }
            return new net.minecraft.world.level.levelgen.FlatLevelSource(biome, layers);
        }
        ResourceKey<net.minecraft.core.Registry<net.minecraft.world.level.levelgen.NoiseGeneratorSettings>> noise = ResourceKey.m_135788_(new ResourceLocation("worldgen/noise_settings"));
        ResourceLocation name = new ResourceLocation(generator.get("settings").getAsString());
        String file = "data/" + name.m_135827_() + "/worldgen/noise_settings/" + name.m_135815_() + ".json";
        net.minecraft.world.level.levelgen.NoiseGeneratorSettings read;
        try (java.io.InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new IllegalArgumentException("Dimension " + dimension + ": no noise settings " + file);
            read = new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(json(in));
        } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        var settings = ((net.minecraft.core.MappedRegistry<net.minecraft.world.level.levelgen.NoiseGeneratorSettings>) registries.m_175515_(noise))
            .m_255290_(ResourceKey.m_135785_(noise, name), read);
        return new net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator(biome, settings);
    }
    /** The data packs' dimensions: data/<ns>/dimension/<path>.json in each classpath root (the mods' resources), by id. */
    private static Map<ResourceLocation, com.google.gson.JsonObject> dimensions() {
        Map<ResourceLocation, com.google.gson.JsonObject> found = new java.util.TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        try {
            for (java.net.URL url : java.util.Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                java.net.URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) try { java.nio.file.FileSystems.newFileSystem(uri, Map.of()); } catch (java.nio.file.FileSystemAlreadyExistsException open) {}
                Path data = Path.of(uri);
                try (var namespaces = java.nio.file.Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve("dimension");
                        if (!java.nio.file.Files.isDirectory(dir)) continue;
                        try (var files = java.nio.file.Files.walk(dir)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                String path = dir.relativize(file).toString().replace('\\', '/');
                                try (java.io.InputStream in = java.nio.file.Files.newInputStream(file)) {
                                    found.putIfAbsent(new ResourceLocation(ns.getFileName().toString().replace("/", ""), path.substring(0, path.length() - 5)), json(in));
                                }
                            }
                        }
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) { throw new IllegalStateException("Unreadable data pack dimensions", e); }
        return found;
    }
    /** A new world of a world type and seed (the create-world screen's choice): its overworld's generator, then each data pack dimension's, go to
     *  the dimension registry, and the server makes a level for each, all of the world's seed (the others share the overworld's level data, as the host's do). */
    @SuppressWarnings("unchecked")
    public MinecraftServer(Path worldPath, ResourceLocation type, long seed) {
        this.worldPath = worldPath;
        ChunkGenerator generator;
        if (type.equals(FLAT)) generator = flat();
        else try (java.io.InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(preset(type))) {
            if (in == null) throw new IllegalArgumentException("Unknown world type " + type);
            generator = generator(type, json(in).getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld").getAsJsonObject("generator"));
        } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        var stems = (net.minecraft.core.MappedRegistry<net.minecraft.world.level.dimension.LevelStem>) registries.m_175515_(net.minecraft.core.registries.Registries.f_256862_);
        stems.m_255290_(net.minecraft.world.level.dimension.LevelStem.f_63971_, new net.minecraft.world.level.dimension.LevelStem(generator));
        dimensions().forEach((id, json) -> stems.m_255290_(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256862_, id), new net.minecraft.world.level.dimension.LevelStem(generator(id, json.getAsJsonObject("generator")))));
        for (ResourceLocation id : stems.m_6566_())
            levels.put(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, id), new ServerLevel(this, ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, id), worldData, stems.m_7745_(id).f_63976_(), seed));
        // The world's spawn (the stand-in keeps its level data's; nothing persists it): Forge's CreateSpawnPosition may set its own.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.CreateSpawnPosition(levels.get(Level.f_46428_)));
        commands = new Commands(Commands.CommandSelection.ALL, net.minecraft.commands.CommandBuildContext.m_255183_(registries));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TagsUpdatedEvent(registries, false, false)); // the data pack's tags are loaded
    }
    /** The loot tables by name, each made when first asked for, from data/<ns>/loot_tables/<path>.json if the data packs hold it
     *  (else empty), and passed through Forge's LootTableLoadEvent (where mods add pools). */
    private final Map<ResourceLocation, net.minecraft.world.level.storage.loot.LootTable> lootTables = new java.util.HashMap<>();
    public net.minecraft.world.level.storage.loot.LootTable lootTable(ResourceLocation name) {
        return lootTables.computeIfAbsent(name, n -> {
            try (java.io.InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream("data/" + n.m_135827_() + "/loot_tables/" + n.m_135815_() + ".json")) {
                return net.minecraftforge.common.ForgeHooks.loadLootTable(n, in == null ? new net.minecraft.world.level.storage.loot.LootTable() : net.minecraft.world.level.storage.loot.LootTable.read(json(in)));
            } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        });
    }
    /** Forge's global loot modifiers: the entries of each data/forge/loot_modifiers/global_loot_modifiers.json ("replace" drops
     *  those listed before), each made by the codec its file data/<ns>/loot_modifiers/<path>.json names as "type" (read when first
     *  asked for; the stand-in's codecs read no fields, so a modifier has no conditions). */
    private java.util.List<net.minecraftforge.common.loot.IGlobalLootModifier> lootModifiers;
    public java.util.List<net.minecraftforge.common.loot.IGlobalLootModifier> lootModifiers() {
        if (lootModifiers != null) return lootModifiers;
        Map<ResourceLocation, net.minecraftforge.common.loot.IGlobalLootModifier> found = new LinkedHashMap<>();
        ClassLoader loader = MinecraftServer.class.getClassLoader();
        try {
            for (java.net.URL url : java.util.Collections.list(loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json"))) {
                com.google.gson.JsonObject list;
                try (java.io.InputStream in = url.openStream()) { list = json(in); }
                if (list.has("replace") && list.get("replace").getAsBoolean()) found.clear();
                for (com.google.gson.JsonElement entry : list.getAsJsonArray("entries")) {
                    ResourceLocation id = new ResourceLocation(entry.getAsString());
                    try (java.io.InputStream in = loader.getResourceAsStream("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json")) {
                        ResourceLocation type = new ResourceLocation(json(in).get("type").getAsString());
                        found.put(id, net.minecraftforge.registries.RegistryManager.ACTIVE.getRegistry(net.minecraftforge.registries.ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).getValue(type).defaultValue());
                    }
                }
            }
        } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        return lootModifiers = java.util.List.copyOf(found.values());
    }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }
    public ServerScoreboard m_129896_() { return scoreboard; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public Commands m_129892_() { return commands; }
    public RegistryAccess.Frozen m_206579_() { return registries; }
    public PrimaryLevelData m_129910_() { return worldData; }
    public int m_129921_() { return tickCount; }
    public Path m_129843_(LevelResource r) { return worldPath.resolve(r.m_78187_()).normalize(); }
    private final net.minecraft.server.players.GameProfileCache profileCache = new net.minecraft.server.players.GameProfileCache();
    public net.minecraft.server.players.GameProfileCache m_129927_() { return profileCache; }
    private final Thread serverThread = Thread.currentThread();
    public boolean m_18695_() { return Thread.currentThread() == serverThread; }
    private com.mojang.authlib.GameProfile owner;
    /** A single-player world's permission levels: its owner (the first player asked for) is an operator (4), a player who joins it is not (0). */
    public int m_129944_(com.mojang.authlib.GameProfile profile) { if (owner == null) owner = profile; return owner.getId().equals(profile.getId()) ? 4 : 0; }
    public boolean m_7762_(ServerLevel level, BlockPos pos, Player player) { return false; }
    public boolean m_129918_() { return true; }
    public CommandSourceStack m_129893_() {
        ServerLevel o = m_129783_();
        return new CommandSourceStack(this, o == null ? Vec3.f_82478_ : Vec3.m_82528_(o.m_220360_()), Vec2.f_82462_, o, 4, "Server", Component.m_237113_("Server"), this, null);
    }
    public void execute(Runnable task) { if (m_18695_()) task.run(); else synchronized (tasks) { tasks.add(task); } }
    public void m_5705_(BooleanSupplier haveTime) {
        tickCount++;
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, haveTime, this));
        // Queued tasks run here, inside the tick and after the start event; Minecraft runs them
        // between ticks while it waits for the next one.
        for (;;) { Runnable r; synchronized (tasks) { r = tasks.poll(); } if (r == null) break; r.run(); }
        for (ServerLevel level : levels.values()) level.m_8793_(haveTime);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, haveTime, this));
        // Only the levels are saved at this autosave; Minecraft's autosave also saves each
        // player's data through the player list.
        if (tickCount % 6000 == 0) for (ServerLevel level : levels.values()) { level.saveChunkData(); level.m_8895_().m_78151_(); }
    }
    /** Stops the server: logs the players out, saves each level (the launcher posts LevelEvent.Unload after, as the host does). */
    public void m_7041_() {
        for (net.minecraft.server.level.ServerPlayer p : playerList.m_11314_()) playerList.m_11286_(p);
        for (ServerLevel level : levels.values()) { level.saveChunkData(); level.m_8895_().m_78151_(); }
    }
    /**
     * The message is printed to standard output here; Minecraft's server writes it to its log.
     */
    public void m_213846_(Component message) { System.out.println(message.getString()); }
    public boolean m_6999_() { return true; }
    public boolean m_7028_() { return true; }
    public boolean m_6102_() { return true; }
}
