/*
 * Follows its owner on the server, keeps up to ARMS nearby hostile targets, and drives each arm
 * through a repeating extend-and-strike cycle that hits at the impact phase. The owner's entity
 * id, a coarse clock and each arm's end point are synced data, so clients can draw the arms:
 * renderClock predicts time between clock updates, and tip scales from the socket toward the
 * synced end. KrakenGatling calls launch before spawning the entity. The tick discards the entity
 * once the owner dies, leaves Gear 5 or stops the skill, a player lacks PRESS_Z, or age leaves
 * DURATION.
 */
package com.obtevan.demoniclegends.kraken;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.gear5.BarrageImpact;
import com.obtevan.demoniclegends.gear5.DawnGatlingStrike;
import com.obtevan.demoniclegends.gear5.StandaloneGears;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.procedures.LogicAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/** Server-driven Kraken Gatling arms, synchronized to clients through entity data. */
public final class KrakenArmsEntity extends Entity {
    private static final EntityDataAccessor<Integer> OWNER =
        SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> CLOCK =
        SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_135028_);
    /**
     * One synced end point per arm, registered in index order by the static block, so ENDS.get(i)
     * belongs to arm i.
     */
    private static final List<EntityDataAccessor<Vector3f>> ENDS = new ArrayList<>();

    static {
        for (int i = 0; i < KrakenPolicy.ARMS; i++) {
            ENDS.add(SynchedEntityData.m_135353_(KrakenArmsEntity.class, EntityDataSerializers.f_268676_));
        }
    }

    /**
     * Each arm keeps its target across ticks until that target stops qualifying or the arm's cycle
     * restarts.
     */
    private final UUID[] targets = new UUID[KrakenPolicy.ARMS];
    private UUID ownerId;
    private int age;
    /**
     * Refreshed every 5 ticks, sorted nearest first and trimmed to ARMS entries.
     */
    private List<LivingEntity> enemies = List.of();
    /**
     * Client-only prediction state: the last clock value seen and the game time when it changed;
     * -1 makes the first call record the current time.
     */
    private int clientClock = -1;
    private long clientClockAt;

    public KrakenArmsEntity(EntityType<KrakenArmsEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
        f_19794_ = true;
    }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(OWNER, -1);
        f_19804_.m_135372_(CLOCK, 0);
        for (var end : ENDS) f_19804_.m_135372_(end, new Vector3f());
    }

    public void launch(LivingEntity owner) {
        ownerId = owner.m_20148_();
        f_19804_.m_135381_(OWNER, owner.m_19879_());
        m_146884_(owner.m_20182_());
        var data = getPersistentData();
        data.m_128359_("OWNER_UUID", owner.m_20149_());
        data.m_128347_("Damage", 9);
        data.m_128347_("Range", 2.2);
        data.m_128347_("knockback", .01);
        data.m_128347_("projectile_type", 1);
        data.m_128379_("attack", true);
        // Each end starts at its socket, so the arms have zero length until the first tick moves
        // them.
        for (int i = 0; i < KrakenPolicy.ARMS; i++) setEnd(i, socket(owner, i));
    }

    public LivingEntity owner() {
        // On the server the owner is found by UUID; clients only have the synced entity id.
        Entity entity = m_9236_() instanceof ServerLevel server && ownerId != null
            ? server.m_8791_(ownerId) : m_9236_().m_6815_(f_19804_.m_135370_(OWNER));
        return entity instanceof LivingEntity living ? living : null;
    }

    public int clock() { return f_19804_.m_135370_(CLOCK); }

    /**
     * The server writes CLOCK every 4 ticks, so the client adds the ticks since the value last
     * changed, capped at 5, plus partial. For example, CLOCK 40 first seen at game time 1000, now
     * 1002 with partial 0.5, gives 42.5, never above DURATION.
     */
    public double renderClock(float partial) {
        int server = clock();
        long game = m_9236_().m_46467_();
        if (clientClock != server) { clientClock = server; clientClockAt = game; }
        double predicted = server + Math.max(0, Math.min(5, game - clientClockAt)) + partial;
        return Math.min(KrakenPolicy.DURATION, predicted);
    }
    public Vec3 end(int index) {
        Vector3f value = f_19804_.m_135370_(ENDS.get(index));
        return new Vec3(value.x, value.y, value.z);
    }

    /**
     * The extension from 0 to 1 scales the arm from its socket toward the synced end, so tips
     * retract to the socket between strikes.
     */
    public Vec3 tip(LivingEntity owner, int index, float partial) {
        Vec3 base = socket(owner, index);
        Vec3 target = end(index);
        double value = KrakenPolicy.extension(KrakenPolicy.phase(renderClock(partial), index));
        return base.m_82549_(target.m_82546_(base).m_82490_(value));
    }

    private void setEnd(int index, Vec3 value) {
        f_19804_.m_135381_(ENDS.get(index), new Vector3f((float) value.f_82479_, (float) value.f_82480_, (float) value.f_82481_));
    }

    /**
     * Sockets form a ring in the plane across the owner's facing, centred at 60% of its height,
     * with a radius of at least 1.4 and vertical spread squashed to 80%. Arm 0 sits straight to
     * the side at that height.
     */
    public static Vec3 socket(LivingEntity owner, int index) {
        double angle = Math.PI * 2 * index / KrakenPolicy.ARMS;
        double radius = Math.max(1.4, owner.m_20205_() * 1.1);
        Vec3 forward = owner.m_20154_();
        Vec3 side = new Vec3(forward.f_82481_, 0, -forward.f_82479_).m_82541_();
        if (side.m_82556_() < .01) side = new Vec3(1, 0, 0);
        return owner.m_20182_()
            .m_82549_(side.m_82490_(Math.cos(angle) * radius))
            .m_82520_(0, owner.m_20206_() * .6 + Math.sin(angle) * radius * .8, 0);
    }

    /**
     * Spreads the strike points over the target's box, up to 35% of its width sideways and 30% of
     * its height vertically, so the 24 arms do not all hit one spot.
     */
    private static Vec3 impact(LivingEntity owner, LivingEntity target, int index) {
        double angle = Math.PI * 2 * index / KrakenPolicy.ARMS;
        Vec3 direction = target.m_20182_().m_82546_(owner.m_20182_());
        Vec3 side = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82541_();
        if (side.m_82556_() < .01) side = new Vec3(1, 0, 0);
        return target.m_20191_().m_82399_()
            .m_82549_(side.m_82490_(Math.cos(angle) * target.m_20205_() * .35))
            .m_82520_(0, Math.sin(angle) * target.m_20206_() * .30, 0);
    }

    public static boolean hostile(LivingEntity owner, LivingEntity candidate) {
        // The owner, dead entities, armor stands, and players in creative or spectator mode are
        // never hostile.
        if (candidate == owner || !candidate.m_6084_() || candidate instanceof ArmorStand) return false;
        if (candidate instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;
        return !owner.m_7307_(candidate)
            && !DemonConversion.allied(owner, candidate)
            && LogicAttackProcedure.execute(owner.m_9236_(), owner, candidate);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel world)) return;
        LivingEntity owner = owner();
        if (owner == null || !owner.m_6084_() || !StandaloneGears.five(owner)
            || !KrakenGatling.running(owner)
            || owner instanceof Player && !owner.getPersistentData().m_128471_("PRESS_Z")
            || !KrakenPolicy.active(age)) {
            m_146870_();
            return;
        }
        m_146884_(owner.m_20182_());
        f_19804_.m_135381_(OWNER, owner.m_19879_());
        // Only every fourth age is synced, to limit traffic; renderClock fills in the gaps.
        if (age % 4 == 0) f_19804_.m_135381_(CLOCK, age);
        if (age % 5 == 0) {
            enemies = world.m_6443_(LivingEntity.class,
                owner.m_20191_().m_82400_(48), candidate -> hostile(owner, candidate));
            enemies.sort(Comparator.comparingDouble(owner::m_20280_));
            if (enemies.size() > KrakenPolicy.ARMS) enemies = new ArrayList<>(enemies.subList(0, KrakenPolicy.ARMS));
        }
        for (int i = 0; i < KrakenPolicy.ARMS; i++) {
            int phase = KrakenPolicy.phase(age, i);
            // The stored target is kept only if it still resolves, is still hostile and is within
            // 48 blocks, checked against the squared distance.
            LivingEntity target = targets[i] != null && world.m_8791_(targets[i]) instanceof LivingEntity living
                && hostile(owner, living) && owner.m_20280_(living) <= 48 * 48 ? living : null;
            if ((target == null || phase == 0) && !enemies.isEmpty()) {
                // Lost targets, and every arm at the start of its cycle, are reassigned. i % size
                // spreads the arms over the list: with 3 enemies, arms 0, 3, 6 and so on take the
                // nearest.
                target = enemies.get(i % Math.min(KrakenPolicy.ARMS, enemies.size()));
                targets[i] = target.m_20148_();
            }
            Vec3 start = socket(owner, i);
            Vec3 end = target != null ? impact(owner, target, i)
                : start.m_82549_(owner.m_20154_().m_82490_(7 + i % 5));
            // Ends are also synced at phase 0 and IMPACT so clients see the exact strike point
            // even between the 4-tick updates.
            if (age % 4 == 0 || phase == 0 || phase == KrakenPolicy.IMPACT) setEnd(i, end);
            // Each arm strikes once per 28-tick cycle, and only when it has a target.
            if (phase == KrakenPolicy.IMPACT && target != null) {
                DawnGatlingStrike.hit(owner, target, end, age);
                BarrageImpact.impact(world, this, end, false);
            }
        }
        // Incremented last, so the first tick runs with age 0 and phase checks match
        // KrakenPolicy.active.
        age++;
    }

    @Override protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        // Only the age, owner and targets are saved; the enemy list is rebuilt on the next tick
        // whose age is a multiple of 5.
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        for (int i = 0; i < targets.length; i++) {
            if (tag.m_128403_("Target" + i)) targets[i] = tag.m_128342_("Target" + i);
        }
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null) tag.m_128362_("Target" + i, targets[i]);
        }
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
    /**
     * Renders only within 128 blocks; the argument is a squared distance.
     */
    @Override public boolean m_6783_(double distance) { return distance < 128 * 128; }
}
