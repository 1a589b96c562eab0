/*
 * Caps how much damage one Imu cast can deal to each single target, whether it comes from the Imu,
 * its owning player or its projectiles. When a non-living entity joins a server level, it is
 * stamped with its caster's cast start tick and action, so its later hits count against that cast.
 * At the lowest priority on damage, the caster is resolved, and the target's ImuDamageBudget for
 * that cast trims the amount. Budgets are held per target and expire 1200 ticks after the first
 * hit they took.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Per-target damage caps for each Imu cast, direct or through its projectiles. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ImuMoveBalance {
    /**
     * The caster id is the owner's UUID when one exists, so a player and their avatar share
     * budgets. As a record, equal values share a single budget.
     */
    private record Cast(UUID caster, long start, int action) {}
    private record Entry(ImuDamageBudget budget, long expires) {}
    /**
     * Weak keys let targets go once they are unreachable. The inner maps are pruned only when
     * their target is damaged again.
     */
    private static final Map<LivingEntity, Map<Cast, Entry>> DAMAGE = new WeakHashMap<>();

    private static boolean moveProjectile(Entity entity) {
        return entity instanceof DemonicOrbEntity || entity instanceof MorningStarEntity
                || entity instanceof NemesisEntity || entity instanceof ShadowSwordEntity
                || entity instanceof OmenCulverinEntity;
    }
    /**
     * Follows owner and caster links recursively. A server player whose FruitAbility avatar is an
     * ImuEntity resolves to that avatar.
     */
    private static ImuEntity caster(Entity entity) {
        if (entity instanceof ImuEntity imu) return imu;
        if (entity instanceof MorningStarEntity star) return star.caster();
        if (entity instanceof NemesisEntity shock) return shock.caster();
        if (entity instanceof OmenCulverinEntity shot) return caster(shot.getOwner());
        if (entity instanceof ShadowSwordEntity sword) return caster(sword.caster());
        if (entity instanceof Projectile projectile) return caster(projectile.m_19749_());
        if (entity instanceof ServerPlayer player && FruitAbility.avatar(player) instanceof ImuEntity imu) return imu;
        return null;
    }
    private static Cast cast(ImuEntity caster, Entity source) {
        CompoundTag data = source.getPersistentData();
        // Uses the stamp if present. Otherwise the start is estimated as game time minus
        // actionTime(0) × 20, rounded: at time 1000 with 2.5, that is 950.
        long start = data.m_128441_("ImuDamageCastStart") ? data.m_128454_("ImuDamageCastStart")
                : caster.m_9236_().m_46467_() - Math.round(caster.actionTime(0) * 20F);
        int action = data.m_128441_("ImuDamageCastAction") ? data.m_128451_("ImuDamageCastAction") : caster.action();
        return new Cast(caster.avatarOwner() != null ? caster.avatarOwner().m_20148_() : caster.m_20148_(), start, action);
    }

    @SubscribeEvent public static void projectile(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || entity instanceof LivingEntity) return;
        // An already stamped entity keeps the cast it was first given.
        if (entity.getPersistentData().m_128441_("ImuDamageCastAction")) return;
        ImuEntity caster = caster(entity);
        // Move projectiles are stamped whenever a caster is found; other entities only while the
        // caster's action is non-zero.
        if (caster != null && (moveProjectile(entity) || caster.action() != 0)) {
            // Reads the caster's own data. This handler never stamps living entities, so the
            // estimate is normally used.
            Cast key = cast(caster, caster);
            entity.getPersistentData().m_128356_("ImuDamageCastStart", key.start);
            entity.getPersistentData().m_128405_("ImuDamageCastAction", key.action);
        }
    }

    /**
     * Runs at the lowest priority, so the cap applies to the amount left after other handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void damage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0) return;
        Entity direct = event.getSource().m_7640_(), indirect = event.getSource().m_7639_();
        ImuEntity caster = caster(direct);
        if (caster == null) caster = caster(indirect);
        if (caster == null) return;
        // With no direct entity the caster is the key; a stamped projectile's tags decide its
        // cast.
        Entity key = direct == null ? caster : direct;
        // Hits that do not come from a move projectile are capped only while an action is running.
        if (!moveProjectile(key) && caster.action() == 0) return;
        long now = event.getEntity().m_9236_().m_46467_();
        Map<Cast, Entry> map = DAMAGE.computeIfAbsent(event.getEntity(), ignored -> new HashMap<>());
        map.entrySet().removeIf(entry -> entry.getValue().expires < now);
        // Expiry is fixed at the first hit in a cast, and later hits do not extend it.
        Entry entry = map.computeIfAbsent(cast(caster, key), ignored -> new Entry(new ImuDamageBudget(), now + 1200));
        // Example: hits of 60, 60 and 60 in one cast become 60, 60 and 5, a total of 125. A single
        // hit of 100 becomes 75.
        event.setAmount(entry.budget.take(event.getAmount()));
    }
}
