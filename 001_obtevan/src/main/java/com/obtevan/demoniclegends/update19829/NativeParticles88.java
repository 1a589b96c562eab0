/*
 * Turns particle specifications given as text into particle options and sends them to the players
 * of a server level, capping how many particles each call may spawn. Each string is parsed once
 * and cached, failures included, so repeated calls with the same text skip the registry lookup.
 * emit fires particles from a jittered point along a direction bent within a cone, circle places
 * them on a ring and aims each one at a second ring, and burst hands a spawn request to the
 * level's own call. All three first ask a per-level budget how many particles are allowed. Event
 * handlers drop a level's budget when it unloads and empty both maps when the server stops.
 */
package com.obtevan.demoniclegends.update19829;

import com.obtevan.demoniclegends.performance.BurstBudget;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NativeParticles88 {
    /**
     * These three limits go to every level's budget in this order; CALL_LIMIT is also the upper
     * bound used by count().
     */
    public static final int WORLD_LIMIT = 384;
    public static final int CELL_LIMIT = 96;
    public static final int CALL_LIMIT = 64;

    /**
     * Weak keys let an unloaded level be collected even if the unload handler below never runs for
     * it.
     */
    private static final Map<ServerLevel, BurstBudget> BUDGETS = new WeakHashMap<>();
    /**
     * The access-ordered LinkedHashMap works as an LRU cache: when a put raises the size to 129,
     * the least recently read or written entry is evicted. An empty Optional marks a string that
     * failed to parse, so that string is not parsed again.
     */
    private static final Map<String, Optional<ParticleOptions>> OPTIONS =
        new LinkedHashMap<>(64, 0.75f, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<String, Optional<ParticleOptions>> eldest) { return size() > 128; }
        };

    private static ParticleOptions parse(String text) {
        // Null and over-long strings are rejected before the cache is consulted, so they never
        // take a cache slot.
        if (text == null || text.length() > 1024) return null;
        Optional<ParticleOptions> cached = OPTIONS.get(text);
        // A cached empty Optional gives null, the same result as a fresh failed parse.
        if (cached != null) return cached.orElse(null);
        ParticleOptions options = null;
        try {
            StringReader reader = new StringReader(text);
            // The leading resource location is read from the reader, which leaves the reader
            // positioned at the particle's parameters; an unknown id leaves type null and the
            // string is cached as a failure.
            ResourceLocation id = ResourceLocation.m_135818_(reader);
            ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.containsKey(id)
                ? ForgeRegistries.PARTICLE_TYPES.getValue(id) : null;
            if (type != null) {
                // The type's deserializer reads its own parameters from the remainder of the same
                // reader.
                options = type.m_123743_().m_5739_((ParticleType) type, reader);
                reader.skipWhitespace();
                // Text left over after the parameters makes the whole string invalid, for example
                // a valid id followed by a stray word.
                if (reader.canRead()) options = null;
            }
        } catch (CommandSyntaxException | RuntimeException ignored) { options = null; }
        OPTIONS.put(text, Optional.ofNullable(options));
        return options;
    }

    public static int count(double requested) {
        // Clamps a request to the range 1..CALL_LIMIT and truncates toward zero: 0.3 or -5 give 1,
        // 10.9 gives 10 and 500 gives 64. NaN and the infinities give 0.
        return !Double.isFinite(requested) ? 0 : (int) Math.max(1, Math.min(CALL_LIMIT, requested));
    }

    private static boolean finite(double... values) { for (double v : values) if (!Double.isFinite(v)) return false; return true; }
    /**
     * Creates the level's budget on first use and asks it for the clamped count at the cell
     * holding (x, y, z). Callers spawn exactly the number returned, and 0 means none.
     */
    private static int grant(ServerLevel level, double x, double y, double z, double count) {
        return BUDGETS.computeIfAbsent(level, unused -> new BurstBudget(WORLD_LIMIT, CELL_LIMIT, CALL_LIMIT))
            .grant(level.m_46467_(), BurstBudget.cell(x, y, z), count(count));
    }

    private static void send(ServerLevel level, ParticleOptions options, double x, double y, double z,
                             double dx, double dy, double dz, double speed) {
        // Non-finite positions or motions, which spread or normalization arithmetic can produce,
        // are dropped silently.
        if (!finite(x, y, z, dx, dy, dz, speed)) return;
        // Each player gets its own call with a particle count of 0, so dx, dy, dz and speed act as
        // one particle's motion rather than as a random spread.
        for (ServerPlayer player : level.m_6907_())
            level.m_8624_(player, options, true, x, y, z, 0, dx, dy, dz, speed);
    }

    public static void emit(LevelAccessor level, double spread, double count, double cone, double speed,
                             double fromX, double toX, double fromY, double toY, double fromZ, double toZ, String type) {
        // A negative speed or any non-finite argument ends the call before the cache or the budget
        // is touched.
        if (!(level instanceof ServerLevel world) || speed < 0.0 || !finite(spread, count, cone, speed, fromX, toX, fromY, toY, fromZ, toZ)) return;
        ParticleOptions options = parse(type); if (options == null) return;
        int granted = grant(world, fromX, fromY, fromZ, count); if (granted == 0) return;
        // The direction runs from the from point toward the to point. If the two points coincide,
        // len is 0 and the vector stays zero, so the rotation below also yields zero motion for
        // every particle.
        double vx = toX - fromX, vy = toY - fromY, vz = toZ - fromZ, len = Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (len != 0.0) { vx /= len; vy /= len; vz /= len; }
        // Half the cone, in radians: a cone of 90 gives 45 degrees, so c and s are both about
        // 0.707.
        double angle = Math.toRadians(cone * 0.5), c = Math.cos(angle), s = Math.sin(angle);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < granted; i++) {
            double ax = vx, ay = vy, az = vz;
            if (cone != 0.0) {
                // Rotate the direction by half the cone angle around a random axis
                double rx = random.nextDouble() - 0.5, ry = random.nextDouble() - 0.5, rz = random.nextDouble() - 0.5;
                double rl = Math.sqrt(rx * rx + ry * ry + rz * rz); if (rl != 0.0) { rx /= rl; ry /= rl; rz /= rl; }
                double dot = rx * vx + ry * vy + rz * vz;
                // Rodrigues' rotation of the unit direction by the half-cone angle about the
                // random axis. The result keeps unit length, and its angle to the original
                // direction is at most half the cone, reaching it only when the axis is
                // perpendicular to that direction.
                ax = vx * c + (ry * vz - rz * vy) * s + rx * dot * (1.0 - c);
                ay = vy * c + (rz * vx - rx * vz) * s + ry * dot * (1.0 - c);
                az = vz * c + (rx * vy - ry * vx) * s + rz * dot * (1.0 - c);
            }
            // Each particle starts up to spread/2 from the from point on each axis; spread 2 gives
            // offsets in [-1, 1).
            send(world, options, fromX + spread * (random.nextDouble() - 0.5),
                fromY + spread * (random.nextDouble() - 0.5), fromZ + spread * (random.nextDouble() - 0.5), ax, ay, az, speed);
        }
    }

    public static double[] point(double angle, double pitch, double yaw) {
        // Builds two orthonormal vectors from pitch and yaw, each shifted by 90 degrees, and
        // combines them with cos and sin of angle, so the result is a point on a unit circle. With
        // pitch 0 and yaw 0 it gives (-cos angle, -sin angle, 0), a circle in the x-y plane.
        double yawRad = Math.toRadians(yaw + 90), pitchRad = Math.toRadians(pitch + 90), cos = Math.cos(angle), sin = Math.sin(angle);
        return new double[]{-cos * Math.sin(yawRad) + sin * Math.cos(yawRad) * Math.cos(pitchRad), -sin * Math.sin(pitchRad), cos * Math.cos(yawRad) + sin * Math.sin(yawRad) * Math.cos(pitchRad)};
    }

    public static void circle(LevelAccessor level, double count, double pitch, double radius, double targetRadius, double speed,
                               double x, double targetX, double y, double targetY, double yaw, double z, double targetZ, String type) {
        if (!(level instanceof ServerLevel world) || speed < 0.0 || !finite(count, pitch, radius, targetRadius, speed, x, targetX, y, targetY, yaw, z, targetZ)) return;
        ParticleOptions options = parse(type); if (options == null) return;
        // No zero check is needed on granted here, because the loop then simply runs no times.
        int granted = grant(world, x, y, z, count); ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < granted; i++) {
            // The angle is drawn from [0, 4π), two full turns; because point() is periodic, the
            // position on the circle is still uniform.
            double[] p = point(random.nextDouble() * Math.PI * 4.0, pitch, yaw);
            double x1 = x + p[0] * radius, y1 = y + p[1] * radius, z1 = z + p[2] * radius;
            // Each particle is aimed from its point on the source ring to the matching point on
            // the target ring, which has targetRadius and is centred on the target point.
            // Coincident points leave zero motion.
            double vx = targetX + p[0] * targetRadius - x1, vy = targetY + p[1] * targetRadius - y1, vz = targetZ + p[2] * targetRadius - z1;
            double len = Math.sqrt(vx * vx + vy * vy + vz * vz); if (len != 0) { vx /= len; vy /= len; vz /= len; }
            send(world, options, x1, y1, z1, vx, vy, vz, speed);
        }
    }

    public static int burst(ServerLevel level, ParticleOptions options, double x, double y, double z, int requested,
                            double deltaX, double deltaY, double deltaZ, double speed) {
        // Null options, negative requests and non-finite arguments spawn nothing and return 0.
        if (options == null || requested < 0 || !finite(x, y, z, deltaX, deltaY, deltaZ, speed)) return 0;
        // A request of 0 still draws budget for one particle, but is passed on as a count of 0, so
        // the level spawns one particle and uses the deltas as its motion. The method returns
        // whatever the level's call returns.
        int granted = grant(level, x, y, z, requested == 0 ? 1 : requested);
        return granted == 0 ? 0 : level.m_8767_(options, x, y, z, requested == 0 ? 0 : granted, deltaX, deltaY, deltaZ, speed);
    }

    @SubscribeEvent public static void unload(LevelEvent.Unload event) { BUDGETS.remove(event.getLevel()); }
    /**
     * Both maps are static and outlive a server, so they are emptied on stop and start clean on
     * the next server.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { BUDGETS.clear(); OPTIONS.clear(); }
    private NativeParticles88() {}
}
