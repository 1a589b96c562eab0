package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.TemporaryWorldWeapons;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Server-authoritative possession session lifecycle. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Possession {
    /**
     * Session length in ticks; at 20 ticks per second, 2400 gives two minutes. The Session
     * constructor adds it to the level's game time to get the end tick.
     */
    public static final int DURATION = 2400;
    /**
     * Active sessions keyed by the possessing player's UUID; end() removes the entry.
     */
    private static final Map<UUID, Session> OWNERS = new ConcurrentHashMap<>();
    /**
     * The same sessions keyed by the victim's UUID, so a victim can be looked up from its own UUID
     * in allied() and endFor().
     */
    private static final Map<UUID, Session> VICTIMS = new ConcurrentHashMap<>();
    /**
     * The six slots copied between owner, actor and mob victim; begin(), the tick handler and
     * end() all loop over this one list.
     */
    private static final EquipmentSlot[] GEAR = {
        EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.FEET,
        EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD
    };

    /**
     * Returns null when the player is not possessing anything.
     */
    public static Session session(ServerPlayer p) { return OWNERS.get(p.m_20148_()); }
    /** Entity currently controlled by this player, or null. */
    public static LivingEntity actor(ServerPlayer p) { Session s = session(p); return s == null ? null : s.actor; }

    /** Finds a possessed form by UUID in the given level. */
    public static Entity find(ServerLevel level, UUID uuid) {
        // Linear scan of every active session; only actors in the given level with a matching UUID
        // count.
        for (Session s : OWNERS.values())
            if (s.actor.m_9236_() == level && s.actor.m_20148_().equals(uuid)) return s.actor;
        return null;
    }
    /**
     * Gives the same result as actor().
     */
    public static LivingEntity form(ServerPlayer p) { Session s = session(p); return s == null ? null : s.actor; }
    /**
     * True for a current victim, and also for a generated mob form, which carries the
     * "LegendsPossessedForm27" tag from the Session constructor even though it is not in VICTIMS.
     */
    public static boolean controlled(Entity entity) {
        return entity != null && (VICTIMS.containsKey(entity.m_20148_())
            || entity.getPersistentData().m_128471_("LegendsPossessedForm27"));
    }

    /**
     * A player counts as locked only while they are a victim, not while they are the owner.
     */
    public static boolean locked(ServerPlayer player) {
        return controlled(player);
    }

    public static boolean immobilized(ServerPlayer player) { return locked(player); }

    /**
     * Returns null for a possessed player, so callers that require a sender skip actions taken by
     * that player.
     */
    public static ServerPlayer sender(ServerPlayer source) {
        return source == null || locked(source) ? null : source;
    }

    /**
     * Result is the highest of the stored covenant level, Covenant.rank, 4 for an ImuEntity or a
     * player whose avatar is one, and 1 when CombatFixes.covenanted holds; for example, stored 2,
     * rank 0, not Imu but covenanted gives 2.
     */
    public static int covenant(LivingEntity entity) {
        int rank = Math.max(entity.getPersistentData().m_128451_("ImuCovenantLevel"), Covenant.rank(entity));
        if (entity instanceof ImuEntity || entity instanceof ServerPlayer possessor && FruitAbility.avatar(possessor) instanceof ImuEntity)
            rank = Math.max(rank, 4);
        return Math.max(rank, CombatFixes.covenanted(entity) ? 1 : 0);
    }

    /**
     * Finds the source's session first by owner UUID, then by victim UUID, then by identity
     * against each session's actor or body; the candidate is allied only if it is one of that
     * session's five participants.
     */
    public static boolean allied(Entity source, Entity candidate) {
        if (source == null || candidate == null) return false;
        Session session = OWNERS.get(source.m_20148_());
        if (session == null) session = VICTIMS.get(source.m_20148_());
        if (session == null) for (Session candidateSession : OWNERS.values())
            if (candidateSession.actor == source || candidateSession.body == source) { session = candidateSession; break; }
        return session != null && (candidate == session.actor || candidate == session.victim
            || candidate == session.owner || candidate == session.body || candidate == FruitAbility.avatar(session.owner));
    }

    public static boolean supported(LivingEntity target) { return PossessionTargets.supported(target); }

    /**
     * Calling begin while a session already exists ends it and returns true, so the same call
     * toggles possession off.
     */
    public static boolean begin(ServerPlayer owner, LivingEntity victim) {
        if (session(owner) != null) { end(owner); return true; }
        if (!(FruitAbility.avatar(owner) instanceof ImuEntity body)) return false;
        // The squared-distance limit of 65,536 keeps victims within 256 blocks; the level check
        // means possession never crosses dimensions.
        if (SeaWeakness.blocked(owner) || IcePrison.frozen(owner) || victim == null || victim == owner
            || !victim.m_6084_() || IcePrison.frozen(victim) || !supported(victim) || victim.m_9236_() != owner.m_9236_()
            || owner.m_20280_(victim) > 65_536.0 || controlled(victim) || controlled(owner)) return false;
        // A player who is possessing someone else cannot be possessed.
        if (victim instanceof ServerPlayer victimPlayer && session(victimPlayer) != null) return false;
        // Clears the owner's summoned and temporary weapons before the inventory swap below.
        PlayerRagnir.recall(owner, false);
        TemporaryWorldWeapons.clear(owner);

        owner.m_6915_();
        // The Session constructor snapshots the owner's and the victim's state, so it must run
        // before any of that state is changed.
        Session session;
        session = new Session(owner, victim, body);
        // The body has to be in the level before anything is stored; if spawning fails, nothing
        // has been put into the maps or tags yet.
        if (!owner.m_9236_().m_7967_(session.body)) return false;
        // Tagged so a reloaded copy of the shell is discarded on join.
        session.body.getPersistentData().m_128379_("LegendsPossessionBody", true);
        // Both maps point at the same Session object.
        OWNERS.put(owner.m_20148_(), session);
        VICTIMS.put(victim.m_20148_(), session);
        victim.getPersistentData().m_128379_("LegendsPossessed", true);
        // The victim's original flags are written to its own data so that join() can restore them
        // after a reload, even with no session.
        victim.getPersistentData().m_128379_("PossessionHadNoAI", session.noAi);
        victim.getPersistentData().m_128379_(HAD_NO_PHYSICS, session.actorNoPhysics);
        victim.getPersistentData().m_128379_(HAD_NO_GRAVITY, session.actorNoGravity);

        // Recovery snapshot for login(): if the server stops mid-session, the owner's inventory,
        // variables, traits, position and flags can be rebuilt from this tag alone.
        CompoundTag recovery = new CompoundTag();
        recovery.m_128365_("Traits29", session.traits.m_6426_());
        recovery.m_128365_("Inventory", session.inventory.m_6426_());
        recovery.m_128405_("Slot", session.slot);
        // Stored as the dimension's id string; login() compares it against each loaded level's id.
        recovery.m_128359_("Dimension", session.homeWorld.m_46472_().m_135782_().toString());
        recovery.m_128365_("Native", session.nativeVars.m_6426_());
        recovery.m_128347_("X", session.home.f_82479_);
        recovery.m_128347_("Y", session.home.f_82480_);
        recovery.m_128347_("Z", session.home.f_82481_);
        recovery.m_128362_("Actor", victim.m_20148_());
        recovery.m_128362_("Body", session.body.m_20148_());
        recovery.m_128379_("Invisible", session.invisible);
        recovery.m_128379_("Invulnerable", session.invulnerable);
        recovery.m_128379_("NoPhysics", session.noPhysics);
        recovery.m_128379_("Mayfly", session.mayfly);
        recovery.m_128379_("ActorInvisible", session.actorInvisible);
        recovery.m_128379_("ActorInvulnerable", session.actorInvulnerable);
        // Also stored on the victim, because join() restores the victim from its own data without
        // the owner's tag.
        victim.getPersistentData().m_128379_("PossessionOriginalInvisible27", session.actorInvisible);
        victim.getPersistentData().m_128379_("PossessionOriginalInvulnerable27", session.actorInvulnerable);
        recovery.m_128347_("Speed", session.speed);
        owner.getPersistentData().m_128365_("PossessionRecovery22", recovery);

        // Empty the owner's inventory (saved in the recovery tag) and hand it the victim's items.
        owner.m_150109_().m_6211_();
        // The hotbar selection resets to 0 and is then overwritten with the borrowed selection in
        // either branch below.
        owner.m_150109_().f_35977_ = 0;
        if (victim instanceof ServerPlayer victimPlayer) {
            // The owner's inventory is loaded from the player victim's saved inventory list, and
            // the victim's is then emptied, so the items exist in only one place.
            owner.m_150109_().m_36035_(victimPlayer.m_150109_().m_36026_(new ListTag()));
            owner.m_150109_().f_35977_ = victimPlayer.m_150109_().f_35977_;
            // The victim's items stay with the owner until the possession ends.
            victimPlayer.m_150109_().m_6211_();
            // Pushes the emptied inventory to the victim's open menu.
            victimPlayer.f_36096_.m_38946_();
        } else {
            // Mobs keep their borrowed cargo in persistent data.
            owner.m_150109_().f_35977_ = Math.floorMod(
                victim.getPersistentData().m_128451_("PossessionCargoSlot22"), 9);
            // List type 10 selects compound entries, which is how inventory stacks are saved; the
            // key is then removed so the cargo is held only by the owner.
            owner.m_150109_().m_36035_(
                victim.getPersistentData().m_128437_("PossessionCargo22", 10));
            victim.getPersistentData().m_128473_("PossessionCargo22");
            // The owner wears the mob's equipment.
            for (EquipmentSlot slot : GEAR) owner.m_8061_(slot, victim.m_6844_(slot).m_41777_());
        }
        // A mob victim has its AI switched off and its navigation and target cleared, so it does
        // not act while it is hidden.
        if (victim instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
        }
        // Drop the horned warrior form while possessing; end() restores it.
        HornedWarrior.apply(owner, false);
        // The victim becomes hidden, invulnerable, gravity-free and without physics; end() and
        // join() restore the values saved earlier.
        victim.f_19794_ = true;
        victim.m_20242_(true);
        victim.m_6842_(true);
        victim.m_20331_(true);
        owner.m_6842_(false);
        owner.m_20331_(session.invulnerable);
        owner.f_19794_ = false;
        owner.m_20256_(Vec3.f_82478_);
        // Flying is switched off; mayfly is granted only when the victim is a player who has it.
        owner.m_150110_().f_35935_ = false;
        owner.m_150110_().f_35936_ = victim instanceof ServerPlayer player && player.m_150110_().f_35936_;
        owner.m_21195_(MinePieceBridge.effect("fly_effect"));
        // Pushes the changed abilities to the owner's client.
        owner.m_6885_();
        // Match the target's speed, clamped between 0.1 and 0.65.
        owner.m_21051_(Attributes.f_22279_).m_22100_(Math.max(0.1,
            Math.min(0.65, victim.m_21133_(Attributes.f_22279_))));
        // Move the owner to the target's position and rotation.
        owner.f_8906_.m_9774_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
            victim.m_146908_(), victim.m_146909_());

        // Player victims lend their variables; for mobs, the owner's skill and devil
        // abilities are switched off. end() restores the saved variables.
        if (victim instanceof ServerPlayer victimPlayer) {
            // Copies the victim player's whole variable set onto the owner and syncs it; the
            // owner's own set is already saved in nativeVars.
            victimPlayer.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(source ->
                owner.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(target -> {
                    target.readNBT(source.writeNBT());
                    target.syncPlayerVariables(owner);
                }));
        } else {
            // Mob victims lend no variables, so only the skill slot and devil-ability flag are
            // cleared.
            owner.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(target -> {
                target.PlayerSkill1 = 0.0;
                target.UseDevilAbilities = false;
                target.syncPlayerVariables(owner);
            });
        }
        // The victim's traits are laid over the owner's; the owner's own traits were saved in the
        // Session for end() and the recovery tag.
        PossessionTraits.apply(owner, PossessionTraits.capture(victim), false);
        shape(session);
        if (session.actor instanceof Mob) PossessionNPC.refresh(session);
        owner.f_36096_.m_38946_();
        // Writes the first inventory checkpoint right away, so the victim's data holds the
        // borrowed inventory from the start of the session.
        checkpoint(session);
        // A player victim gets the session state marked as the victim; the owner's copy is marked
        // false.
        if (victim instanceof ServerPlayer humanVictim) PossessionNetwork.state(humanVictim, session, true);
        PossessionNetwork.state(owner, session, false);
        return true;
    }

    /**
     * Called from begin() and on every tick; the equality check keeps repeated calls from sending
     * packets.
     */
    public static void shape(Session session) {
        // Sends the owner's form state sized to the actor; nothing is sent when it is unchanged.
        EntityDimensions adult = session.actor.m_6972_(Pose.STANDING);
        float height = adult.f_20378_;
        float width = adult.f_20377_;
        // The snapshot also carries the actor's size attribute when it has one, its registry type
        // id and the victim's entity id, so clients can render the borrowed shape.
        CompoundTag clone = FormSnapshot.capture(session.actor);
        var size = session.actor.m_21051_(MinepieceModAttributes.SIZE.get());
        if (size != null) clone.m_128347_("PossessedSize37", size.m_22115_());
        clone.m_128359_("PossessedType", EntityType.m_20613_(session.actor.m_6095_()).toString());
        clone.m_128405_("PossessedVictimId", session.victim.m_19879_());
        // Width and height have floors of 0.6 and 1.8, eye height is the larger of 1.62 and 84% of
        // height, and the last value is at least 6.0; a 3.0 by 1.2 actor gives width 1.2, height
        // 3.0, eye 2.52 and 6.0, because 3.0 times 1.45 is only 4.35.
        FruitForms.State state = new FruitForms.State(session.owner.m_19879_(), session.owner.m_20148_(), 10,
            session.actor.m_19879_(), Math.max(0.6F, width), Math.max(1.8F, height),
            Math.max(1.62F, height * 0.84F), Math.max(6.0, height * 1.45), clone);
        if (state.equals(FruitForms.state(session.owner))) return;
        FruitForms.apply(session.owner, state);
        // Sent to the owner and to every client tracking the owner.
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> session.owner), state);
    }

    /** Movement input is not used; the tick handler mirrors the owner onto the actor. */
    public static void input(ServerPlayer owner, float forward, float strafe, float yaw, float pitch,
                             boolean jump, boolean sneak) {}

    /**
     * The owner's skill state is cleared before the lookup, so even a call with no session still
     * resets it.
     */
    public static void end(ServerPlayer owner) {
        PossessionNPC.stopNativeSkill(owner);
        PossessionPlayerSkills.clear(owner);
        // The session is removed before anything is restored, so a second call for the same owner
        // stops at the null check.
        Session session = OWNERS.remove(owner.m_20148_());
        if (session == null) return;
        VICTIMS.remove(session.victim.m_20148_());
        owner.m_6915_();
        // Only a generated mob form differs from the victim; the victim then takes the form's
        // position, yaw and health, the health capped at its own maximum, and the form is
        // discarded.
        if (session.actor != session.victim) {
            session.victim.m_146884_(owner.m_20182_());
            session.victim.m_146922_(owner.m_146908_());
            session.victim.m_21153_(Math.min(session.victim.m_21233_(), session.actor.m_21223_()));
            session.actor.m_146870_();
        }
        session.victim.m_6842_(session.actorInvisible);
        session.victim.m_20331_(session.actorInvulnerable);
        PossessionForms.clear(session);
        // Taken before the owner's own inventory is reloaded, because the owner is still holding
        // the borrowed items.
        ListTag current = owner.m_150109_().m_36026_(new ListTag());
        // A player victim gets the borrowed items and hotbar selection back as they are now.
        if (session.victim instanceof ServerPlayer humanVictim) {
            humanVictim.m_150109_().m_36035_(current);
            humanVictim.m_150109_().f_35977_ = owner.m_150109_().f_35977_;
            humanVictim.f_36096_.m_38946_();
            PossessionNetwork.clear(humanVictim);
        } else {
            // A mob victim takes back the equipment from the owner's slots, which are then
            // emptied; the remaining inventory is stored as cargo for the next possession of the
            // same mob.
            for (EquipmentSlot slot : GEAR) session.victim.m_8061_(slot, owner.m_6844_(slot).m_41777_());
            for (EquipmentSlot slot : GEAR) owner.m_8061_(slot, ItemStack.f_41583_);
            session.victim.getPersistentData().m_128365_("PossessionCargo22", owner.m_150109_().m_36026_(new ListTag()));
            session.victim.getPersistentData().m_128405_("PossessionCargoSlot22",
                owner.m_150109_().f_35977_);
        }
        // Reloads the owner's inventory and selection saved in the Session at begin().
        owner.m_150109_().m_36035_(session.inventory);
        owner.m_150109_().f_35977_ = session.slot;
        PossessionTraits.apply(owner, session.traits, true);
        // Restore the horned warrior state the owner had before possessing.
        HornedWarrior.apply(owner, session.horned);

        // The victim's tags are removed here so that join() does not apply a second restore to a
        // victim ended normally.
        session.victim.getPersistentData().m_128473_("LegendsPossessed");
        session.victim.getPersistentData().m_128473_("PossessionHadNoAI");
        session.victim.getPersistentData().m_128473_("PossessionBorrowedInventory22");
        session.victim.getPersistentData().m_128473_(HAD_NO_PHYSICS);
        session.victim.getPersistentData().m_128473_(HAD_NO_GRAVITY);
        session.victim.f_19794_ = session.actorNoPhysics;
        session.victim.m_20242_(session.actorNoGravity);
        session.victim.m_20256_(Vec3.f_82478_);
        session.victim.m_20260_(false);
        if (session.victim instanceof Mob mob) {
            // The Ragnir flag is overwritten only if it already exists, with the AI state from
            // before possession.
            if (session.victim.getPersistentData().m_128441_("RagnirPreviousNoAI"))
                session.victim.getPersistentData().m_128379_("RagnirPreviousNoAI", session.noAi);
            // A mob that is still frozen keeps its AI off even if it had AI before possession.
            mob.m_21557_(IcePrison.frozen(session.victim) || session.noAi);
            mob.m_6710_(null);
            mob.m_6703_(null);
        }
        session.body.m_146870_();
        owner.getPersistentData().m_128473_("PossessionRecovery22");
        // Passing the owner itself resets the owner's camera to its own body.
        owner.m_9213_(owner);
        owner.m_6842_(session.invisible);
        owner.m_20331_(session.invulnerable);
        owner.f_19794_ = session.noPhysics;
        // A dead owner is not moved back; otherwise it returns to the saved home point, within the
        // level or by changing dimension.
        if (owner.m_6084_()) {
            // Return the owner to where the possession began.
            if (owner.m_9236_() == session.homeWorld)
                owner.f_8906_.m_9774_(session.home.f_82479_, session.home.f_82480_,
                    session.home.f_82481_, session.yaw, session.pitch);
            else owner.m_8999_(session.homeWorld, session.home.f_82479_, session.home.f_82480_,
                session.home.f_82481_, session.yaw, session.pitch);
        }
        owner.m_150110_().f_35936_ = session.mayfly;
        // Restores both flight flags saved in the Session, overwriting the values set at begin().
        owner.m_150110_().f_35935_ = session.flight;
        owner.m_6885_();
        FreezeSync.clear(owner);

        PossessionNetwork.clear(owner);
        owner.f_36096_.m_38946_();

        // Write the owner's saved variables back.
        owner.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(target -> {
            // Restores the variable set saved in the Session; for player victims this also
            // replaces the copy taken from the victim.
            target.readNBT(session.nativeVars);
            target.syncPlayerVariables(owner);
        });
        // Reselect the first avatar and restore its form.
        FruitAbility.select(owner, 0);
        if (FruitAbility.avatar(owner) instanceof LivingEntity original) {
            PlayerMorphs.follow(original);
            FruitForms.update(owner, original);
        } else FruitForms.clear(owner);
    }

    /** Ends the session this entity owns or is possessed in. */
    public static void endFor(Entity entity) {
        // Accepts either side of a session, so a dying or leaving victim also ends the owner's
        // session.
        Session session = OWNERS.get(entity.m_20148_());
        if (session == null) session = VICTIMS.get(entity.m_20148_());
        if (session != null) end(session.owner);
    }

    /**
     * Returns false for player actors and when no session exists; otherwise PossessionNPC decides
     * whether the button was handled.
     */
    public static boolean npcInput(Entity owner, int button) {
        if (!(owner instanceof ServerPlayer player)) return false;
        Session s = session(player);
        return s != null && !(s.actor instanceof ServerPlayer) && PossessionNPC.input(s, button);
    }

    /** Refreshes the NPC state of a mob actor. */
    public static boolean refresh(Entity owner) {
        if (!(owner instanceof ServerPlayer player)) return false;
        Session s = session(player);
        if (s == null || !(s.actor instanceof Mob)) return false;
        PossessionNPC.refresh(s);
        return true;
    }

    /**
     * Lowest priority, so the copying runs after other END-phase listeners; the handler ignores
     * the START phase.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Iterates over a copy because end() removes entries from OWNERS during the loop.
        for (Session session : new ArrayList<>(OWNERS.values())) {
            ServerPlayer owner = session.owner;
            // A session ends if any participant is dead or removed, if owner and actor are in
            // different levels, if the end tick is reached, or if SeaWeakness blocks the owner.
            if (!owner.m_6084_() || owner.m_213877_() || !session.actor.m_6084_()
                || session.actor.m_213877_() || !session.victim.m_6084_() || session.victim.m_213877_()
                || owner.m_9236_() != session.actor.m_9236_() || owner.m_9236_().m_46467_() >= session.end
                || SeaWeakness.blocked(owner)) { end(session.owner); continue; }

            LivingEntity actor = session.actor;
            PossessionTraits.syncHaki(actor, owner);
            // The actor's health follows the owner's, capped at the actor's own maximum.
            actor.m_21153_(Math.min(actor.m_21233_(), owner.m_21223_()));
            actor.m_146884_(owner.m_20182_());
            actor.m_146922_(owner.m_146908_());
            actor.m_146926_(owner.m_146909_());
            actor.f_20883_ = owner.f_20883_;
            actor.m_20260_(owner.m_6144_());
            actor.m_5616_(owner.f_20885_);
            actor.m_20256_(owner.m_20184_());
            actor.m_6853_(owner.m_20096_());
            actor.f_19812_ = true;
            // Matches the actor's limb-swing animation to the owner's, so walking looks the same.
            actor.f_267362_.m_267566_(owner.f_267362_.m_267731_(), 1.0F);
            // Mirror the owner's equipment onto the actor.
            for (EquipmentSlot slot : GEAR) actor.m_8061_(slot, owner.m_6844_(slot).m_41777_());
            // The guard that protects the player must protect the body carrying them.
            var guard = MinepieceModMobEffects.GUARD.get();
            var current = owner.m_21124_(guard);
            // The guard effect lasts four ticks and is renewed every tick, so the actor loses it
            // within four ticks of the owner losing it; if the owner has none, it is removed at
            // once.
            if (current != null) actor.m_7292_(new MobEffectInstance(guard, 4,
                current.m_19564_(), false, false));
            else actor.m_21195_(guard);
            session.body.m_146884_(session.home);
            session.body.m_20256_(Vec3.f_82478_);
            if (actor instanceof Mob) {
                PossessionNPC.tick(session);
                // Mob actors are ticked only while neither side is frozen.
                if (!IcePrison.frozen(owner) && !IcePrison.frozen(actor)) actor.m_8119_();
            }
            shape(session);
            // Runs once every 20 of the owner's ticks.
            if (owner.f_19797_ % 20 == 0) {
                checkpoint(session);
                // Rounds up to whole seconds: 2400 ticks left gives 120 and shows "2:00", and 21
                // ticks gives 2 and shows "0:02".
                long left = Math.max(0L, (session.end - owner.m_9236_().m_46467_() + 19L) / 20L);
                String value = left / 60 + ":" + String.format("%02d", left % 60);
                session.body.m_6593_(Component.m_237113_("Possession: " + value));
                session.body.m_20340_(true);
                // Shown above the owner's hotbar rather than in chat.
                owner.m_5661_(Component.m_237113_("Possession " + value + " — select Leave Possession to return"), true);
                PossessionNetwork.state(owner, session, false);
            }
        }
    }

    /**
     * Highest priority, so the session is ended before lower-priority death listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event) { endFor(event.getEntity()); }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        endFor(event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        endFor(event.getEntity());
    }

    /**
     * Ends every session while the levels still exist and then empties both maps.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        for (Session session : new ArrayList<>(OWNERS.values())) end(session.owner);
        OWNERS.clear();
        VICTIMS.clear();
    }

    private static final String HAD_NO_PHYSICS = "PossessionHadNoPhysics22";
    private static final String HAD_NO_GRAVITY = "PossessionHadNoGravity22";

    /**
     * Saves the owner's current inventory and selection on the victim, so join() can return
     * borrowed items to a player victim after a reload.
     */
    private static void checkpoint(Session session) {
        session.victim.getPersistentData().m_128365_("PossessionBorrowedInventory22",
            session.owner.m_150109_().m_36026_(new ListTag()));
        session.victim.getPersistentData().m_128405_("PossessionCargoSlot22",
            session.owner.m_150109_().f_35977_);
        // For mob actors, only entries below slot 100 count as cargo, and the selected slot is
        // skipped; the slot byte is masked with 255 so it reads as 0 to 255.
        if (!(session.actor instanceof ServerPlayer)) {
            ListTag cargo = new ListTag();
            for (Tag entry : session.owner.m_150109_().m_36026_(new ListTag())) {
                CompoundTag stack = (CompoundTag) entry;
                int saved = stack.m_128445_("Slot") & 255;
                if (saved != session.owner.m_150109_().f_35977_ && saved < 100)
                    cargo.add(stack.m_6426_());
            }
            session.victim.getPersistentData().m_128365_("PossessionCargo22", cargo);
        }
    }

    /**
     * Rebuilds a player from the "PossessionRecovery22" tag when it is still present at login,
     * which happens when a session was never ended.
     */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Skipped while a session is live, and for players with no recovery tag.
        if (session(player) != null || !player.getPersistentData().m_128441_("PossessionRecovery22")) return;
        CompoundTag causal = player.getPersistentData().m_128469_("PossessionRecovery22");
        player.m_150109_().m_36035_(causal.m_128437_("Inventory", 10));
        player.m_150109_().f_35977_ = causal.m_128451_("Slot");
        player.m_6842_(causal.m_128471_("Invisible"));
        player.m_20331_(causal.m_128471_("Invulnerable"));
        player.f_19794_ = causal.m_128471_("NoPhysics");
        player.m_150110_().f_35936_ = causal.m_128471_("Mayfly");
        // Flying is kept only if mayfly was restored as true.
        player.m_150110_().f_35935_ = player.m_150110_().f_35935_ && player.m_150110_().f_35936_;
        // The full traits snapshot is preferred; the bare speed value is the fallback for tags
        // that lack "Traits29".
        if (causal.m_128441_("Traits29"))
            PossessionTraits.apply(player, causal.m_128469_("Traits29"), true);
        else player.m_21051_(Attributes.f_22279_).m_22100_(causal.m_128459_("Speed"));
        // Discard the recorded body in whichever level still holds it.
        if (causal.m_128403_("Body")) {
            // Searches every loaded level, because the body may be in a dimension other than the
            // player's.
            for (ServerLevel level : player.f_8924_.m_129785_()) {
                Entity stale = level.m_8791_(causal.m_128342_("Body"));
                if (stale != null) stale.m_146870_();
            }
        }
        // Falls back to the player's current level if no loaded dimension matches the saved id.
        ServerLevel level = (ServerLevel) player.m_9236_();
        for (ServerLevel candidate : player.f_8924_.m_129785_()) {
            if (candidate.m_46472_().m_135782_().toString().equals(causal.m_128461_("Dimension")))
                level = candidate;
        }
        // Returns the player to the saved start point but keeps their current rotation.
        player.m_8999_(level, causal.m_128459_("X"), causal.m_128459_("Y"), causal.m_128459_("Z"),
            player.m_146908_(), player.m_146909_());
        player.getPersistentData().m_128473_("PossessionRecovery22");
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(values -> {
            values.readNBT(causal.m_128469_("Native"));
            values.syncPlayerVariables(player);
        });
        PlayerMorphs.stop(player); player.f_36096_.m_38946_(); player.m_6885_();
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        // Only server-side joins are handled.
        if (event.getLevel().f_46443_) return;
        Entity entity = event.getEntity();
        CompoundTag data = entity.getPersistentData();
        // Possession bodies never survive a reload.
        if (data.m_128471_("LegendsPossessionBody")) {
            entity.m_146870_();
            event.setCanceled(true);
            return;
        }
        // Only entities left possessed without a live session are restored here.
        if (!data.m_128471_("LegendsPossessed") || controlled(entity)) return;
        data.m_128473_("LegendsPossessed");
        entity.m_6842_(data.m_128471_("PossessionOriginalInvisible27"));
        entity.m_20331_(data.m_128471_("PossessionOriginalInvulnerable27"));
        if (entity instanceof Mob mob) {
            boolean hadNoAi = data.m_128471_("PossessionHadNoAI");
            if (data.m_128441_("RagnirPreviousNoAI"))
                data.m_128379_("RagnirPreviousNoAI", hadNoAi);
            // As in end(), a frozen mob keeps its AI off whatever its earlier state was.
            mob.m_21557_(IcePrison.frozen(entity) || hadNoAi);
        }
        entity.f_19794_ = data.m_128471_(HAD_NO_PHYSICS);
        entity.m_20242_(data.m_128471_(HAD_NO_GRAVITY));
        // A player victim gets back the inventory the owner was holding at the last checkpoint.
        if (entity instanceof ServerPlayer player
            && data.m_128441_("PossessionBorrowedInventory22"))
            player.m_150109_().m_36035_(data.m_128437_("PossessionBorrowedInventory22", 10));
        // The saved keys are removed once used, so a later join applies nothing again.
        for (String key : List.of("PossessionHadNoAI", HAD_NO_PHYSICS, HAD_NO_GRAVITY,
            "PossessionBorrowedInventory22")) data.m_128473_(key);
    }

    /**
     * Holds one possession: the three participant entities, the end tick and home point, and every
     * owner and victim value that end() and the recovery tag need to restore.
     */
    public static final class Session {
        public final ServerPlayer owner;
        public LivingEntity actor; public final LivingEntity victim;
        public final long end; public final Vec3 home; public final ServerLevel homeWorld;
        public final ImuEntity body; final ListTag inventory; final int slot;
        final boolean actorInvisible; final boolean actorInvulnerable;
        final boolean noAi; final boolean flight; final boolean mayfly;
        final boolean horned;
        final boolean invisible; final boolean invulnerable; final boolean noPhysics;
        final boolean actorNoPhysics; final boolean actorNoGravity;
        final float yaw; final float pitch; final double speed;
        final CompoundTag nativeVars;
        final CompoundTag traits;
        int selected;
        Session(ServerPlayer owner, LivingEntity victim, ImuEntity fallback) {
            this.owner = owner;
            this.victim = victim;
            if (victim instanceof Mob) {
                // A mob victim is not driven directly; a new entity of the same type is created
                // and the victim stays hidden.
                actor = (LivingEntity) victim.m_6095_().m_20615_(owner.m_9236_());
                if (actor == null) throw new IllegalStateException("Possessed form could not be created");
                // Copy the victim's appearance onto the new form.
                FormSnapshot.apply(actor, FormSnapshot.capture(victim));
                // A fresh UUID keeps the form from clashing with the victim's.
                actor.m_20084_(UUID.randomUUID());
                // Gives a negative id derived from the owner's id, for example -3,000,042 for
                // owner id 42.
                actor.m_20234_(-3_000_000 - owner.m_19879_());
                // Merges in the victim's persistent data before the form's own tags are added.
                actor.getPersistentData().m_128391_(victim.getPersistentData());
                actor.getPersistentData().m_128379_("LegendsPossessedForm27", true);
                actor.getPersistentData().m_128405_("ZoanOwner", owner.m_19879_());
                // Copies the victim's current values for the five listed attributes, including
                // movement speed; attributes the form lacks are skipped.
                for (Attribute attribute : List.of(Attributes.f_22276_, Attributes.f_22279_,
                    Attributes.f_22281_, Attributes.f_22284_, Attributes.f_22285_)) {
                    AttributeInstance instance = actor.m_21051_(attribute);
                    if (instance != null) instance.m_22100_(victim.m_21133_(attribute));
                }
                PossessionTraits.apply(actor, PossessionTraits.capture(victim), false);
                // Set after the attribute copy, so the cap uses the copied maximum health.
                actor.m_21153_(Math.min(actor.m_21233_(), victim.m_21223_()));
                MinePieceBridge.clearAction(actor);
                ((Mob) actor).m_21557_(true); // AI off; the owner drives the form
                actor.m_20242_(true); actor.f_19794_ = true;
                if (actor instanceof LegendEntity legend) legend.setAvatarOwner(owner.m_19879_());
                if (actor instanceof ImuEntity imu) imu.setAvatarOwner(owner.m_19879_());
            } else actor = victim;
            actorInvisible = victim.m_20145_(); actorInvulnerable = victim.m_20147_();
            // Absolute game time at which the tick handler ends the session.
            end = owner.m_9236_().m_46467_() + DURATION;
            home = owner.m_20182_(); homeWorld = (ServerLevel) owner.m_9236_();
            yaw = owner.m_146908_(); pitch = owner.m_146909_();
            // Only a mob can have this set; player victims always record false.
            noAi = victim instanceof Mob mob && mob.m_21525_();
            flight = owner.m_150110_().f_35935_; mayfly = owner.m_150110_().f_35936_;
            horned = owner.getPersistentData()
                .m_128471_("DevilHornedWarrior");
            invisible = owner.m_20145_(); invulnerable = owner.m_20147_(); noPhysics = owner.f_19794_;
            actorNoPhysics = victim.f_19794_; actorNoGravity = victim.m_20068_();
            // Captured before begin() applies the victim's traits over the owner's.
            traits = PossessionTraits.capture(owner);
            inventory = owner.m_150109_().m_36026_(new ListTag()); slot = owner.m_150109_().f_35977_;
            speed = owner.m_21051_(Attributes.f_22279_).m_22115_();
            // Save the owner's variables so end() can restore them.
            nativeVars = owner.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(values -> (CompoundTag) values.writeNBT().m_6426_()).orElse(new CompoundTag());
            body = ImuMod.IMU.get().m_20615_(owner.m_9236_());
            // The body left behind takes on the avatar's appearance.
            FormSnapshot.apply(body, FormSnapshot.capture(fallback));
            body.m_20084_(UUID.randomUUID()); body.setAvatarOwner(-1);
            body.m_146884_(home); body.m_146922_(yaw); body.f_20883_ = yaw; body.m_5616_(yaw);
            body.m_21557_(true); body.m_20242_(true); body.m_20331_(true);
            // Scales the body's health to the owner's health fraction: with body maximum 100 and
            // owner health 10 of 20 it gets 50; the max with 1 keeps a zero maximum from dividing
            // by zero.
            body.m_21153_(body.m_21233_() * owner.m_21223_() / Math.max(1F, owner.m_21233_()));
        }
    }
}
