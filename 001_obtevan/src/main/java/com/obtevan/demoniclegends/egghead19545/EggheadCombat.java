/*
 * Drives Nami's Zeus lightning attack and keeps the summoned Zeus bound to her. EggheadNamiEntity
 * calls nami every tick. That method starts a cast, summons or reuses a Zeus entity, strikes with
 * lightning partway through and ends the cast after RAISE_TICKS. Cast state lives in Nami's
 * persistent data: the counter, the next allowed game time and her Zeus's UUID. Zeus stores its
 * owner's UUID and an expiry time. Two event handlers then despawn Zeus once its owner is gone or
 * the time runs out, and block it from targeting anything its owner does not count as an enemy.
 */
package com.obtevan.demoniclegends.egghead19545;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update1985.StrawhatEquipment1985;

import net.mcreator.minepiece.entity.EntityZeusEntity;
import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class EggheadCombat {
    /**
     * Game ticks between cast starts; a new cast sets NEXT to now + 240.
     */
    public static final int ZEUS_COOLDOWN = 240;
    /**
     * The counter is set to 1 on the start tick and rises by one each later tick. The tick that
     * sees 42 ends the cast, and the strike lands on the tick that sees 22.
     */
    public static final int RAISE_TICKS = 42;
    public static final float LIGHTNING_DAMAGE = 64.0F;
    /**
     * CAST holds the cast counter, where 0 means idle. NEXT holds the game time a new cast may
     * start. SUMMON holds the UUID of Nami's Zeus, and OWNER, stored on Zeus, holds Nami's UUID.
     */
    private static final String CAST = "EggheadZeusCast19545";
    private static final String NEXT = "EggheadZeusNext19545";
    private static final String SUMMON = "EggheadZeus19545";
    private static final String OWNER = "EggheadZeusOwner19545";

    private EggheadCombat() {}

    /**
     * True only for a Nami whose cast counter is above zero, meaning she is mid-cast.
     */
    public static boolean casting(Entity entity) {
        return entity instanceof EggheadNamiEntity
                && entity.getPersistentData().m_128451_(CAST) > 0;
    }

    /**
     * Delegates to StrawhatEquipment1985.clear. EggheadNamiEntity calls it every tick and again
     * after spawn setup.
     */
    public static void equip(LivingEntity entity) {
        StrawhatEquipment1985.clear(entity);
    }

    /** Starts Nami's Zeus cast when off cooldown, then strikes mid-cast and ends it after the raise. */
    public static void nami(EggheadNamiEntity nami) {
        // Does nothing off a server level, when m_6084_ fails, or when m_21525_ holds.
        if (!(nami.m_9236_() instanceof ServerLevel level)
                || !nami.m_6084_() || nami.m_21525_()) {
            return;
        }
        var data = nami.getPersistentData();
        int cast = data.m_128451_(CAST);
        LivingEntity target = nami.m_5448_();
        long now = level.m_46467_();
        // Losing the target, or the target no longer counting as an enemy, cancels a running cast
        // and resets the animation. The cooldown already written stays in force.
        if (target == null || !target.m_6084_() || !ThornTargets.enemy(nami, target)) {
            if (cast > 0) {
                data.m_128405_(CAST, 0);
                nami.setAnimation("empty");
            }
            return;
        }
        if (cast == 0) {
            // A new cast needs the cooldown to have passed, the target within 40 blocks (checked
            // as the squared distance, 1600), m_142582_ to pass and MinePieceBridge.busy to be
            // false.
            if (now < data.m_128454_(NEXT) || nami.m_20280_(target) > 40.0D * 40.0D
                    || !nami.m_142582_(target) || MinePieceBridge.busy(nami)) {
                return;
            }
            // The counter and cooldown are written before summoning. The cast therefore goes on
            // next tick even if summon returns early without a Zeus.
            data.m_128405_(CAST, 1);
            data.m_128356_(NEXT, now + ZEUS_COOLDOWN);
            data.m_128362_("EggheadZeusTarget19545", target.m_20148_());
            nami.m_21573_().m_26573_();
            nami.setAnimation("egghead_zeus_raise");
            summon(nami, level, target);
            return;
        }
        // While casting, Nami keeps turning toward the target, and m_26573_ is repeated on her
        // m_21573_ each tick, as on the start tick.
        nami.m_21563_().m_24960_(target, 30.0F, 30.0F);
        nami.m_21573_().m_26573_();
        // strike runs once per cast and rechecks the target itself, so it may do nothing.
        if (cast == 22) {
            strike(nami, level, target);
        }
        if (cast >= RAISE_TICKS) {
            data.m_128405_(CAST, 0);
            nami.setAnimation("empty");
        } else {
            data.m_128405_(CAST, cast + 1);
        }
    }

    /**
     * Reuses the Zeus whose UUID Nami stored if m_8791_ still finds it and it passes m_6084_.
     * Otherwise it creates a Zeus 1.8 blocks along x and 2.8 above Nami and tags it with her UUID,
     * both as the string OWNER_UUID and under OWNER. Either way, each cast pushes the expiry
     * forward and retargets Zeus.
     */
    private static void summon(EggheadNamiEntity nami, ServerLevel level, LivingEntity target) {
        var data = nami.getPersistentData();
        Entity old = data.m_128403_(SUMMON) ? level.m_8791_(data.m_128342_(SUMMON)) : null;
        EntityZeusEntity zeus = old instanceof EntityZeusEntity zeusEntity
                && zeusEntity.m_6084_() ? zeusEntity : null;
        if (zeus == null) {
            zeus = (EntityZeusEntity) ((EntityType<?>) MinepieceModEntities.ENTITY_ZEUS.get()).m_20615_(level);
            // A null result skips the summon, but the cast in nami still runs.
            if (zeus == null) return;
            zeus.m_6518_(level, level.m_6436_(nami.m_20183_()), MobSpawnType.MOB_SUMMONED,
                    null, null);
            zeus.m_6034_(nami.m_20185_() + 1.8D, nami.m_20186_() + 2.8D, nami.m_20189_());
            zeus.getPersistentData().m_128359_("OWNER_UUID", nami.m_20148_().toString());
            zeus.getPersistentData().m_128362_(OWNER, nami.m_20148_());
            zeus.m_21530_();
            // If the level rejects the entity, SUMMON is left unchanged, so the next cast tries to
            // create a new Zeus.
            if (!level.m_7967_(zeus)) return;
            data.m_128362_(SUMMON, zeus.m_20148_());
        }
        // Sets the lifetime to 400 ticks from now; zeusTick despawns Zeus once game time reaches
        // it.
        zeus.getPersistentData().m_128356_("EggheadZeusUntil19545", level.m_46467_() + 400);
        zeus.m_6710_(target);
        zeus.setTexture("zeus_black");
    }

    /**
     * Rechecks the target at strike time with a 48-block limit (2304 squared), looser than the 40
     * blocks needed to start.
     */
    private static void strike(EggheadNamiEntity nami, ServerLevel level, LivingEntity target) {
        if (!target.m_6084_() || !ThornTargets.enemy(nami, target)
                || nami.m_20280_(target) > 48.0D * 48.0D || !nami.m_142582_(target)) return;
        Vec3 position = target.m_20182_();
        // Spawns three bolts 120 degrees apart on a 0.65-block circle around the target, at angles
        // 0, 2π/3 and 4π/3. A bolt that fails to create is skipped.
        for (int i = 0; i < 3; i++) {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt == null) continue;
            double angle = Math.PI * 2.0D * i / 3.0D;
            bolt.m_6034_(position.f_82479_ + Math.cos(angle) * 0.65D,
                    position.f_82480_, position.f_82481_ + Math.sin(angle) * 0.65D);
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
        // Searches the target's box grown by 5 blocks, but only enemies within 6 blocks (36
        // squared) of the target's position take damage. The counter stops the loop after 24
        // enemies, including those outside the 6-block radius.
        int struck = 0;
        for (LivingEntity entity : level.m_45976_(LivingEntity.class,
                target.m_20191_().m_82400_(5.0D))) {
            if (!ThornTargets.enemy(nami, entity)) continue;
            if (++struck > 24) break;
            if (entity.m_20182_().m_82557_(position) <= 36.0D) {
                // Each hit deals LIGHTNING_DAMAGE, 64, from a damage source built from Nami.
                entity.m_6469_(nami.m_269291_().m_269333_(nami), LIGHTNING_DAMAGE);
            }
        }
        // Sends 36 particles spread 2 blocks on each axis, centred one block above the target's
        // position.
        level.m_8767_(ParticleTypes.f_123748_, position.f_82479_, position.f_82480_ + 1.0D,
                position.f_82481_, 36, 2.0D, 2.0D, 2.0D, 0.05D);
    }

    /**
     * LOWEST priority, so this runs after other handlers of the tick. Only Zeus entities carrying
     * an OWNER tag are managed here.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void zeusTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityZeusEntity zeus)
                || !(zeus.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        var data = zeus.getPersistentData();
        if (!data.m_128403_(OWNER)) return;
        Entity owner = level.m_8791_(data.m_128342_(OWNER));
        // Despawns Zeus when the owner can't be found, is not an EggheadNamiEntity, fails m_6084_,
        // or the game time has reached the expiry set by summon.
        if (!(owner instanceof EggheadNamiEntity nami) || !nami.m_6084_()
                || level.m_46467_() >= data.m_128454_("EggheadZeusUntil19545")) {
            zeus.m_146870_();
            return;
        }
        // Every 10th tick, Zeus copies Nami's current target, or clears its own if she has none or
        // hers is not an enemy.
        if (zeus.f_19797_ % 10 == 0) {
            LivingEntity target = nami.m_5448_();
            zeus.m_6710_(target == null || !ThornTargets.enemy(nami, target) ? null : target);
        }
    }

    /**
     * HIGHEST priority, so Zeus's target choice is checked before other handlers. A new target the
     * owning Nami doesn't count as an enemy is replaced with null. An owner that isn't found or
     * isn't a Nami leaves the choice alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void zeusTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof EntityZeusEntity zeus)
                || !(zeus.m_9236_() instanceof ServerLevel level)
                || !zeus.getPersistentData().m_128403_(OWNER)) return;
        Entity owner = level.m_8791_(zeus.getPersistentData().m_128342_(OWNER));
        if (owner instanceof EggheadNamiEntity nami && event.getNewTarget() != null
                && !ThornTargets.enemy(nami, event.getNewTarget())) {
            event.setNewTarget(null);
        }
    }
}
