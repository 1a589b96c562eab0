/*
 * Drives a single server-side ability effect entity that runs one of eight attack behaviours,
 * chosen by the synced kind code. `launch` fixes the owner, an optional target, the kind and the
 * starting aim. Each server tick then raises `age`, sends it to clients through CLOCK, runs the
 * kind's routine, and ends the effect once that kind's age limit is reached. The kind routines
 * share `direction`, `origin`, `targetId` and the `hit` set, and they damage entities through
 * `CombatPolicy19528` and `Swords19526`. Clients only slide the entity toward server positions and
 * read the synced aim, focus and clock. `end` puts back the owner's gravity and cast markers
 * before it discards the entity.
 */
package com.obtevan.demoniclegends.update19526;

import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.update19528.ThorAbility19528;
import com.obtevan.demoniclegends.update19546.AxeMuzzle19546;
import com.obtevan.demoniclegends.update19822.Targets81;
import com.obtevan.demoniclegends.update1986.GrimAim1986;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Gets its lifespan and hit points from `AbilityActor151`, whose hooks are the `newera$` methods
 * at the end.
 */
public final class CombatEffect19526 extends Projectile implements AbilityActor151 {
    /**
     * Kind codes are stored in KIND. The default of 0, or any other code, reaches the `default`
     * branch of the tick switch and ends the entity on its first server tick.
     */
    public static final int LILY = 1;
    public static final int MANTIS = 2;
    public static final int KAMUDO = 3;
    public static final int GRIM = 4;
    public static final int CYCLONE = 5;
    public static final int ACE = 6;
    public static final int SLASH = 7;
    public static final int THOR = 8;
    /**
     * OWNER holds the owner's network id and is -1 until launch, so clients can find the owner.
     * CLOCK copies `age`. AIM is the flight direction. FOCUS is an offset from this entity to the
     * point being aimed at. SEED holds the variant index.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(CombatEffect19526.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(CombatEffect19526.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.m_135353_(CombatEffect19526.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<org.joml.Vector3f> AIM = SynchedEntityData.m_135353_(CombatEffect19526.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<org.joml.Vector3f> FOCUS = SynchedEntityData.m_135353_(CombatEffect19526.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> SEED = SynchedEntityData.m_135353_(CombatEffect19526.class, EntityDataSerializers.f_135028_);
    /**
     * The UUIDs are used on the server and are written to NBT. The client finds the owner through
     * OWNER instead.
     */
    private UUID ownerId, targetId;
    /**
     * `age` counts server ticks since launch. `lerp` and `lerpSteps` are used only on the client,
     * for smoothing.
     */
    private int age, lerpSteps;
    private Vec3 lerp = Vec3.f_82478_;
    private Vec3 origin = Vec3.f_82478_;
    private Vec3 direction = new Vec3(0, 0, 1);
    private float yaw;
    /**
     * Holds the owner's no-gravity flag from before launch, so that `end` can restore it for
     * KAMUDO and GRIM.
     */
    private boolean oldGravity;
    /**
     * UUIDs already damaged by this instance. The lily, projectile and ace-flight paths skip
     * these, so each entity is struck at most once there. Mantis, the airborne strikes and cyclone
     * do not use this set.
     */
    private final Set<UUID> hit = new HashSet<>();
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(CombatEffect19526.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(CombatEffect19526.class, EntityDataSerializers.f_135029_);
    /**
     * Gravity and physics are turned off, so the entity moves only through the explicit position
     * updates in the kind routines.
     */
    public CombatEffect19526(EntityType<CombatEffect19526> type, Level level) { super(type, level); m_20242_(true); f_19794_ = true; }
    /**
     * FOCUS starts at 32 blocks along +Z. Hit points start at -1 until `AbilityHealth151` sets
     * them.
     */
    @Override
    protected void m_8097_() { f_19804_.m_135372_(FOCUS, new org.joml.Vector3f(0, 0, 32)); f_19804_.m_135372_(SEED, 0); f_19804_.m_135372_(KIND, 0); f_19804_.m_135372_(OWNER, -1); f_19804_.m_135372_(CLOCK, 0); f_19804_.m_135372_(AIM, new org.joml.Vector3f(0, 0, 1)); f_19804_.m_135372_(newera$HP151, -1.0F); f_19804_.m_135372_(newera$MAX151, 0.0F); }
    public int variant() { return f_19804_.m_135370_(SEED); }
    public Vec3 focus() { org.joml.Vector3f v = f_19804_.m_135370_(FOCUS); return new Vec3(v.x, v.y, v.z); }
    public int kind() { return f_19804_.m_135370_(KIND); }
    public int clock() { return f_19804_.m_135370_(CLOCK); }
    public Vec3 direction() {
        org.joml.Vector3f v = f_19804_.m_135370_(AIM);
        return new Vec3(v.x, v.y, v.z).m_82541_();
    }
    /**
     * On the server with a UUID, the owner is looked up by UUID. Otherwise it is looked up by the
     * synced network id. Null is returned when no living entity is found.
     */
    public LivingEntity owner() { Entity e = m_9236_() instanceof ServerLevel s && ownerId != null ? s.m_8791_(ownerId) : m_9236_().m_6815_(f_19804_.m_135370_(OWNER)); return e instanceof LivingEntity living ? living : null; }
    /**
     * Call this before the entity is added to the level. It sets up the owner, the target, the
     * synced kind, the owner id, the aim and the seed, and it places the entity.
     */
    public void launch(LivingEntity owner, LivingEntity target, int kind, int variant) {
        m_5602_(owner);
        ownerId = owner.m_20148_();
        targetId = target == null ? null : target.m_20148_();
        f_19804_.m_135381_(KIND, kind);
        f_19804_.m_135381_(OWNER, owner.m_19879_());
        origin = owner.m_20182_();
        // With a target, the aim runs from the owner's eyes to the centre of the target's bounding
        // box. Without one, it is the owner's look vector.
        direction = target == null ? owner.m_20154_() : target.m_20191_().m_82399_().m_82546_(owner.m_146892_()).m_82541_();
        // MANTIS, KAMUDO, GRIM and CYCLONE are flattened to a horizontal direction.
        if(kind != LILY && kind != ACE && kind != SLASH && kind != THOR) direction = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        // Catches a near-zero result, for example a target straight overhead that was flattened
        // above. In that case the aim falls back to +Z.
        if(direction.m_82556_() < .01) direction = new Vec3(0, 0, 1);
        f_19804_.m_135381_(AIM, new org.joml.Vector3f((float)direction.f_82479_, (float)direction.f_82480_, (float)direction.f_82481_));
        f_19804_.m_135381_(SEED, variant);
        // Heading in degrees from atan2(x, z). For example, a direction of (1, 0, 0) gives -90.
        yaw = (float) -Math.toDegrees(Math.atan2(direction.f_82479_, direction.f_82481_));
        oldGravity = owner.m_20068_();
        // LILY, ACE and THOR start at the owner's eye height. Every other kind starts at the
        // owner's feet.
        m_146884_(kind == LILY || kind == ACE || kind == THOR ? owner.m_146892_() : origin);
        if(kind == CYCLONE) {
            // The five cyclone variants are spaced 72° apart on a ring of radius 1.2, at 65% of
            // the owner's height. Variant 0 sits on +X.
            double angle = variant * Math.PI * 2 / 5;
            m_146884_(origin.m_82520_(Math.cos(angle) * 1.2, owner.m_20206_() * .65, Math.sin(angle) * 1.2));
        }
        // KAMUDO and GRIM lift the owner, so the owner's gravity is switched off here and restored
        // in `end`.
        if(kind == KAMUDO || kind == GRIM) owner.m_20242_(true);
        getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
    }
    public static boolean enemy(LivingEntity owner, LivingEntity target) { return ThornTargets.enemy(owner, target); }
    private List<LivingEntity> targets(Vec3 center, double radius) {
        LivingEntity owner = owner();
        if(owner == null) return List.of();
        // Searches a cube whose half-size is `radius`, not a sphere. Enemies are sorted nearest
        // first and capped at 32. The result is empty when the owner cannot be found.
        return m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), target -> enemy(owner, target)).stream()
                .sorted(Comparator.comparingDouble(target -> target.m_20182_().m_82557_(center))).limit(32).toList();
    }
    /**
     * Returns the stored target only on the server and only while it is alive. Otherwise it
     * returns null.
     */
    private LivingEntity target() { return m_9236_() instanceof ServerLevel s && targetId != null && s.m_8791_(targetId) instanceof LivingEntity living && living.m_6084_() ? living : null; }
    private void sound(float pitch) {
        // Plays the vanilla sweep sound at volume 2, hostile category. Each kind passes its own
        // pitch.
        SoundEvent event = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft", "entity.player.attack.sweep"));
        if(event != null) m_9236_().m_5594_(null, m_20183_(), event, SoundSource.HOSTILE, 2, pitch);
    }
    // Squared distance from point to the segment from..to.
    public static double segmentDistance(Vec3 point, Vec3 from, Vec3 to) {
        // Projects the point onto the segment and clamps the fraction to [0, 1]. A segment of
        // near-zero length uses `from`. Example: point (1,1,0) against (0,0,0)–(2,0,0) gives
        // fraction 0.5, closest point (1,0,0), result 1.
        Vec3 delta = to.m_82546_(from);
        double lengthSquared = delta.m_82556_();
        return point.m_82557_(from.m_82549_(delta.m_82490_(lengthSquared < 1.0E-9 ? 0 : Math.max(0, Math.min(1, point.m_82546_(from).m_82526_(delta) / lengthSquared)))));
    }
    private void lily(LivingEntity owner) {
        // Moves 2.15 blocks per tick. The wall ray checks only this tick's step.
        Vec3 before = m_20182_(), after = before.m_82549_(direction.m_82490_(2.15));
        BlockHitResult wall = m_9236_().m_45547_(new ClipContext(before, after, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        m_146884_(after);
        if(age == 1) sound(.65F);
        // `lateral` and `vertical` are the axes of the cross, both perpendicular to the flight
        // direction.
        Vec3 lateral = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82541_(), vertical = direction.m_82537_(lateral).m_82541_();
        // Enemies are gathered within 17 of the new position, which is wide enough to cover the
        // cross's 12-block arms.
        for(LivingEntity target : targets(after, 17)) {
            if(hit.contains(target.m_20148_())) continue;
            Vec3 delta = target.m_20191_().m_82399_().m_82546_(after);
            double forward = Math.abs(delta.m_82526_(direction)), left = delta.m_82526_(lateral), up = delta.m_82526_(vertical);
            // Hit only near one of the two diagonals of the cross-shaped slash.
            if(forward < 3.5 && Math.max(Math.abs(left), Math.abs(up)) < 12 && Math.min(Math.abs(up - left), Math.abs(up + left)) < 2.5) {
                // Example: forward 1, left 5, up 4 gives min(|4-5|, |4+5|) = 1, which is under
                // 2.5, so the target is struck. The first qualifying target takes 32 damage plus
                // an explosion, and the slash ends, so lily damages at most one target.
                hit.add(target.m_20148_());
                CombatPolicy19528.hit(owner, this, target, 32);
                Swords19526.explode(owner, target.m_20191_().m_82399_(), 3);
                end();
                return;
            }
        }
        // The wall is checked only after targets, so a target hit on the same tick takes priority.
        if(wall.m_6662_() != HitResult.Type.MISS) { Swords19526.explode(owner, wall.m_82450_(), 3); end(); }
    }
    private void mantis(LivingEntity owner) {
        // The entity stays on the owner while the owner dashes.
        m_146884_(owner.m_20182_());
        LivingEntity target = target();
        // For up to 26 ticks the owner dashes 0.85 per tick horizontally toward a living target.
        // Players move through `CombatAim19538.travel`. Other entities get velocity, keeping their
        // vertical speed.
        if(target != null && age <= 26) {
            Vec3 dash = target.m_20182_().m_82546_(owner.m_20182_()).m_82542_(1, 0, 1).m_82541_();
            direction = dash;
            syncAim();
            if(owner instanceof ServerPlayer player) CombatAim19538.travel(player, owner.m_20182_().m_82549_(dash.m_82490_(.85)), .85);
            else owner.m_20256_(dash.m_82490_(.85).m_82520_(0, owner.m_20184_().f_82480_, 0));
        }
        // Non-player owners are turned to face the dash, so body, head and yaw all match.
        if(!(owner instanceof ServerPlayer)) { float yaw = (float) -Math.toDegrees(Math.atan2(direction.f_82479_, direction.f_82481_)); owner.m_146922_(yaw); owner.m_5618_(yaw); owner.m_5616_(yaw); }
        // Three strikes land at ages 8, 16 and 24. Each hits every enemy within the 12-block cube
        // for 18. No hit set is used, so one enemy can take all three.
        if(age == 8 || age == 16 || age == 24) {
            sound(1.2F);
            for(LivingEntity victim: targets(owner.m_20182_(), 12)) CombatPolicy19528.hit(owner, this, victim, 18);
            Swords19526.explode(owner, owner.m_20182_(), 3);
        }
    }
    private LivingEntity combatTarget(LivingEntity owner) {
        // Players return straight away with the result of the matching aim helper. The lookups
        // below are reached only by non-players.
        if(owner instanceof ServerPlayer player) return kind() == GRIM ? GrimAim1986.aim(player).target() : CombatAim19538.cursor(player, 96, 0).target();
        LivingEntity selected = target();
        if(owner instanceof ServerPlayer player && kind() == GRIM) {
            LivingEntity cursor = CombatAim19538.cursor(player, 96, 6).target();
            if(cursor != null && enemy(owner, cursor)) selected = cursor;
        }
        // Falls back first to a mob's own attack target if it is an enemy, and then to the nearest
        // enemy within 64.
        if(selected == null && owner instanceof Mob mob && mob.m_5448_() != null && enemy(owner, mob.m_5448_())) selected = mob.m_5448_();
        if(selected == null) {
            List<LivingEntity> enemies = targets(owner.m_20182_(), 64);
            if(!enemies.isEmpty()) selected = enemies.get(0);
        }
        // Storing the choice keeps `target()` on the same entity in later ticks.
        if(selected != null) targetId = selected.m_20148_();
        return selected;
    }
    private void airborne(LivingEntity owner) {
        // GRIM holds its height until age 59 and KAMUDO until age 44. Each then takes 20 ticks to
        // come down.
        int slashEnd = kind() == GRIM ? 59 : 44;
        double lift = owner instanceof ServerPlayer ? 10 : 15;
        // Rises along sin(age·π/40), reaching full lift at age 20, then holds, then falls along a
        // cosine to 0 at 20 ticks after the hold ends. Example: lift 10 at age 10 gives 7.07.
        double climb = age < 20 ? lift * Math.sin(age * Math.PI / 40) : age < slashEnd ? lift : lift * Math.max(0, Math.cos((age - slashEnd) * Math.PI / 40));
        // Gravity is forced off and velocity cleared every tick. The height is set relative to
        // `origin`, so the owner stays above the launch point.
        owner.m_20242_(true); owner.m_20256_(Vec3.f_82478_); Vec3 ascent = new Vec3(origin.f_82479_, origin.f_82480_ + climb, origin.f_82481_);
        if(owner instanceof ServerPlayer player) CombatAim19538.travel(player, ascent, 1.25); else owner.m_146884_(ascent);
        // Fall distance is reset so the descent deals no fall damage. The effect follows the
        // owner.
        owner.f_19789_ = 0; m_146884_(owner.m_20182_());
        // For players, the aim follows their horizontal look direction.
        if(owner instanceof ServerPlayer) { direction = owner.m_20154_().m_82542_(1, 0, 1).m_82541_(); syncAim(); }
        LivingEntity target = combatTarget(owner);
        // FOCUS is written as an offset from this entity, so clients can orient the effect toward
        // the aim point or target.
        if(owner instanceof ServerPlayer player && kind() == GRIM) { Vec3 aim = GrimAim1986.aim(player).point().m_82546_(m_20182_()); f_19804_.m_135381_(FOCUS, new org.joml.Vector3f((float)aim.f_82479_, (float)aim.f_82480_, (float)aim.f_82481_)); }
        else if(target != null) { Vec3 aim = target.m_20191_().m_82399_().m_82546_(m_20182_()); f_19804_.m_135381_(FOCUS, new org.joml.Vector3f((float)aim.f_82479_, (float)aim.f_82480_, (float)aim.f_82481_)); }
        // GRIM fires one SLASH per tick from age 20 to 59, with indices 0 to 39, and plays a sound
        // on every third tick. It does no direct damage here.
        if(kind() == GRIM) { if(age >= 20 && age < 60) { if(age % 3 == 2) sound(.8F); slash(owner, target, age - 20); } return; }
        // KAMUDO strikes three times, at ages 20, 30 and 40.
        if(age == 20 || age == 30 || age == 40) {
            sound(.8F); Set<LivingEntity> hit = new LinkedHashSet<>();
            // 5184 is 72², so the chosen target leads the list only within 72 blocks. The linked
            // set keeps it first and drops its duplicate from the nearby list.
            if(target != null && enemy(owner, target) && owner.m_20280_(target) < 5184) hit.add(target);
            hit.addAll(targets(owner.m_20182_(), 58));
            // At most 32 victims take 18 damage each per strike.
            int count = 0; for(LivingEntity victim : hit) { if(count++ >= 32) break; CombatPolicy19528.hit(owner, this, victim, 18); }
            // The explosion lands 16 blocks ahead of the launch point.
            Swords19526.explode(owner, origin.m_82549_(direction.m_82490_(16)), 3);
        }
    }
    private void cyclone(LivingEntity owner) {
        LivingEntity dragon = Swords19526.dragonTarget(owner);
        // Switches the target to the dragon found by `Swords19526`, when there is one.
        if(dragon != null) targetId = dragon.m_20148_();
        if(dragon != null) {
            // Orbits the dragon at radius 8. The phase is variant·72° plus 0.008 rad per tick.
            // Only the horizontal offset is followed.
            double angle = variant() * Math.PI * 2 / 5 + age * .008; Vec3 orbit = dragon.m_20182_().m_82520_(Math.cos(angle) * 8, 0, Math.sin(angle) * 8).m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // Moves at most 0.8 blocks per tick, and stops within 1 block of the orbit point.
            if(orbit.m_82556_() > 1) m_146884_(m_20182_().m_82549_(orbit.m_82541_().m_82490_(Math.min(.8, Math.sqrt(orbit.m_82556_())))));
        }
        // The first 24 ticks only position the column.
        if(age < 24) return;
        // The search box is centred 12 blocks up with half-size 28. The check below narrows it to
        // 11 blocks horizontally, from 6 blocks below to 36 blocks above.
        for(LivingEntity victim : targets(m_20182_().m_82520_(0, 12, 0), 28)) {
            Vec3 delta = victim.m_20182_().m_82546_(m_20182_());
            if(Math.hypot(delta.f_82479_, delta.f_82481_) > 11 || delta.f_82480_ < -6 || delta.f_82480_ > 36) continue;
            // Pull inward, swirl around the column and lift.
            Vec3 radial = new Vec3(-delta.f_82479_, 0, -delta.f_82481_).m_82541_(), tangent = new Vec3(-radial.f_82481_, 0, radial.f_82479_);
            // Velocity keeps 40% of the victim's own, then adds 0.38 inward, 0.24 around the
            // column and 0.34 upward. Resetting fall distance means the lift causes no fall
            // damage.
            victim.m_20256_(victim.m_20184_().m_82490_(.4).m_82549_(radial.m_82490_(.38)).m_82549_(tangent.m_82490_(.24)).m_82520_(0, .34, 0)); victim.f_19789_ = 0;
            // The cooldown key is per owner, so the five cyclones of one owner share a single
            // cooldown on each victim.
            long game = m_9236_().m_46467_(); String key = "CycloneHit19526_" + owner.m_20149_();
            // Damage of 6 is tried only on ages divisible by 10, and only once the victim's stored
            // game time has passed. This allows at most one hit per 10 game ticks for each owner
            // and victim.
            if(age % 10 == 0 && game >= victim.getPersistentData().m_128454_(key)) { victim.getPersistentData().m_128356_(key, game + 10); CombatHits19526.hit(owner, this, victim, 6); }
        }
    }
    private void thor(LivingEntity owner) {
        // For 30 ticks the bolt is held at the owner's hand, which `ThorAbility19528` places from
        // a wave phase (age / 20) and a muzzle point. Reach is half the owner's height, clamped to
        // 1–10. For example, a height of 2 gives a reach of 1.
        if(age <= 30) {
            Vec3 lateral = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82541_();
            double reach = Math.max(1, Math.min(10, owner.m_20206_() / 2));
            float wave = age / 20.0F;
            Vec3 muzzle = owner.m_20182_().m_82520_(0, owner.m_20206_() * .78, 0).m_82549_(lateral.m_82490_(-reach * .65)).m_82549_(direction.m_82490_(reach));
            m_146884_(ThorAbility19528.hand(owner, wave, muzzle));
            LivingEntity target = target();
            // While held, the bolt keeps re-aiming at the target's centre. After that it flies as
            // a projectile.
            if(target != null) { direction = target.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_(); syncAim(); }
            return;
        }
        projectile(owner);
    }
    private void syncAim() { f_19804_.m_135381_(AIM, new org.joml.Vector3f((float)direction.f_82479_, (float)direction.f_82480_, (float)direction.f_82481_)); }
    private void slash(LivingEntity owner, LivingEntity target, int index) {
        // Runs only on the server. The registry factory may return null, in which case nothing is
        // spawned.
        if(!(m_9236_() instanceof ServerLevel level)) return; CombatEffect19526 arc = EffectRegistry19526.TYPE.m_20615_(level); if(arc == null) return;
        // The new SLASH inherits the owner and target, and `index` becomes its seed.
        arc.launch(owner, target, SLASH, index); Vec3 side = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82541_();
        Vec3 muzzle = owner.m_20182_().m_82520_(0, owner.m_20206_() * .72, 0).m_82549_(side.m_82490_(-.85)).m_82549_(direction.m_82490_(.9));
        if(owner instanceof ServerPlayer) muzzle = AxeMuzzle19546.at(owner);
        arc.m_146884_(muzzle);
        // Players get no scatter. For other owners, scatter is the target's width × 0.35 clamped
        // to 0.7–2.8, or 1 with no target.
        double spread = owner instanceof ServerPlayer ? 0 : Math.min(2.8, Math.max(.7, target == null ? 1 : target.m_20205_() * .35));
        // Side and vertical offsets are driven by the slash index, so each slash in a volley lands
        // at a different point around the aim. Without a target, the aim point is this entity plus
        // FOCUS.
        Vec3 aim = (owner instanceof ServerPlayer player ? GrimAim1986.aim(player).point() : target == null ? m_20182_().m_82549_(focus()) : target.m_20191_().m_82399_()).m_82549_(side.m_82490_(Math.sin(index * 2.39996) * spread))
                .m_82520_(0, owner instanceof ServerPlayer ? 0 : Math.cos(index * 1.73) * Math.min(2, target == null ? 1 : target.m_20206_() * .15), 0);
        // The child's aim runs from its muzzle to the scattered point.
        arc.direction = aim.m_82546_(muzzle).m_82541_(); arc.syncAim(); level.m_7967_(arc);
    }
    private void projectile(LivingEntity owner) {
        // ACE always returns here, so the lines below serve SLASH and THOR.
        if(kind() == ACE) { aceFlight81(owner); return; }
        if(kind() == ACE && target() != null && enemy(owner, target())) { direction = target().m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_(); syncAim(); } Vec3 before = m_20182_();
        // SLASH moves 3.8 per tick. THOR moves 3.25.
        Vec3 after = before.m_82549_(direction.m_82490_(kind() == SLASH ? 3.8 : kind() == ACE ? 2.25 : 3.25));
        BlockHitResult wall = m_9236_().m_45547_(new ClipContext(before, after, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The step is cut short at the first block collision.
        if(wall.m_6662_() != HitResult.Type.MISS) after = wall.m_82450_(); m_146884_(after);
        // The search box around the swept step is padded by 3.5 for SLASH, 4 for THOR and 2 for
        // anything else.
        double radius = kind() == SLASH ? 3.5 : kind() == THOR ? 4 : 2;
        List<LivingEntity> candidates = m_9236_().m_6443_(LivingEntity.class, new AABB(before, after).m_82400_(radius), target -> enemy(owner, target));
        int count = 0;
        for(LivingEntity target : candidates) {
            // The count rises before the hit-set check, so only the first 32 candidates are
            // considered, including ones already struck.
            if(count++ >= 32) break;
            if(hit.contains(target.m_20148_())) continue;
            // The allowed distance grows with target width. Example: THOR against a width of 0.6
            // gives 3.5 + 0.3 = 3.8, which is compared squared (14.44) with the segment distance.
            double distance = (kind() == SLASH ? 2.8 : kind() == THOR ? 3.5 : 1.5) + Math.min(5, target.m_20205_() * .5);
            if((kind() == ACE && age < 28) || segmentDistance(target.m_20191_().m_82399_(), before, after) > distance * distance) continue;
            hit.add(target.m_20148_());
            CombatPolicy19528.hit(owner, this, target, kind() == SLASH ? 6.0F : kind() == THOR ? 40.0F : 100.0F);
            // SLASH explosions are limited per owner through the GrimBlast19538 time key, to one
            // every 6 game ticks across all of that owner's slashes.
            if(kind() == ACE) { Swords19526.explode(owner, target.m_20191_().m_82399_(), 4); end(); return; }
            else if(kind() == SLASH) { long game = m_9236_().m_46467_(); if(game >= owner.getPersistentData().m_128454_("GrimBlast19538")) { owner.getPersistentData().m_128356_("GrimBlast19538", game + 6); Swords19526.explode(owner, target.m_20191_().m_82399_(), 2); } }
        }
        // SLASH and THOR pass through enemies and stop only at a wall or at their age limit.
        if(wall.m_6662_() != HitResult.Type.MISS) { if(kind() == ACE) Swords19526.explode(owner, after, 4); end(); }
    }
    private void aceFlight81(LivingEntity owner) {
        LivingEntity target = target();
        // Falls back to a mob's own attack target and remembers it.
        if(target == null && owner instanceof Mob mob && mob.m_5448_() != null && enemy(owner, mob.m_5448_())) { target = mob.m_5448_(); targetId = target.m_20148_(); }
        Vec3 before = m_20182_(); double length = 2.25;
        if(target != null && enemy(owner, target)) {
            // Homes on `Targets81.aim` each tick. The step is shortened to the remaining distance,
            // so it never overshoots. For example, with 1.0 left it moves 1.0.
            Vec3 offset = Targets81.aim(target, before).m_82546_(before); double distance = offset.m_82553_();
            if(distance > .001) { direction = offset.m_82490_(1 / distance); syncAim(); }
            length = Math.min(length, distance);
        }
        Vec3 after = before.m_82549_(direction.m_82490_(length)); BlockHitResult wall = m_9236_().m_45547_(new ClipContext(before, after, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if(wall.m_6662_() != HitResult.Type.MISS) after = wall.m_82450_(); m_146884_(after);
        // Damage becomes possible from age 26, two flight ticks after the 24-tick hold in `ace`.
        if(age >= 26) {
            List<LivingEntity> candidates = new ArrayList<>(); if(target != null && enemy(owner, target)) candidates.add(target);
            // Adds up to 32 enemies from the swept box, padded by 2, after the homing target.
            if(m_9236_() instanceof ServerLevel level) level.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class), new AABB(before, after).m_82400_(2), victim -> enemy(owner, victim), candidates, 32);
            for(LivingEntity victim : candidates) {
                // A victim counts only if `CombatPolicy19528.hit` reports success. The first
                // success explodes and ends the flight.
                if(!hit.contains(victim.m_20148_()) && Targets81.hit(victim, before, after, 1.5) && CombatPolicy19528.hit(owner, this, victim, 100.0F)) {
                    hit.add(victim.m_20148_()); Swords19526.explode(owner, Targets81.aim(victim, after), 4); end(); return;
                }
            }
        }
        if(wall.m_6662_() != HitResult.Type.MISS) { Swords19526.explode(owner, after, 4); end(); }
    }
    /**
     * For 24 ticks the blade is held beside the owner at 77% height, facing the target or the
     * owner's look, with a sound every 4 ticks. At age 24 a mob's pose and cast timer are cleared.
     * After that it flies through `projectile`.
     */
    private void ace(LivingEntity owner) { if(age <= 24) { LivingEntity target = target(); direction = target == null ? owner.m_20154_() : target.m_20191_().m_82399_().m_82546_(m_20182_()).m_82541_(); syncAim(); Vec3 side = new Vec3(direction.f_82481_, 0, -direction.f_82479_).m_82541_(); m_146884_(owner.m_20182_().m_82520_(0, owner.m_20206_() * .77, 0).m_82549_(side.m_82490_(-.4)).m_82549_(direction.m_82490_(.2))); if(age % 4 == 0) sound(1.4F); if(age == 24 && owner instanceof Mob mob) { Swords19526.pose(mob, "empty"); owner.getPersistentData().m_128356_("SwordCastUntil19526", 0); } return; } projectile(owner); }
    private void end() {
        LivingEntity owner = owner();
        // Gravity goes back to its value from before launch, and the sword-gravity markers are
        // removed.
        if(owner != null && (kind() == KAMUDO || kind() == GRIM)) { owner.m_20242_(oldGravity); owner.f_19789_ = 0; owner.getPersistentData().m_128473_("SwordGravityRestore19546"); owner.getPersistentData().m_128473_("SwordGravityOriginal19546"); }
        // CYCLONE and SLASH come in groups, so they leave the owner's cast state alone. Other
        // kinds reset the pose and cast timer while the owner is busy.
        if(owner != null && kind() != CYCLONE && kind() != SLASH && Swords19526.busy(owner)) { if(owner instanceof Mob mob) Swords19526.pose(mob, "empty"); owner.getPersistentData().m_128356_("SwordCastUntil19526", 0); }
        m_146870_();
    }
    /**
     * If `AbilityHealth151.tick` returns false, the tick stops. On the client, each tick covers
     * 1/lerpSteps of the remaining distance to `lerp`. Three steps cover a third, then half, then
     * the rest.
     */
    @Override
    public void m_8119_() {
        if(!AbilityHealth151.tick(this)) return; super.m_8119_(); if(!(m_9236_() instanceof ServerLevel)) { if(lerpSteps > 0) { m_146884_(m_20182_().m_82549_(lerp.m_82546_(m_20182_()).m_82490_(1.0 / lerpSteps))); lerpSteps--; } return; }
        // A missing or dead owner ends the effect. Age rises before the dispatch, so the first
        // routine call sees age 1.
        LivingEntity owner = owner(); if(owner == null || !owner.m_6084_()) { end(); return; } f_19804_.m_135381_(OWNER, owner.m_19879_()); age++; f_19804_.m_135381_(CLOCK, age);
        // LILY also releases the mob pose and cast timer at age 16, while the slash keeps flying.
        switch(kind()) { case LILY -> { lily(owner); if(age == 16) { if(owner instanceof Mob mob) Swords19526.pose(mob, "empty"); owner.getPersistentData().m_128356_("SwordCastUntil19526", 0); } } case MANTIS -> mantis(owner); case KAMUDO, GRIM -> airborne(owner); case CYCLONE -> cyclone(owner); case ACE -> ace(owner); case SLASH -> projectile(owner); case THOR -> thor(owner); default -> end(); }
        // Age limits: CYCLONE 220, LILY 36, MANTIS 34, GRIM 80, SLASH 24, THOR 65, ACE 80, and 64
        // for others such as KAMUDO. 64 matches the end of KAMUDO's descent, 44 + 20.
        if(age >= (kind() == CYCLONE ? 220 : kind() == LILY ? 36 : kind() == MANTIS ? 34 : kind() == GRIM ? 80 : kind() == SLASH ? 24 : kind() == THOR ? 65 : kind() == ACE ? 80 : 64)) end();
    }
    /**
     * The client keeps the server's position as its interpolation goal. At least one step is used,
     * which avoids dividing by zero.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) { if(m_9236_().f_46443_) { lerp = new Vec3(x, y, z); lerpSteps = Math.max(1, steps); } else super.m_6453_(x, y, z, yaw, pitch, steps, teleport); }
    /**
     * Tags that are absent read as 0 or false, and owner and target become null. AIM is rebuilt
     * from the stored direction.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { age = tag.m_128451_("Age"); f_19804_.m_135381_(SEED, tag.m_128451_("Variant")); ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; targetId = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
        f_19804_.m_135381_(KIND, tag.m_128451_("Kind")); origin = new Vec3(tag.m_128459_("OX"), tag.m_128459_("OY"), tag.m_128459_("OZ")); direction = new Vec3(tag.m_128459_("DX"), tag.m_128459_("DY"), tag.m_128459_("DZ")); f_19804_.m_135381_(AIM, new org.joml.Vector3f((float)direction.f_82479_, (float)direction.f_82480_, (float)direction.f_82481_)); yaw = tag.m_128457_("Yaw"); oldGravity = tag.m_128471_("OldGravity"); AbilityHealth151.load(this, tag); }
    /**
     * FOCUS, CLOCK, OWNER and the hit set are not written. They are rebuilt or refilled as ticks
     * run.
     */
    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128405_("Age", age); tag.m_128405_("Variant", variant()); tag.m_128405_("Kind", kind()); if(ownerId != null) tag.m_128362_("Owner", ownerId); if(targetId != null) tag.m_128362_("Target", targetId); tag.m_128347_("OX", origin.f_82479_); tag.m_128347_("OY", origin.f_82480_); tag.m_128347_("OZ", origin.f_82481_); tag.m_128347_("DX", direction.f_82479_); tag.m_128347_("DY", direction.f_82480_); tag.m_128347_("DZ", direction.f_82481_); tag.m_128350_("Yaw", yaw); tag.m_128379_("OldGravity", oldGravity); AbilityHealth151.save(this, tag); }
    /**
     * The spawn packet comes from `NetworkHooks`. Rendering is limited to 192 blocks, compared as
     * a squared distance.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); } public boolean m_6783_(double distance) { return distance < 192 * 192; }
    /**
     * Hit points come from the synced fields. The default of -1 is set in the data defaults above.
     */
    @Override public float newera$hp151() { return f_19804_.m_135370_(newera$HP151); } @Override public float newera$max151() { return f_19804_.m_135370_(newera$MAX151); }
    /**
     * `newera$variant151` reports the kind code, not the seed. `newera$break151` ends the effect
     * through `end`.
     */
    @Override public void newera$set151(float hp, float max) { f_19804_.m_135381_(newera$HP151, hp); f_19804_.m_135381_(newera$MAX151, max); } @Override public Entity newera$owner151() { return owner(); } @Override public int newera$variant151() { return kind(); } @Override public void newera$break151() { end(); }
    /**
     * Damage and hit-picking are handed to `AbilityHealth151`.
     */
    public boolean m_6469_(DamageSource source, float amount) { return AbilityHealth151.hurt(this, source, amount); } @Override public boolean m_6087_() { return AbilityHealth151.pickable(this); }
}
