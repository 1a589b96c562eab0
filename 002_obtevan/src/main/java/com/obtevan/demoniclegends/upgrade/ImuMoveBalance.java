/*
 * Limits the damage each target can take from one logical Imu cast during a one-minute window.
 * When an entity joins the level, it is traced back to an Imu through owner links and tagged with
 * its cast's start and action. On damage, at lowest priority, the same trace finds the Imu and
 * builds a Cast key. Per target, the handler keeps a map from cast to budget, drops expired
 * entries and replaces the amount with what the budget yields. Roger skills use the Imu's Roger
 * serial counter in place of a start time, so each Roger cast gets one budget.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.culverin.OmenCulverinEntity;
import com.obtevan.neronaimu.DemonicOrbEntity;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MorningStarEntity;
import com.obtevan.neronaimu.NemesisEntity;
import com.obtevan.neronaimu.ShadowSwordEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Imposes one one-minute logical budget for every damage-producing Imu move cast. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImuMoveBalance {
    /**
     * Record equality makes every entity of the same owner, start and action share one budget; for
     * Roger casts startAge holds the serial instead.
     */
    private record Cast(UUID owner, long startAge, int action) {}

    /**
     * expires is a game time in ticks.
     */
    private record Entry(ImuDamageBudget budget, long expires) {}

    /**
     * Weak keys let a target's budgets go once the target entity is no longer referenced
     * elsewhere.
     */
    private static final Map<LivingEntity, Map<Cast, Entry>> DAMAGE = new WeakHashMap<>();

    /**
     * These types count as move damage even when the Imu is not mid-action.
     */
    private static boolean moveProjectile(Entity entity) {
        return entity instanceof DemonicOrbEntity
                || entity instanceof MorningStarEntity
                || entity instanceof NemesisEntity
                || entity instanceof ShadowSwordEntity
                || entity instanceof OmenCulverinEntity;
    }

    /**
     * Follows owner links up to 6 steps: typed caster links, then projectile owner, then a
     * persistent OWNER_UUID looked up on the server level. Stops at the first Imu or player with
     * an Imu avatar; a self-link, a dead end or running out of steps returns null, and the step
     * limit also ends longer loops.
     */
    private static ImuEntity caster(Entity entity) {
        for (int depth = 0; entity != null && depth < 6; depth++) {
            if (entity instanceof ImuEntity imu) return imu;
            if (entity instanceof ServerPlayer player && FruitAbility.avatar(player) instanceof ImuEntity avatar)
                return avatar;
            Entity next = null;
            if (entity instanceof MorningStarEntity star) next = star.caster();
            else if (entity instanceof NemesisEntity nemesis) next = nemesis.caster();
            else if (entity instanceof OmenCulverinEntity culverin) next = culverin.getOwner();
            else if (entity instanceof ShadowSwordEntity sword) next = sword.caster();
            else if (entity instanceof Projectile projectile) next = projectile.m_19749_();
            if (next == null && entity.m_9236_() instanceof ServerLevel level) {
                CompoundTag data = entity.getPersistentData();
                try {
                    // Prefers a UUID-typed tag, then a non-empty string; a malformed string throws
                    // and is ignored, leaving next null.
                    UUID owner = data.m_128403_("OWNER_UUID")
                            ? data.m_128342_("OWNER_UUID")
                            : data.m_128461_("OWNER_UUID").isEmpty() ? null
                            : UUID.fromString(data.m_128461_("OWNER_UUID"));
                    if (owner != null) next = level.m_8791_(owner);
                } catch (IllegalArgumentException ignored) {}
            }
            if (next == entity) return null;
            entity = next;
        }
        return null;
    }

    /** Identifies the logical cast a damaging entity belongs to. */
    private static Cast cast(ImuEntity imu, Entity from) {
        CompoundTag data = from.getPersistentData();
        int current = (int) imu.getPersistentData().m_128459_("skill");
        // An untagged entity while the Imu's current skill is a Roger skill is keyed by the Imu's
        // own UUID and its Roger serial.
        if (!data.m_128441_("ImuDamageCastAction") && ImuRogerDamage.roger(current)) {
            return new Cast(imu.m_20148_(),
                    imu.getPersistentData().m_128454_("ImuRogerCastSerial157"), current);
        }
        // Without a tag the start is derived. Example: game time 1000 with actionTime(0) of 1.5
        // gives 1000 - 30 = 970, so every entity from the same action run gets the same start.
        long start = data.m_128441_("ImuDamageCastStart") ? data.m_128454_("ImuDamageCastStart")
                : imu.m_9236_().m_46467_() - Math.round(imu.actionTime(0) * 20f);
        int action = data.m_128441_("ImuDamageCastAction") ? data.m_128451_("ImuDamageCastAction") : imu.action();
        // Using the avatar owner's UUID lets a player's avatar and the player share budgets.
        return new Cast(imu.avatarOwner() != null ? imu.avatarOwner().m_20148_() : imu.m_20148_(),
                start, action);
    }

    /** Tags a newly joined entity of an Imu move with its cast identity. */
    @SubscribeEvent
    public static void projectile(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Client levels and Imus themselves are ignored, and already-tagged entities (such as
        // Roger ammo) keep their tag.
        if (entity.m_9236_().f_46443_ || entity instanceof ImuEntity) return;
        if (entity.getPersistentData().m_128441_("ImuDamageCastAction")) return;
        ImuEntity caster = caster(entity);
        if (caster == null) return;
        // Entities that are not move projectiles are tagged only while the Imu is acting or in a
        // Roger skill.
        if (!moveProjectile(entity) && caster.action() == 0
                && !ImuRogerDamage.roger((int) caster.getPersistentData().m_128459_("skill"))) return;
        // The key is built from the Imu's own state, so the tag records the cast current at spawn
        // time.
        Cast cast = cast(caster, caster);
        entity.getPersistentData().m_128356_("ImuDamageCastStart", cast.startAge);
        entity.getPersistentData().m_128405_("ImuDamageCastAction", cast.action);
    }

    /** Caps the damage each target takes from one logical Imu cast. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0) return;
        Entity direct = event.getSource().m_7640_();
        Entity indirect = event.getSource().m_7639_();
        // The direct entity is traced first and the indirect one only if that finds no Imu.
        ImuEntity caster = caster(direct);
        if (caster == null) caster = caster(indirect);
        if (caster == null) return;
        // Damage without a direct entity is keyed as if the Imu itself dealt it.
        Entity source = direct == null ? caster : direct;
        boolean roger = ImuRogerDamage.roger((int) caster.getPersistentData().m_128459_("skill"))
                || ImuRogerDamage.roger(source.getPersistentData().m_128451_("ImuDamageCastAction"));
        // Melee or other non-move damage while the Imu is idle and not in a Roger skill stays
        // unbudgeted.
        if (!moveProjectile(source) && caster.action() == 0 && !roger) return;
        long age = event.getEntity().m_9236_().m_46467_();
        Map<Cast, Entry> map = DAMAGE.computeIfAbsent(event.getEntity(), target -> new HashMap<>());
        // Only this target's map is pruned, on its own damage events.
        map.entrySet().removeIf(entry -> entry.getValue().expires < age);
        // The first hit of a cast opens a budget lasting 60 * 20 = 1200 ticks; later hits within
        // that time draw from the same budget.
        Entry entry = map.computeIfAbsent(cast(caster, source),
                key -> new Entry(new ImuDamageBudget(), age + 60L * 20L));
        event.setAmount(roger ? entry.budget.takeRoger(event.getAmount()) : entry.budget.take(event.getAmount()));
    }
}
