/*
 * Drives Genie (kind 14) and forest (kind 15) forms for mobs on the server. start builds a rig
 * mob, records a Session in LIVE and a cooldown in the mob's persistent data, and tick keeps the
 * rig on the mob, runs its per-tick logic and ends the session once it expires or the mob can no
 * longer act. The form's shape and a rig snapshot go to clients as FruitForms.State packets every
 * fourth tick and when a player starts tracking; stop sends a kind-0 state with the mob's own
 * size. size reads LIVE on the server and View108.NPC on the client to resize the mob.
 */
package com.obtevan.demoniclegends.update19848;

import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19831.CombatState90;
import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update19841.GenieContent101;
import com.obtevan.demoniclegends.update19841.GenieMotion101;
import com.obtevan.demoniclegends.update19852.GenieMove112;
import com.obtevan.demoniclegends.update19854.ForestNpc114;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Genie and forest forms for NPCs: a hidden rig follows the mob and the form's shape is sent to tracking players. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class NpcForms108 {
    /**
     * Kind codes kept in Session.kind and sent as the state's kind; stop sends 0 for no form.
     */
    private static final int GATE = 14, FOREST = 15;
    /**
     * Weak keys let an otherwise unreferenced mob drop out; other entries leave only through stop
     * or stopped.
     */
    private static final Map<Mob, Session> LIVE = new WeakHashMap<>();

    private NpcForms108() {}

    public static boolean active(Entity entity) { return entity instanceof Mob mob && LIVE.containsKey(mob); }
    public static boolean tree(Entity entity) { return entity instanceof Mob mob && LIVE.get(mob) != null && LIVE.get(mob).kind == FOREST; }

    private static final class Session {
        /**
         * start and lastFight both begin at the level time read in the constructor; tick moves
         * lastFight forward while an enemy is targeted.
         */
        final Mob actor, rig; final int kind; final long start; long lastFight;
        Session(Mob actor, Mob rig, int kind) { this.actor = actor; this.rig = rig; this.kind = kind; this.start = actor.m_9236_().m_46467_(); this.lastFight = start; }
    }

    /**
     * Every listed check must pass, including not sea-blocked, ice-frozen or stunned; tick ends
     * the form as soon as one fails.
     */
    private static boolean usable(Mob mob) { return mob.m_6084_() && !mob.m_21525_() && !SeaWeakness.blocked(mob) && !IcePrison.frozen(mob) && !mob.m_21023_(MinepieceModMobEffects.STUN.get()); }

    /** Starts the Genie form for a Gear 5 Luffy NPC once it has faced an enemy for at least 60 ticks and is not busy with another skill. */
    public static boolean luffy(Entity raw) {
        if (!(raw instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel)) return false;
        // An existing form counts as success, so repeated calls never restart it.
        if (active(mob)) return true;
        if (!CombatState90.luffy(mob) || !StandaloneGears.five(mob) || !usable(mob)) return false;
        // Losing the enemy clears the seen mark, so the 60-tick wait must be unbroken.
        if (!Forest108.enemy(mob, mob.m_5448_())) { mob.getPersistentData().m_128473_("GenieNpcSeen19848"); return false; }
        long time = mob.m_9236_().m_46467_();
        CompoundTag data = mob.getPersistentData();
        if (time < data.m_128454_("GenieNpcReady19848")) return false;
        long entered = data.m_128454_("GenieNpcSeen19848");
        // The first tick with an enemy only records the time; a stored time later than now is also
        // reset to now.
        if (!data.m_128441_("GenieNpcSeen19848") || time < entered) {
            data.m_128356_("GenieNpcSeen19848", time); return false;
        }
        // E.g. seen at 1000: at 1059 it still waits, at 1060 it may start if no skill, gatling or
        // expansion move is running.
        if (time - entered < 60 || MinePieceCombat.skillActive(mob) || KrakenGatling.running(mob)
                || ExpansionCombat.running(mob)) return false;
        if (mob instanceof LuffyWanoCountryEntity wano) StandaloneGears.finish(wano);
        return start(mob, GATE);
    }

    public static boolean ryokugyu(Entity raw) { return ForestNpc114.tryForm(raw); }

    private static boolean start(Mob mob, int kind) {
        // A null rig from the factory returns false before anything on the mob changes.
        Mob rig = kind == GATE ? GenieContent101.create(mob.m_9236_()) : ForestContent108.create(mob.m_9236_());
        if (rig == null) return false;
        rig.getPersistentData().m_128405_("ZoanOwner", mob.m_19879_());
        // The rig gets -2,000,000 minus the mob's m_19879_ value through m_20234_, e.g. 57 gives
        // -2,000,057; ZoanOwner keeps the mob's value.
        rig.m_20234_(-2_000_000 - mob.m_19879_()); rig.m_21557_(true);
        rig.m_20242_(true); rig.f_19794_ = true; MinePieceBridge.clearAction(mob);
        // The session is in LIVE before m_6210_ is called below, so size finds it on the server.
        mob.m_21573_().m_26573_(); Session session = new Session(mob, rig, kind); LIVE.put(mob, session);
        // Cooldowns count from the start: 1600 ticks for Genie, 800 for forest.
        if (kind == GATE) mob.getPersistentData().m_128356_("GenieNpcReady19848", session.start + 1600L);
        else mob.getPersistentData().m_128356_("ForestReady19848", session.start + 800L);
        mob.m_6210_(); follow(session); send(session); return true;
    }

    /**
     * Copies position, rotation, the listed fields and the target from the mob to the rig; tick
     * calls it each tick before the rig's own tick logic.
     */
    private static void follow(Session s) { s.rig.m_146884_(s.actor.m_20182_()); s.rig.m_146922_(s.actor.m_146908_());
        s.rig.f_20883_ = s.actor.f_20883_; s.rig.f_20884_ = s.actor.f_20884_; s.rig.f_19797_ = s.actor.f_19797_;
        s.rig.m_6710_(s.actor.m_5448_()); }
    private static FruitForms.State state(Session s) {
        CompoundTag data = FormSnapshot.capture(s.rig); data.m_128379_("NpcForm19848", true);
        // Genie ends at a fixed start + 400; the forest end is rolled to now + 120 at each send,
        // which tick repeats every fourth tick.
        data.m_128356_("FormEnd19848", s.kind == GATE ? s.start + 400L : s.actor.m_9236_().m_46467_() + 120L);
        float height = s.kind == GATE ? GenieMotion101.HEIGHT : 22.0F;
        // Forest shape is 7.2 wide and 22 high, with eye height 17.6 and last value 39.6 (22 ×
        // 1.8); Genie uses GenieMotion101's width and height the same way.
        return new FruitForms.State(s.actor.m_19879_(), s.actor.m_20148_(), s.kind, s.rig.m_19879_(),
                s.kind == GATE ? GenieMotion101.WIDTH : 7.2F, height, height * .8F, height * 1.8D, data);
    }
    private static void send(Session s) { FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> s.actor), state(s)); }
    public static void stop(Mob mob) {
        // stopNpc runs before the lookup, even when the mob has no session.
        GenieMove112.stopNpc(mob);
        Session session = LIVE.remove(mob);
        if (session == null) return;
        // The session is already removed when m_6210_ runs, so size no longer applies the form's
        // dimensions.
        Forest108.clear(mob); session.rig.m_146870_(); mob.m_6210_(); CompoundTag data = new CompoundTag();
        data.m_128379_("NpcForm19848", true);
        // Kind 0 and rig -1 with the mob's current size and 4.0 tell tracking clients the form is
        // over.
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> mob),
                new FruitForms.State(mob.m_19879_(), mob.m_20148_(), 0, -1, mob.m_20205_(),
                        mob.m_20206_(), mob.m_20206_() * .8F, 4.0D, data));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        // prune runs for every living entity on both sides, before the client and session checks.
        ForestNpc114.prune(event.getEntity());
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        Session s = LIVE.get(mob); if (s == null) return;
        long now = mob.m_9236_().m_46467_();
        // A tick with an enemy target refreshes lastFight, the forest form's only keep-alive.
        if (Forest108.enemy(mob, mob.m_5448_())) s.lastFight = now;
        // Stops when the mob is unusable, the rig is in another level, Genie fails
        // ForestRules108.live over 400 ticks or loses Gear 5, or forest goes over 100 ticks
        // without a fight, e.g. lastFight 2000 ends at 2101.
        if (!usable(mob) || s.rig.m_9236_() != mob.m_9236_() || (s.kind == GATE
                && (!ForestRules108.live(s.start, now, 400) || !StandaloneGears.five(mob)))
                || (s.kind == FOREST && now - s.lastFight > 100L)) { stop(mob); return; }
        follow(s); if (s.kind == GATE) Genie101.tickRig(s.rig); else Forest108.tickRig(s.rig);
        if (now % 4 == 0) send(s);
    }

    @SubscribeEvent
    public static void size(EntityEvent.Size event) {
        // Players are skipped; h holds the width, and a height of 0 leaves the size unchanged.
        Entity entity = event.getEntity(); if (entity instanceof Player) return; float h = 0; float height = 0;
        // Clients use the last state stored in View108.NPC under the mob's m_20148_ value; the
        // server uses the session kind.
        if (entity.m_9236_().f_46443_) { FruitForms.State state = View108.NPC.get(entity.m_20148_()); if (state != null) { h = state.width(); height = state.height(); } }
        else if (entity instanceof Mob mob && LIVE.containsKey(mob)) { Session s = LIVE.get(mob); h = s.kind == GATE ? GenieMotion101.WIDTH : 7.2F; height = s.kind == GATE ? GenieMotion101.HEIGHT : 22.0F; }
        if (height > 0) { event.setNewSize(EntityDimensions.m_20395_(h, height)); event.setNewEyeHeight(height * .8F); }
    }

    @SubscribeEvent public static void track(PlayerEvent.StartTracking event) {
        // A newly tracking player gets the current state at once rather than at the next fourth
        // tick.
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof Mob mob && LIVE.containsKey(mob))
            FlameNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state(LIVE.get(mob)));
    }
    /** Ends the form and discards the rig when the mob leaves the level. */
    @SubscribeEvent public static void leave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof Mob mob) stop(mob);
    }
    @SubscribeEvent(priority = EventPriority.HIGH) public static void attack(LivingAttackEvent event) {
        // Attacks whose source m_7639_ entity is a transformed mob are cancelled unless
        // CombatHits19526.ours accepts the source.
        if (active(event.getSource().m_7639_()) && !CombatHits19526.ours(event.getSource())) event.setCanceled(true);
    }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) {
        // Iterates a copy of the values, clearing forest state and calling m_146870_ on each rig,
        // then empties the map; no packets are sent.
        for (Session s : new ArrayList<>(LIVE.values())) { Forest108.clear(s.actor); s.rig.m_146870_(); }
        LIVE.clear();
    }
    /**
     * Starts a forest session with none of luffy's checks, so callers must make them; it fails
     * only when ForestContent108.create gives null.
     */
    public static boolean startTree114(Mob mob) { return start(mob, FOREST); }
}
