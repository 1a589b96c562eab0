/*
 * Enlarges Nika-form combat and visuals. `owner` follows an entity through arms, Gomu arms and
 * projectiles to the Nika user behind it. Most public helpers then multiply their base value by
 * `NikaPolicy128.SCALE` only when such a user is found, either for a given source or for the
 * current `FormScene127` actor. On the server, the damage handler sets off a blast at the victim.
 * For plain attacks it also splashes the same damage onto nearby entities. Cooldown timestamps
 * live in the user's persistent data.
 */
package com.obtevan.demoniclegends.update19868;

import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.combat19538.Gear5Network19538;
import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.combat19538.InstantBlast19538;
import com.obtevan.demoniclegends.combat19542.BajrangTerrain19542;
import com.obtevan.demoniclegends.expansion.CymbalPose;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.update19526.EffectShape19526;
import com.obtevan.demoniclegends.update19867.FormScene127;
import com.obtevan.demoniclegends.update19867.FormState127;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NikaEffects128 {
    /**
     * Marker modifier ID. The tick handler adds it with value 0 by ADDITION, so the attribute's
     * value does not change. Its presence alone is what `nativeArmMarked` reports.
     */
    private static final UUID ARM_SCALE128 = UUID.fromString("b674f567-6197-4b77-b726-000000000132");
    // Guards against re-entering the damage handler while secondary hits are dealt.
    private static final ThreadLocal<Boolean> SECONDARY = ThreadLocal.withInitial(() -> false);

    /**
     * Follows up to four owner links and returns the first entity that `FormState127.nika`
     * accepts. An entity of any other type, a missing link, or a chain longer than four links
     * gives null. Example: a projectile whose owner is a Kraken arm owned by a Nika player
     * resolves at depth 2. The cast assumes every entity `nika` accepts is a `LivingEntity`.
     */
    public static LivingEntity owner(Entity source) {
        Entity at = source;
        for (int depth = 0; depth < 4 && at != null; depth++) {
            if (FormState127.nika(at)) return (LivingEntity) at;
            if (at instanceof KrakenArmsEntity arm) at = arm.owner();
            else if (at instanceof EntityGomuArmEntity gomu) {
                Entity gomuOwner = gomu.m_269323_();
                // A Gomu arm with no direct owner falls back, on the server only, to the
                // `OWNER_UUID` string in its persistent data.
                if (gomuOwner == null && gomu.m_9236_() instanceof ServerLevel level) {
                    String id = gomu.getPersistentData().m_128461_("OWNER_UUID");
                    try {
                        // An empty ID is skipped. A malformed one throws, is caught and leaves
                        // `gomuOwner` null, which ends the walk.
                        if (!id.isEmpty()) gomuOwner = level.m_8791_(UUID.fromString(id));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                at = gomuOwner;
            } else if (at instanceof Projectile projectile) at = projectile.m_19749_();
            else return null;
        }
        return null;
    }

    public static boolean nativeArmMarked(LivingEntity entity) {
        AttributeInstance value = entity.m_21051_(Attributes.f_22279_);
        return value != null && value.m_22111_(ARM_SCALE128) != null;
    }

    @SubscribeEvent
    public static void arm(LivingEvent.LivingTickEvent event) {
        // Runs only for Gomu arms, and only outside the client-side level.
        if (!(event.getEntity() instanceof EntityGomuArmEntity arm) || arm.m_9236_().f_46443_) return;
        AttributeInstance value = arm.m_21051_(Attributes.f_22279_);
        if (value == null) return;
        boolean nika = owner(arm) != null;
        // Adds the marker once while the arm resolves to a Nika user and removes it otherwise.
        // This keeps `nativeArmMarked` in step with the arm's current owner.
        if (nika && value.m_22111_(ARM_SCALE128) == null)
            value.m_22125_(new AttributeModifier(ARM_SCALE128, "Nika native arm visual", 0.0D, AttributeModifier.Operation.ADDITION));
        else if (!nika) value.m_22120_(ARM_SCALE128);
    }

    public static double radius(Entity source, double base) {
        return NikaPolicy128.radius(owner(source) != null, base);
    }

    public static double squared(Entity source, double base) {
        return NikaPolicy128.squared(owner(source) != null, base);
    }

    /**
     * Nika sources get a fixed cap of 128 instead of the base.
     */
    public static int limit(Entity source, int base) {
        return owner(source) == null ? base : 128;
    }

    public static float krakenModel(Entity source, float base) {
        return owner(source) == null ? base : 7.13178F;
    }

    public static float model(Entity source, float base) {
        return NikaPolicy128.model(owner(source) != null, base);
    }

    /**
     * This overload and `width` resolve against `FormScene127.actor128()` rather than an explicit
     * source.
     */
    public static float model(float base) {
        return model(FormScene127.actor128(), base);
    }

    public static double width(double base) {
        return radius(FormScene127.actor128(), base);
    }

    /**
     * When the scene actor is Nika, wraps the sink so that every box corner, wrist position, size
     * and reach is multiplied by `SCALE` before it is forwarded. Positions scale about the sink's
     * own origin.
     */
    public static CymbalPose.Sink sink(CymbalPose.Sink sink) {
        if (owner(FormScene127.actor128()) == null) return sink;
        return new CymbalPose.Sink() {
            @Override public void box(String part, int arm, int limb, float x1, float y1, float z1, float x2, float y2, float z2) {
                sink.box(part, arm, limb, (float) (x1 * NikaPolicy128.SCALE), (float) (y1 * NikaPolicy128.SCALE), (float) (z1 * NikaPolicy128.SCALE), (float) (x2 * NikaPolicy128.SCALE), (float) (y2 * NikaPolicy128.SCALE), (float) (z2 * NikaPolicy128.SCALE));
            }

            @Override public void wrist(int arm, float x, float y, float size, float reach) {
                sink.wrist(arm, (float) (x * NikaPolicy128.SCALE), (float) (y * NikaPolicy128.SCALE), (float) (size * NikaPolicy128.SCALE), (float) (reach * NikaPolicy128.SCALE));
            }
        };
    }

    /**
     * Mutates the vertex arrays in place, scaling each point about `center`, and returns the same
     * list. With `SCALE` ≈ 7.13, a vertex 1 unit from the center ends up about 7.13 units away.
     */
    public static List<EffectShape19526.Box> boxes(List<EffectShape19526.Box> list, Vec3 center) {
        if (owner(FormScene127.actor128()) != null) for (EffectShape19526.Box box : list) {
            for (double[] point : box.vertices()) {
                point[0] = center.f_82479_ + (point[0] - center.f_82479_) * NikaPolicy128.SCALE;
                point[1] = center.f_82480_ + (point[1] - center.f_82480_) * NikaPolicy128.SCALE;
                point[2] = center.f_82481_ + (point[2] - center.f_82481_) * NikaPolicy128.SCALE;
            }
        }
        return list;
    }

    /**
     * The handler runs at lowest priority, so it sees the final cancel state and amount left by
     * other handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingDamageEvent event) {
        // A damage event raised by this handler's own blast or splash hits returns here because
        // `SECONDARY` is set.
        if (SECONDARY.get() || event.isCanceled() || event.getAmount() <= 0.0F || event.getEntity().m_9236_().f_46443_) return;
        LivingEntity user = owner(FormState127.source(event.getSource()));
        // Hits the user deals to itself are ignored.
        if (user == null || user == event.getEntity()) return;
        Vec3 target = event.getEntity().m_20191_().m_82399_();
        int move = move(user);
        SECONDARY.set(true);
        try {
            burst(user, target, move, false);
        } finally {
            // `remove` runs in `finally`, so the flag returns to its false default even if the
            // burst throws.
            SECONDARY.remove();
        }
        // The splash runs only for a plain attack: move 0, a zero `skill` value, no Gear5, Kraken
        // or expansion action running, and a server level.
        if (move != 0 || user.getPersistentData().m_128459_("skill") != 0.0D || Gear5Player19538.running(user)
                || KrakenGatling.running(user) || ExpansionCombat.running(user) || !(user.m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        CompoundTag tag = user.getPersistentData();
        // Four-tick cooldown. With the last splash at tick 100, a hit at 103 is skipped and one at
        // 104 proceeds.
        if (tag.m_128441_("NewEraM1AoELast") && now - tag.m_128454_("NewEraM1AoELast") < 4L) return;
        tag.m_128356_("NewEraM1AoELast", now);
        // Uses the default impact radius, about 10.70 blocks.
        double range = NikaPolicy128.impactRadius(0);
        List<LivingEntity> targets = new ArrayList<>();
        // Searches a box around the victim's center, then keeps entities whose bounding box lies
        // within `range` of that center. It excludes the original victim and collects at most 32.
        level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class), new AABB(target, target).m_82400_(range), entity ->
                entity != event.getEntity() && FormState127.victim(user, entity)
                        && CombatAim19538.distanceSq(entity.m_20191_(), target) <= range * range, targets, 32);
        SECONDARY.set(true);
        try {
            // Each splash victim takes the original event's amount.
            for (LivingEntity victim : targets) CombatAim19538.hit(user, user, victim, event.getAmount());
        } finally {
            SECONDARY.remove();
        }
    }

    /**
     * Prefers a non-zero Gear5 move for players. Otherwise it uses the `skill` value: the cast
     * happens before `%`, so 73.0 becomes 73 % 50 = 23.
     */
    private static int move(LivingEntity user) {
        if (user instanceof ServerPlayer player) {
            Gear5Network19538.State state = Gear5Player19538.state(player);
            if (state.move() != 0) return state.move();
        }
        return (int) user.getPersistentData().m_128459_("skill") % 50;
    }

    /**
     * Plain bursts obey the 8-tick `NikaBlast128` cooldown. Terrain bursts bypass it but fire at
     * most once per tick through `NikaFinalBlast128`. Both kinds stamp `NikaBlast128`, so a hit
     * right after a terrain burst waits 8 ticks.
     */
    private static void burst(LivingEntity user, Vec3 center, int move, boolean terrain) {
        if (!FormState127.nika(user) || !(user.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag tag = user.getPersistentData();
        long now = level.m_46467_();
        if (!terrain && !NikaPolicy128.burst(now, tag.m_128454_("NikaBlast128"), tag.m_128441_("NikaBlast128"))) return;
        if (terrain && tag.m_128441_("NikaFinalBlast128") && tag.m_128454_("NikaFinalBlast128") == now) return;
        tag.m_128356_("NikaBlast128", now);
        if (terrain) tag.m_128356_("NikaFinalBlast128", now);
        float radius = (float) NikaPolicy128.impactRadius(move);
        // Damage is 12 for move 30, 8 for move 26 and 4 otherwise. Example for move 26: radius ≈
        // 71.32 and 12 particles. Horizontal spread is 0.45 × radius ≈ 32.09, and vertical spread
        // is min(12, 14.26) = 12.
        InstantBlast19538.blast(user, center, move == 30 ? 12.0F : move == 26 ? 8.0F : 4.0F, radius);
        ParticleType<?> value = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("minecraft", "explosion_emitter"));
        // The particle is looked up in the registry. If the entry is missing or is not a
        // `SimpleParticleType`, no particles are sent.
        if (value instanceof SimpleParticleType type) level.m_8767_(type, center.f_82479_, center.f_82480_, center.f_82481_,
                move == 30 ? 24 : move == 26 ? 12 : 6, radius * 0.45D, Math.min(12.0D, radius * 0.20D), radius * 0.45D, 0.0D);
    }

    /**
     * Both damage and radius are multiplied by `SCALE` when the source resolves to a Nika user.
     */
    public static void nativeBlast(LivingEntity source, Vec3 center, float damage, float radius) {
        InstantBlast19538.blast(source, center, model(source, damage), model(source, radius));
    }

    /**
     * Scales the x and z offsets from `anchor`. The y offset is replaced by a fixed 9.98…,
     * whatever the point's height.
     */
    public static Vec3 shoulder(Vec3 point, Vec3 anchor) {
        if (owner(FormScene127.actor128()) == null) return point;
        Vec3 local = point.m_82546_(anchor);
        return anchor.m_82520_(local.f_82479_ * NikaPolicy128.SCALE, 9.9844924944118, local.f_82481_ * NikaPolicy128.SCALE);
    }

    /**
     * Breaks terrain first, then fires a terrain burst as move 30 (damage 12, radius ≈ 299.5).
     * Returns the count reported by `BajrangTerrain19542`.
     */
    public static int bajrang(LivingEntity user, Vec3 center) {
        int broken = BajrangTerrain19542.impact(user, center);
        burst(user, center, 30, true);
        return broken;
    }

    private NikaEffects128() {
    }
}
