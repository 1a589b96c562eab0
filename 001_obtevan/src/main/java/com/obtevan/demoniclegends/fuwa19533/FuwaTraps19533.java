/*
 * Pins living entities in place for a limited time on behalf of a FuwaEffectEntity19533, keeping
 * what must be undone in a CompoundTag under FuwaTrap19533 in the target's persistent data. hold
 * writes or refreshes that record. tick pins the target again on every server tick and releases it
 * once the actor is missing, fails m_6084_, or the Until time has passed. join releases any record
 * on a living entity that enters a server level, and release restores the saved flag and the saved
 * SEA_POWER effect before deleting the record.
 */
package com.obtevan.demoniclegends.fuwa19533;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FuwaTraps19533 {
    private static final String KEY = "FuwaTrap19533";

    public static void hold(FuwaEffectEntity19533 source, LivingEntity target, int ticks, boolean water) {
        // Players are taken out of FuwaFlight19533 before the trap applies.
        if (target instanceof ServerPlayer player) FuwaFlight19533.stop(player);
        CompoundTag data = target.getPersistentData();
        // The snapshot is taken only on the first hold, so repeated holds keep the pre-trap
        // Gravity, Sea and Begin values instead of recording the trap's own changes.
        if (!data.m_128441_(KEY)) {
            CompoundTag record = new CompoundTag();
            record.m_128379_("Gravity", target.m_20068_());
            MobEffectInstance sea = target.m_21124_(MinepieceModMobEffects.SEA_POWER.get());
            // Sea keeps the pre-trap SEA_POWER instance, so release can restore it after the
            // trap's short doses have overwritten it.
            if (sea != null) record.m_128365_("Sea", sea.m_19555_(new CompoundTag()));
            record.m_128356_("Begin", target.m_9236_().m_46467_());
            data.m_128365_(KEY, record);
        }
        // Actor, Until and Water are overwritten on every hold. Until is the level time plus
        // ticks, so a time of 1000 with ticks 60 gives 1060.
        CompoundTag stored = data.m_128469_(KEY);
        stored.m_128362_("Actor", source.m_20148_());
        stored.m_128356_("Until", target.m_9236_().m_46467_() + ticks);
        stored.m_128379_("Water", water);
        target.m_20242_(true);
        target.m_20256_(Vec3.f_82478_);
        target.m_7292_(new MobEffectInstance(MinepieceModMobEffects.STUN.get(), ticks, 0, false, false));
        // tick renews this 30-tick dose while Water is set, so it lasts only about as long as the
        // trap.
        if (water && fruitUser(target)) target.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SEA_POWER.get(), 30, 0, false, false));
    }

    private static boolean fruitUser(LivingEntity target) {
        // A target counts as a fruit user if it has DEVIL_FRUIT_USER, is a Shiki, or has the
        // player-variables capability with a PlayerDevilFruit stack for which m_41619_ is false.
        // Without that capability the last check gives false.
        return target.m_21023_(MinepieceModMobEffects.DEVIL_FRUIT_USER.get()) || target instanceof ShikiEntity19533 || target.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(data -> !data.PlayerDevilFruit.m_41619_()).orElse(false);
    }

    public static void release(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        // Does nothing when no record exists, so join can call it on every living entity.
        if (!data.m_128441_(KEY)) return;
        CompoundTag stored = data.m_128469_(KEY);
        // The flag is cleared only if it was false before the first hold, which leaves entities
        // that already had it unchanged.
        if (!stored.m_128471_("Gravity")) target.m_20242_(false);
        if (stored.m_128471_("Water")) {
            MobEffectInstance active = target.m_21124_(MinepieceModMobEffects.SEA_POWER.get());
            // Only an instance that looks like the trap's own dose is removed: amplifier 0 with at
            // most 30 ticks left. A stronger or longer SEA_POWER stays.
            if (active != null && active.m_19557_() <= 30 && active.m_19564_() == 0) target.m_21195_(MinepieceModMobEffects.SEA_POWER.get());
            if (stored.m_128441_("Sea")) {
                // The copy leaves the stored record untouched. A non-negative Duration is reduced
                // by the time spent trapped and clamped at 0: a saved 200 with Begin 1000 and a
                // current time of 1150 leaves 50.
                CompoundTag sea = stored.m_128469_("Sea").m_6426_();
                int duration = sea.m_128451_("Duration");
                if (duration >= 0) sea.m_128405_("Duration", (int) Math.max(0, duration - (target.m_9236_().m_46467_() - stored.m_128454_("Begin"))));
                MobEffectInstance saved = MobEffectInstance.m_19560_(sea);
                // The saved effect is applied again only if it still has ticks left or m_267577_
                // holds, so a used-up effect is dropped.
                if (saved != null && (saved.m_267577_() || saved.m_19557_() > 0)) target.m_7292_(saved);
            }
        }
        // Removing the record stops tick from handling this entity.
        data.m_128473_(KEY);
        target.f_19789_ = 0;
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CompoundTag data = entity.getPersistentData();
        // Client-side ticks and entities without a record are skipped.
        if (!(entity.m_9236_() instanceof ServerLevel level) || !data.m_128441_(KEY)) return;
        CompoundTag stored = data.m_128469_(KEY);
        // A missing Actor UUID, or an actor this level cannot find, releases the target at once.
        Entity actor = stored.m_128403_("Actor") ? level.m_8791_(stored.m_128342_("Actor")) : null;
        if (actor == null || !actor.m_6084_() || level.m_46467_() >= stored.m_128454_("Until")) {
            release(entity);
            return;
        }
        // Motion and fall state are reset and a mob's navigation is stopped on every tick, which
        // undoes any movement since the previous tick.
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0;
        if (entity instanceof Mob mob) mob.m_21573_().m_26573_();
        if (stored.m_128471_("Water") && fruitUser(entity)) entity.m_7292_(new MobEffectInstance(MinepieceModMobEffects.SEA_POWER.get(), 30, 0, false, false));
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        // Clearing on join keeps a trap record saved with the entity from outliving its session
        // when the entity is loaded again.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LivingEntity entity) release(entity);
    }

    private FuwaTraps19533() {
    }
}
