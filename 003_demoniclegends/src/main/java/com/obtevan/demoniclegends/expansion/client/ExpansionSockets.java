/*
 * Records where a sheath bone and a pair of shoulder points sit in the world, taken from models as
 * they are drawn, and hands them to callers through hip and shoulder. Each render hook does
 * nothing unless world is true, which holds between begin and finish. For a GeckoLib entity, pre
 * sets flags on named bones according to ExpansionClient.action, and post reads the bone
 * positions, stores them with the current tick and sets the flags back. For a vanilla player,
 * playerPre hides four model parts and playerPost works out shoulder points from two part pivots,
 * then shows the parts again. hip and shoulder use a stored value while it is less than 3 ticks
 * old and otherwise estimate one from the entity's size.
 */
package com.obtevan.demoniclegends.expansion.client;

import com.obtevan.demoniclegends.client.FruitFormClient;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3d;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.event.GeoRenderEvent;

/**
 * Records sheath and shoulder positions from rendered models, with estimates when no recent
 * position was recorded.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "demoniclegends")
public final class ExpansionSockets {
    /**
     * A recorded sheath point and the m_46467_ tick it was taken at, which hip uses to judge
     * whether it is still fresh.
     */
    private record Socket(Vec3 point, long tick) {
    }

    /**
     * Both shoulder points, already pulled inward by shoulders, with the tick they were recorded
     * at.
     */
    private record Shoulders(Vec3 first, Vec3 second, long tick) {
    }

    /**
     * Insertion-ordered, so the first key is the earliest inserted one; it is evicted once 32
     * entities are held and a new UUID arrives.
     */
    private static final Map<UUID, Socket> SOCKETS = new LinkedHashMap<>();
    private static final Map<UUID, Shoulders> SHOULDERS = new LinkedHashMap<>();
    /**
     * Identity maps from a bone or part to the flag it had before this class changed it;
     * putIfAbsent keeps the first saved value when a bone is changed twice before it is restored.
     */
    private static final Map<GeoBone, Boolean> TRACKED = new IdentityHashMap<>();
    private static final Map<GeoBone, Boolean> HIDDEN = new IdentityHashMap<>();
    private static final Map<ModelPart, Boolean> PLAYER_ARMS = new IdentityHashMap<>();
    /**
     * Gates every render hook; set only between begin and finish.
     */
    private static boolean world;

    /**
     * Restores first so that flags left over from a pass that never reached post are not kept.
     */
    static void begin() {
        restore();
        world = true;
    }

    static void finish() {
        restore();
        world = false;
    }

    /**
     * Unlike begin and finish, this also drops every recorded position.
     */
    static void clear() {
        restore();
        SOCKETS.clear();
        SHOULDERS.clear();
        world = false;
    }

    /**
     * Writes each saved flag back and empties the maps, so the next pass saves fresh values.
     */
    private static void restore() {
        TRACKED.forEach(GeoBone::setTrackingMatrices);
        TRACKED.clear();
        HIDDEN.forEach(GeoBone::setHidden);
        HIDDEN.clear();
        PLAYER_ARMS.forEach((part, visible) -> part.f_104207_ = visible);
        PLAYER_ARMS.clear();
    }

    /**
     * An entity with a nonzero action of its own, or one drawn while FruitFormClient is not
     * rendering a player model, owns itself. Otherwise the entity whose id is the int under
     * ZoanOwner becomes the owner, but only if it is a Player with action 2.
     */
    private static Entity renderOwner(Entity entity) {
        if (ExpansionClient.action(entity) > 0 || !FruitFormClient.renderingPlayerModel()) return entity;
        Entity user = entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_("ZoanOwner"));
        return user instanceof Player && ExpansionClient.action(user) == 2 ? user : entity;
    }

    /**
     * Rejects implausible points before storing them. For m_20205_ 0.6 and m_20206_ 1.8, the
     * a-to-b measure must lie between 0.01 and max(4, 5.76) = 5.76. The height of center above
     * base must lie between 0.45 and 2.25. The center-to-base measure must not exceed max(16,
     * 6.48) = 16.
     */
    private static void shoulders(Entity entity, Vec3 a, Vec3 b) {
        Vec3 base = entity.m_20182_();
        Vec3 center = a.m_82549_(b).m_82490_(0.5D);
        double width = a.m_82557_(b);
        double height = center.f_82480_ - base.f_82480_;
        if (!Double.isFinite(width) || !Double.isFinite(height) || width < 0.01D
                || width > Math.max(4.0F, entity.m_20205_() * entity.m_20205_() * 16.0F)
                || height < entity.m_20206_() * 0.25D || height > entity.m_20206_() * 1.25D
                || center.m_82557_(base) > Math.max(16.0F, entity.m_20206_() * entity.m_20206_() * 2.0F))
            return;
        // Evicts only for a new UUID, so refreshing an entity already held never drops another
        // entry.
        if (!SHOULDERS.containsKey(entity.m_20148_()) && SHOULDERS.size() >= 32)
            SHOULDERS.remove(SHOULDERS.keySet().iterator().next());
        // Moves each point 22% of the way toward center before storing it.
        SHOULDERS.put(entity.m_20148_(),
                new Shoulders(a.m_82549_(center.m_82546_(a).m_82490_(0.22D)),
                        b.m_82549_(center.m_82546_(b).m_82490_(0.22D)), entity.m_9236_().m_46467_()));
    }

    /**
     * Runs at the lowest priority, after other listeners. The action comes from the render owner,
     * so a form drawn for a player with action 2 has its arm bones hidden.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pre(GeoRenderEvent.Entity.Pre event) {
        Entity entity = event.getEntity();
        if (!world || entity == null)
            return;
        int action = ExpansionClient.action(renderOwner(entity));
        if (action == 0)
            return;
        BakedGeoModel model = event.getModel();
        if (action == 1) model.getBone("sheath").ifPresent(bone -> {
            TRACKED.putIfAbsent(bone, bone.isTrackingMatrices());
            bone.setTrackingMatrices(true);
        });
        // Action 2 hides both arm bones as well as tracking them; their original hidden and
        // tracking flags are saved first.
        if (action == 2)
            Stream.of("right_arm", "left_arm").forEach(name -> model.getBone(name).ifPresent(bone -> {
                HIDDEN.putIfAbsent(bone, bone.isHidden());
                bone.setHidden(true);
                TRACKED.putIfAbsent(bone, bone.isTrackingMatrices());
                bone.setTrackingMatrices(true);
            }));
    }

    /**
     * The sheath branch checks the entity's own action, while the arm branch checks the render
     * owner's action.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void post(GeoRenderEvent.Entity.Post event) {
        Entity entity = event.getEntity();
        if (!world || entity == null)
            return;
        Entity user = renderOwner(entity);
        if (ExpansionClient.action(entity) == 1)
            event.getRenderer().getGeoModel().getBone("sheath").ifPresent(bone -> {
                // Skips bones that pre did not change in this pass, so no position is read from an
                // untracked bone.
                if (!TRACKED.containsKey(bone))
                    return;
                Vector3d matrix = bone.getWorldPosition();
                // Shifts the bone position by the difference between ExpansionClient.pos at the
                // partial tick and m_20182_, and keeps the point only if it is finite and its
                // m_20182_ measure is below 64.
                Vec3 point = new Vec3(matrix.x, matrix.y, matrix.z)
                        .m_82549_(ExpansionClient.pos(entity, event.getPartialTick()).m_82546_(entity.m_20182_()));
                if (Double.isFinite(matrix.x) && Double.isFinite(matrix.y) && Double.isFinite(matrix.z)
                        && point.m_82557_(entity.m_20182_()) < 64.0D) {
                    if (!SOCKETS.containsKey(entity.m_20148_()) && SOCKETS.size() >= 32)
                        SOCKETS.remove(SOCKETS.keySet().iterator().next());
                    SOCKETS.put(entity.m_20148_(), new Socket(point, entity.m_9236_().m_46467_()));
                }
                // Puts the flag back right away and removes the entry, so a later restore does not
                // apply it again.
                bone.setTrackingMatrices(TRACKED.remove(bone));
            });
        if (ExpansionClient.action(user) == 2) {
            var model = event.getRenderer().getGeoModel();
            GeoBone right = model.getBone("right_arm").orElse(null);
            GeoBone left = model.getBone("left_arm").orElse(null);
            // Needs both arm bones to have been tracked in pre; otherwise no shoulders are
            // recorded, but the flags are still put back below.
            if (right != null && left != null && TRACKED.containsKey(right) && TRACKED.containsKey(left)) {
                // Offset from the rendered entity to the owner, so the points are stored against
                // the player's UUID at the player's position.
                Vec3 has = ExpansionClient.pos(user, event.getPartialTick()).m_82546_(entity.m_20182_());
                Vector3d a = right.getWorldPosition();
                Vector3d b = left.getWorldPosition();
                shoulders(user, new Vec3(a.x, a.y, a.z).m_82549_(has), new Vec3(b.x, b.y, b.z).m_82549_(has));
            }
            for (GeoBone bone : new GeoBone[] { right, left })
                if (bone != null) {
                    if (HIDDEN.containsKey(bone))
                        bone.setHidden(HIDDEN.remove(bone));
                    if (TRACKED.containsKey(bone))
                        bone.setTrackingMatrices(TRACKED.remove(bone));
                }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void playerPre(RenderPlayerEvent.Pre event) {
        if (world && ExpansionClient.action(event.getEntity()) == 2) {
            PlayerModel model = event.getRenderer().m_7200_();
            Stream.of(model.f_102811_, model.f_102812_, model.f_103374_, model.f_103375_).forEach(part -> {
                PLAYER_ARMS.putIfAbsent(part, part.f_104207_);
                part.f_104207_ = false;
            });
        }
    }

    /**
     * Shoulder points are computed only when playerPre saved the first part, which means it hid
     * the parts during this pass.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void playerPost(RenderPlayerEvent.Post event) {
        if (!world)
            return;
        PlayerModel model = event.getRenderer().m_7200_();
        Player player = event.getEntity();
        if (ExpansionClient.action(player) == 2 && PLAYER_ARMS.containsKey(model.f_102811_)) {
            // Interpolated body yaw. IEEEremainder keeps the step within ±180, so going from 350
            // to 10 moves by +20 rather than by -340.
            double yaw = Math.toRadians(180.0F - (player.f_20884_ + (float) Math.IEEEremainder(player.f_20883_ - player.f_20884_, 360.0D)
                    * event.getPartialTick()));
            double cos = Math.cos(yaw);
            double sin = Math.sin(yaw);
            Vec3 origin = ExpansionClient.pos(player, event.getPartialTick());
            Vec3[] points = new Vec3[2];
            int i = 0;
            for (ModelPart arm : new ModelPart[] { model.f_102811_, model.f_102812_ }) {
                // Convert the arm pivot from model space to a world offset rotated by the body yaw.
                double x = -arm.f_104200_ / 16.0D * 0.9375D;
                double z = arm.f_104202_ / 16.0D * 0.9375D;
                double y = (1.501D - arm.f_104201_ / 16.0D) * 0.9375D - (player.m_6047_() ? 0.125D : 0.0D);
                // Rotates the x/z offset by the yaw and adds it to the interpolated origin.
                points[i++] = origin.m_82520_(x * cos + z * sin, y, -x * sin + z * cos);
            }
            shoulders(player, points[0], points[1]);
        }
        // Put back whatever visibility was saved, even when the action has changed since
        // playerPre.
        Stream.of(model.f_102811_, model.f_102812_, model.f_103374_, model.f_103375_).forEach(part -> {
            if (PLAYER_ARMS.containsKey(part))
                part.f_104207_ = PLAYER_ARMS.remove(part);
        });
    }

    /** Sheath position recorded within the last 3 ticks, otherwise an estimate from yaw and entity size. */
    static Vec3 hip(Entity entity, float partialTick) {
        Socket saved = SOCKETS.get(entity.m_20148_());
        // A record taken at tick 100 is used at ticks 100 to 102; from tick 103 on, the estimate
        // is used.
        if (saved != null && entity.m_9236_().m_46467_() - saved.tick < 3)
            return saved.point;
        // The estimate sits at radius max(0.32, 0.55 × m_20205_), which is 0.33 for a width of
        // 0.6, and at a height of 0.43 × m_20206_.
        double angle = Math.toRadians(entity.m_146908_());
        return ExpansionClient.pos(entity, partialTick).m_82520_(Math.cos(angle) * Math.max(0.32D, entity.m_20205_() * 0.55D), entity.m_20206_() * 0.43D,
                Math.sin(angle) * Math.max(0.32D, entity.m_20205_() * 0.55D));
    }

    /** Recorded shoulder on the given side of {@code right}, otherwise an estimate from entity size. */
    static Vec3 shoulder(Entity entity, int side, Vec3 right, float partialTick) {
        Shoulders saved = SHOULDERS.get(entity.m_20148_());
        if (saved != null && entity.m_9236_().m_46467_() - saved.tick < 3) {
            Vec3 lateral = saved.first.m_82546_(saved.second);
            // Picks first when the x/z dot product of (first − second) with right is non-negative
            // and side is positive, or when the dot product is negative and side is not positive.
            boolean saidFirst = side > 0 == lateral.f_82479_ * right.f_82479_ + lateral.f_82481_ * right.f_82481_ >= 0.0D;
            return saidFirst ? saved.first : saved.second;
        }
        // The estimate is 0.74 × m_20206_ up, then side × max(0.18, 0.39 × m_20205_) along right,
        // which is 0.234 for a width of 0.6.
        return ExpansionClient.pos(entity, partialTick).m_82520_(0.0D, entity.m_20206_() * 0.74D, 0.0D)
                .m_82549_(right.m_82490_(side * Math.max(0.18D, entity.m_20205_() * 0.39D)));
    }

    private ExpansionSockets() {
    }
}
