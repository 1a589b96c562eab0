// Stand-in for Minecraft Forge: net.minecraftforge.network.PacketDistributor (which players, or the server, a message goes to).
package net.minecraftforge.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public class PacketDistributor<T> {
    /** A player, to whom the message goes (a FakePlayer has no client: nothing is delivered). */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((d, p) -> p.get() instanceof FakePlayer ? List.of() : List.of(p.get()), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>((d, k) -> players(p -> p.m_9236_().m_46472_() == k.get()), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((d, t) -> near(t.get()), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((d, v) -> players(p -> true), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>((d, v) -> List.of(), NetworkDirection.PLAY_TO_SERVER);
    /** The players who see (track) the entity; the entity itself is left out. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((d, e) -> tracking(e.get(), false), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((d, e) -> tracking(e.get(), true), NetworkDirection.PLAY_TO_CLIENT);
    /**
     * Any non-fake player in the chunk's level counts here, whether or not they have the chunk
     * loaded; Forge sends only to players watching that chunk.
     */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>((d, c) -> players(p -> p.m_9236_() == c.get().m_62953_()), NetworkDirection.PLAY_TO_CLIENT);

    private final BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> functor;
    private final NetworkDirection direction;

    public PacketDistributor(BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> functor, NetworkDirection direction) { this.functor = functor; this.direction = direction; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> functor.apply(this, input), this, direction); }
    public PacketTarget noArg() { return new PacketTarget(() -> functor.apply(this, () -> null), this, direction); }

    private static List<ServerPlayer> players(java.util.function.Predicate<ServerPlayer> keep) {
        List<ServerPlayer> out = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return out;
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (!(p instanceof FakePlayer) && keep.test(p)) out.add(p);
        return out;
    }
    private static List<ServerPlayer> near(TargetPoint t) {
        // Squared distance is compared with r2 itself, while Forge hands r2 to the player list as
        // a radius, which squares it. With r2 = 16 and a player 5 blocks away, nothing is sent
        // here (25 < 16 fails), but Forge reaches that player (25 < 256).
        return players(p -> p != t.excluded && p.m_9236_().m_46472_() == t.dim
                && (p.m_20185_() - t.x) * (p.m_20185_() - t.x) + (p.m_20186_() - t.y) * (p.m_20186_() - t.y) + (p.m_20189_() - t.z) * (p.m_20189_() - t.z) < t.r2);
    }
    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return List.of();
        // Any non-fake player in the entity's level counts, however far away; Forge sends only to
        // players whose tracking range covers the entity.
        return players(p -> p.m_9236_() == level && (self ? true : p != entity));
    }

    /** The arguments of NEAR: a point, a radius, a dimension and a player to leave out. */
    public static final class TargetPoint {
        private final ServerPlayer excluded;
        private final double x, y, z, r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded; this.x = x; this.y = y; this.z = z; this.r2 = r2; this.dim = dim;
        }
        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) { this(null, x, y, z, r2, dim); }
        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) { TargetPoint t = new TargetPoint(x, y, z, r2, dim); return () -> t; }
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final PacketDistributor<?> distributor;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<ServerPlayer>> players, PacketDistributor<?> distributor, NetworkDirection direction) { this.players = players; this.distributor = distributor; this.direction = direction; }
        public NetworkDirection getDirection() { return direction; }
        public PacketDistributor<?> getDistributor() { return distributor; }
        /** The players the message goes to (none for SERVER). */
        public List<ServerPlayer> players() { return players.get(); }
    }
}
