/*
 * Handles an Imu player's covenant actions on one mob or player: picking a target along the line
 * of sight, opening the covenant menu, granting ranks 1 to 3, releasing and killing members, and
 * the invitation handshake that players must pass. Each public action re-runs allowed, so range,
 * level and eligibility are checked when the action is used, not only when a menu opened.
 * Invitation keys live in the invited player's root persistent data. For players, ranks and the
 * pre-grant snapshot go on both the root and its PlayerPersisted sub-tag. An accepted possession
 * invitation hands its target to PossessionActivation.cast through a thread-local that
 * resumedTarget reads.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.covenants.VoidCovenantBridge;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.standalone.CovenantSuppression;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionActivation;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkHooks;

/** Grants, releases and invitations for covenant members chosen by an Imu player. */
public final class CovenantActions19528 {
    /**
     * FROM holds the inviter's UUID, UNTIL the expiry time, and RANK and POSSESS the offered
     * terms; ACCEPTED keeps the inviter whose offer was accepted; release sets RELEASED true and a
     * grant sets it false.
     */
    public static final String RELEASED = "CovenantReleased19528", FROM = "CovenantInviteFrom19528", UNTIL = "CovenantInviteUntil19528";
    public static final String RANK = "CovenantInviteRank19528", POSSESS = "CovenantInvitePossess19528", ACCEPTED = "CovenantAccepted19528";

    private record Resume(ServerPlayer actor, ServerPlayer target) {}
    /**
     * Set only around the PossessionActivation.cast call in answer and removed in a finally block,
     * so a later cast on the same thread cannot see it.
     */
    private static final ThreadLocal<Resume> RESUME = new ThreadLocal<>();

    /** Target of a possession resumed on this thread after an accepted invitation, or null. */
    public static LivingEntity resumedTarget(ServerPlayer actor) {
        Resume resume = RESUME.get();
        // The identity check keeps other casters from picking up the target, and allowed is re-run
        // at the 256 possession range in case the target changed since accepting.
        return resume != null && resume.actor() == actor && allowed(actor, resume.target(), 256) ? resume.target() : null;
    }

    /** Shows the invitation notice on the tick after a possession offer was sent. */
    public static void possessionNotice(ServerPlayer actor) {
        // offer stores its own time plus one, so this holds only while the level time still equals
        // the offer time: an offer at 1000 stores 1001, a call at 1000 compares 1001 and shows the
        // notice, and a call at 1001 compares 1002 and shows nothing.
        if (actor.getPersistentData().m_128454_("CovenantOfferNotice19528") == actor.m_9236_().m_46467_() + 1)
            actor.m_5661_(Component.m_237113_("Covenant invitation sent. Waiting for acceptance."), true);
    }

    /**
     * allowed starts with this check, so nothing here works for a player whose FruitAbility.kind
     * is not 1; a null actor returns false instead of throwing, which answer relies on when the
     * inviter is offline.
     */
    public static boolean imu(ServerPlayer actor) {
        return actor != null && actor.m_6084_() && !actor.m_5833_() && com.obtevan.demoniclegends.FruitAbility.kind(actor) == 1;
    }

    /**
     * range is compared with range squared, so 32 allows a squared distance up to 1024; 32 is used
     * for menus and grants and 256 for possession. Targets holding rank 4 or above are always
     * rejected.
     */
    public static boolean allowed(ServerPlayer actor, LivingEntity target, double range) {
        return imu(actor) && target != null && target != actor && target.m_6084_() && !target.m_5833_()
                && (target instanceof Mob || target instanceof ServerPlayer) && target.m_9236_() == actor.m_9236_()
                && actor.m_20280_(target) <= range * range && actor.m_142582_(target)
                && target != com.obtevan.demoniclegends.FruitAbility.avatar(actor) && !(target instanceof FakePlayer)
                && Covenant.rank(target) < 4;
    }

    public static LivingEntity target(ServerPlayer actor) {
        // A 32-block ray from the eye along the look vector; a block hit shortens the segment so
        // that entities behind walls are not picked.
        Vec3 eye = actor.m_146892_(), end = eye.m_82549_(actor.m_20154_().m_82490_(32));
        BlockHitResult block = actor.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, actor));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        LivingEntity best = null; double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : actor.m_9236_().m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1),
                value -> allowed(actor, value, 32))) {
            // Each candidate's box is grown by 0.2 and clipped against the segment; the nearest
            // entry point by squared distance wins, and null means nothing intersected.
            Optional<Vec3> clip = candidate.m_20191_().m_82400_(.2).m_82371_(eye, end);
            if (clip.isPresent() && eye.m_82557_(clip.get()) < bestDistance) { bestDistance = eye.m_82557_(clip.get()); best = candidate; }
        }
        return best;
    }

    public static boolean open(ServerPlayer actor) {
        LivingEntity target = target(actor);
        if (target == null) { actor.m_5661_(Component.m_237113_("Aim at an NPC or player within 32 blocks."), true); return false; }
        // Only the target's UUID is kept, so the menu re-resolves it on each use; invitation false
        // selects the grant, release and kill buttons.
        NetworkHooks.openScreen(actor, new SimpleMenuProvider((id, inventory, ignored) ->
                new CovenantMenu19528(id, inventory, target.m_20148_(), false),
                Component.m_237113_("Covenant: " + target.m_7755_().getString())));
        return true;
    }

    /** True when the target has no recorded granter or was granted by this actor. */
    public static boolean own(ServerPlayer actor, LivingEntity target) {
        CompoundTag data = target instanceof Player ? target.getPersistentData().m_128469_("PlayerPersisted") : target.getPersistentData();
        return !data.m_128403_("GrantCovenantGranter170") || data.m_128342_("GrantCovenantGranter170").equals(actor.m_20148_());
    }

    public static boolean offer(ServerPlayer actor, ServerPlayer target, int rank, boolean possess) {
        if (!allowed(actor, target, possess ? 256 : 32) || rank < 1 || rank > 3) return false;
        CompoundTag data = target.getPersistentData(); long now = target.m_9236_().m_46467_();
        // Only an unexpired invitation blocks a new one; one whose UNTIL is at or below now is
        // overwritten below.
        if (data.m_128454_(UNTIL) > now) { actor.m_5661_(Component.m_237113_("This player already has a pending covenant invitation."), true); return false; }
        data.m_128362_(FROM, actor.m_20148_()); data.m_128405_(RANK, rank);
        // answer treats the invitation as dead once 2400 time units have passed.
        data.m_128356_(UNTIL, now + 2400); data.m_128379_(POSSESS, possess);
        if (possess) actor.getPersistentData().m_128356_("CovenantOfferNotice19528", now + 1);
        target.m_5661_(Component.m_237113_(actor.m_7755_().getString() + " invites you to Covenant " + rank
                + (possess ? " and possession" : "") + ". Accept or decline below."), false);
        NetworkHooks.openScreen(target, new SimpleMenuProvider((id, inventory, ignored) ->
                new CovenantMenu19528(id, inventory, actor.m_20148_(), true),
                Component.m_237113_("Covenant invitation: " + actor.m_7755_().getString())));
        actor.m_5661_(Component.m_237113_("Covenant invitation sent. Waiting for acceptance."), true);
        return true;
    }

    /** Players may only be possessed after accepting this actor's covenant; otherwise an invitation is sent. */
    public static boolean permitPossess(ServerPlayer actor, LivingEntity target) {
        if (!(target instanceof ServerPlayer player) || Possession.session(actor) != null) return true;
        CompoundTag data = player.getPersistentData();
        // Consent counts only for the actor recorded in ACCEPTED and only while a rank above 0
        // remains; release clears both.
        if (data.m_128403_(ACCEPTED) && data.m_128342_(ACCEPTED).equals(actor.m_20148_()) && Covenant.rank(player) > 0) return true;
        // The current rank is clamped to 1..3, so rank 0 becomes 1 and rank 2 stays 2; returning
        // false denies this attempt while the invitation is pending.
        offer(actor, player, Math.max(1, Math.min(3, Covenant.rank(player))), true);
        return false;
    }

    public static boolean answer(ServerPlayer target, boolean accepted) {
        CompoundTag data = target.getPersistentData(); if (!data.m_128403_(FROM) || data.m_128454_(UNTIL) <= target.m_9236_().m_46467_()) return false;
        // The inviter is looked up among online players by UUID and is null if they have left.
        ServerPlayer actor = target.f_8924_.m_6846_().m_11259_(data.m_128342_(FROM)); int rank = data.m_128451_(RANK); boolean possess = data.m_128471_(POSSESS);
        // The keys are removed before the outcome is applied, so an invitation is answered at most
        // once, even if the grant below is refused.
        for (String key : List.of(FROM, RANK, UNTIL, POSSESS)) data.m_128473_(key);
        target.m_6915_();
        if (!accepted) { target.m_5661_(Component.m_237113_("Covenant invitation declined."), false); if (actor != null) actor.m_5661_(Component.m_237113_(target.m_7755_().getString() + " declined your covenant invitation."), false); return true; }
        // With the inviter offline, imu fails on null and the acceptance is dropped without a
        // grant.
        if (!allowed(actor, target, possess ? 256 : 32)) return false;
        // ACCEPTED is what permitPossess later checks, letting this actor possess the player
        // without a new invitation.
        grantNow(actor, target, rank); data.m_128362_(ACCEPTED, actor.m_20148_());
        if (possess && Possession.session(actor) == null) {
            RESUME.set(new Resume(actor, target));
            try { PossessionActivation.cast(actor); } finally { RESUME.remove(); }
        }
        return true;
    }

    /** NPCs are granted at once; players receive an invitation instead. */
    public static boolean grant(ServerPlayer actor, LivingEntity target, int rank) {
        if (!allowed(actor, target, 32) || rank < 1 || rank > 3) return false;
        // Players are never granted directly; they get a non-possession invitation, and the grant
        // happens in answer.
        if (target instanceof ServerPlayer player) return offer(actor, player, rank, false);
        return grantNow(actor, target, rank);
    }

    /**
     * Does no range or ownership check, so callers run allowed first; it returns true on every
     * path.
     */
    private static boolean grantNow(ServerPlayer actor, LivingEntity target, int rank) {
        CompoundTag root = target.getPersistentData();
        CompoundTag durable = target instanceof Player ? root.m_128469_("PlayerPersisted") : root;
        // The snapshot is taken only on the first managed grant, so re-granting at another rank
        // keeps the original state for release.
        if (!durable.m_128471_("GrantCovenantManaged170")) {
            CompoundTag previous = new CompoundTag(); previous.m_128356_("Time", System.currentTimeMillis());
            MobEffectInstance regen = target.m_21124_(MobEffects.f_19605_);
            // The effect is saved only when the target held no rank and had it active.
            if (Covenant.rank(target) == 0 && regen != null) previous.m_128365_("Regeneration", regen.m_19555_(new CompoundTag()));
            durable.m_128365_("GrantCovenantBefore170", previous);
        }
        root.m_128379_(RELEASED, false);
        durable.m_128379_(RELEASED, false);
        durable.m_128379_("GrantCovenantManaged170", true);
        durable.m_128362_("GrantCovenantGranter170", actor.m_20148_());
        // For non-players durable is root, so each pair of writes lands on the same tag.
        for (String key : List.of("LegendsCovenantRank", "ImuCovenantLevel", "voidcentury_covenant")) { root.m_128405_(key, rank); durable.m_128405_(key, rank); }
        root.m_128379_("DomiCovenant", true);
        durable.m_128379_("DomiCovenant", true);
        if (target instanceof ServerPlayer player) {
            root.m_128365_("PlayerPersisted", durable); Covenant.grant(player, rank); VoidCovenantBridge.refresh(player);
            player.m_5661_(Component.m_237113_("Covenant " + rank + " accepted."), false);
        }
        // The effect is removed only after the snapshot, so the saved copy is what release
        // restores.
        target.m_21195_(MobEffects.f_19605_);
        Covenant.refresh(target, rank); return true;
    }

    /** Clears the covenant ranks and restores regeneration saved when the covenant was granted. */
    public static boolean release(ServerPlayer actor, LivingEntity target) {
        // Only the recorded granter may release, or anyone when no granter is recorded, and only
        // targets with a rank above 0.
        if (!allowed(actor, target, 32) || !own(actor, target) || Covenant.rank(target) == 0) return false;
        Possession.endFor(target); // Ends any active possession of the target.
        CompoundTag root = target.getPersistentData();
        CompoundTag durable = target instanceof Player ? root.m_128469_("PlayerPersisted") : root;
        CompoundTag previous = durable.m_128469_("GrantCovenantBefore170");
        for (String key : List.of("LegendsCovenantRank", "ImuCovenantLevel", "voidcentury_covenant")) { root.m_128405_(key, 0); durable.m_128405_(key, 0); }
        root.m_128379_("DomiCovenant", false); durable.m_128379_("DomiCovenant", false);
        root.m_128379_(RELEASED, true); durable.m_128379_(RELEASED, true);
        root.m_128473_(ACCEPTED);
        for (String key : List.of("GrantCovenantManaged170", "GrantCovenantBefore170", "GrantCovenantGranter170")) durable.m_128473_(key);
        if (target instanceof ServerPlayer player) { root.m_128365_("PlayerPersisted", durable); Covenant.grant(player, 0); VoidCovenantBridge.clear(player); }
        CovenantSuppression.removed(target);
        target.m_21195_(MobEffects.f_19605_); // Expire any union regeneration immediately.
        if (previous.m_128441_("Regeneration")) {
            CompoundTag nbt = previous.m_128469_("Regeneration").m_6426_();
            // For example, a saved Duration of 600 granted 10,000 ms ago loses 10000 / 50 = 200
            // and returns as 400; after 40,000 ms it drops to 0. Negative durations are left
            // unchanged.
            int duration = nbt.m_128451_("Duration");
            // Shorten the saved duration by the ticks elapsed since the grant.
            if (duration >= 0) nbt.m_128405_("Duration", Math.max(0, duration - (int) Math.min(Integer.MAX_VALUE, Math.max(0L, (System.currentTimeMillis() - previous.m_128454_("Time")) / 50))));
            MobEffectInstance effect = MobEffectInstance.m_19560_(nbt);
            // A zero-length effect is applied only if m_267577_ returns true; the null check
            // covers m_19560_ yielding no effect.
            if (effect != null && (effect.m_267577_() || effect.m_19557_() > 0)) target.m_7292_(effect);
        }
        // Remove a guardian halo entity stored by UUID.
        if (root.m_128403_("ImuGuardianHalo") && target.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            Entity halo = level.m_8791_(root.m_128342_("ImuGuardianHalo")); if (halo != null) halo.m_146870_();
        }
        // These keys are cleared even when the level is not a ServerLevel and the halo could not
        // be looked up.
        for (String key : List.of("ImuGuardianHalo", "ImuGuardianPermanent29", "ImuGuardianUntil")) root.m_128473_(key);
        var speed = target.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(java.util.UUID.fromString("a2b46977-232b-4be6-b542-3464b87ed651"));
        return true;
    }

    /** Releases the target, then kills it in black flames. */
    public static boolean kill(ServerPlayer actor, LivingEntity target) {
        // kill inherits every release check and effect, so a refused release leaves the target
        // untouched.
        if (!release(actor, target)) return false;
        if (target.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            // 160 dust particles at mid-height, spread at least 0.6 horizontally and 1 vertically,
            // growing with the target's size.
            level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(.018f, .002f, .025f), 2f), target.m_20185_(), target.m_20186_() + target.m_20206_() * .5,
                    target.m_20189_(), 160, Math.max(.6, target.m_20205_()), Math.max(1, target.m_20206_() * .5), Math.max(.6, target.m_20205_()), .12);
        }
        BlackFlames19528.start(target);
        target.m_21153_(0.0F); target.m_6667_(actor.m_269291_().m_269264_());
        return true;
    }
}
