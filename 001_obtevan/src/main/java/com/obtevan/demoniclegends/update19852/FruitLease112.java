/*
 * Tracks whether a player is actively using a kind-1 Devil Fruit and, while they are, keeps a
 * saved copy of their covenant tags and any regeneration effect under the LEASE key in persistent
 * data. The tick handler calls begin while use lasts and restore once it stops. Avatar hooks can
 * also start the lease early. begin saves the snapshot only once per lease. restore writes the
 * saved tags back, removes the fruit's boosted effects, re-applies what is left of the saved
 * regeneration, then refreshes or clears covenant state and sends a tracking update.
 */
package com.obtevan.demoniclegends.update19852;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.covenants.VoidCovenantBridge;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.standalone.CovenantSuppression;
import com.obtevan.demoniclegends.update19830.Network89;
import com.obtevan.demoniclegends.update19831.Tattoos90;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.neronaimu.ImuEntity;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Leases the player's covenant state while Devil Fruit abilities are in use and
 * restores it once they are no longer used.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitLease112 {
    public static final String LEASE = "ImuFruitLease19852";

    /**
     * The first three keys hold integer ranks that maximum compares. The fourth is only a boolean
     * flag that prior sets.
     */
    private static final String[] KEYS = {
            "LegendsCovenantRank",
            "ImuCovenantLevel",
            "voidcentury_covenant",
            "DomiCovenant"
    };

    /**
     * Requires all three: ability kind 1, the capability's UseDevilAbilities flag set (false when
     * the capability is absent), and LokiStyle not active.
     */
    public static boolean using(Entity entity) { return FruitAbility.kind(entity) == 1
            && entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .map(p -> p.UseDevilAbilities).orElse(false) && !LokiStyle.active(entity); }

    public static int kind(Entity entity) {
        int result = FruitAbility.kind(entity);
        // Reports kind 1 as 0 while fruit abilities are switched off or overridden, so callers see
        // no active fruit.
        return result == 1 && !using(entity) ? 0 : result;
    }

    private static CompoundTag copyKeys(CompoundTag tag) {
        CompoundTag copy = new CompoundTag();
        // Keys absent from the source stay absent in the copy. Each value is copied so the
        // snapshot does not share tags with live data.
        for (String key : KEYS) if (tag.m_128441_(key)) copy.m_128365_(key, tag.m_128423_(key).m_6426_());
        return copy;
    }

    private static int maximum(CompoundTag tag) {
        // Missing keys read as 0, so a tag with no covenant data yields 0.
        return Math.max(tag.m_128451_(KEYS[0]), Math.max(tag.m_128451_(KEYS[1]), tag.m_128451_(KEYS[2])));
    }

    private static void restoreKeys(CompoundTag tag, CompoundTag saved) {
        for (String key : KEYS) {
            // Removes the key first, so a key missing from the snapshot ends up removed instead of
            // keeping its leased value.
            tag.m_128473_(key);
            if (saved.m_128441_(key)) tag.m_128365_(key, saved.m_128423_(key).m_6426_());
        }
    }

    private static CompoundTag prior(CompoundTag persistent) {
        CompoundTag active = copyKeys(persistent);
        CompoundTag hidden = copyKeys(persistent.m_128469_("PlayerPersisted"));
        // A rank of 4 or more in either tag counts as a protected form, so it is not saved as is.
        // Both copies are rewritten to the ordinary rank read from the hidden tag.
        if (maximum(active) >= 4 || maximum(hidden) >= 4) {
            int ordinary = persistent.m_128469_("PlayerPersisted").m_128451_("voidcentury_covenant");
            // Only ranks 1 to 3 count as ordinary. For example, an active rank of 5 with a hidden
            // voidcentury_covenant of 2 stores 2 in all three rank keys and sets DomiCovenant. A
            // hidden value of 7 is treated as 0, which strips the keys from both copies.
            if (ordinary < 1 || ordinary > 3) ordinary = 0;
            for (CompoundTag tag : new CompoundTag[] { active, hidden }) {
                for (String key : KEYS) tag.m_128473_(key);
                if (ordinary > 0) {
                    tag.m_128405_(KEYS[0], ordinary);
                    tag.m_128405_(KEYS[1], ordinary);
                    tag.m_128405_(KEYS[2], ordinary);
                    tag.m_128379_(KEYS[3], true);
                }
            }
        }
        CompoundTag result = new CompoundTag();
        result.m_128365_("Root", active);
        result.m_128365_("Persisted", hidden);
        return result;
    }

    public static void begin(Player player, int previousKind) {
        // Starts a lease only when the previous kind was 4 and the player is now using fruit
        // abilities.
        if (player instanceof ServerPlayer server && previousKind == 4 && using(server)) begin(server);
    }

    public static void begin(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        // A lease that already exists is never overwritten, so the first snapshot survives every
        // later tick until restore removes it.
        if (persistent.m_128441_(LEASE) || !using(player)) return;
        // Worked out before prior runs, because it decides whether a regeneration effect at
        // amplifier 8 is saved below.
        boolean protectedForm = maximum(persistent) >= 4
                || maximum(persistent.m_128469_("PlayerPersisted")) >= 4;
        CompoundTag snapshot = prior(persistent);
        // The game time is saved so restore can subtract the ticks that passed from the saved
        // regeneration duration.
        snapshot.m_128356_("Time", player.m_9236_().m_46467_());

        MobEffectInstance regeneration = player.m_21124_(MobEffects.f_19605_);
        // When a protected form is present, amplifier-8 regeneration is not saved. Restore removes
        // that level, so saving it would bring it straight back.
        if (regeneration != null && (!protectedForm || regeneration.m_19564_() != 8)) {
            snapshot.m_128365_("Regeneration", regeneration.m_19555_(new CompoundTag()));
        }
        persistent.m_128365_(LEASE, snapshot);
    }

    /** Returns true when the avatar's player owner is not using fruit abilities; otherwise begins the lease. */
    public static boolean skip(ImuEntity avatar) {
        LivingEntity owner = avatar.avatarOwner();
        if (!(owner instanceof ServerPlayer player)) return false;
        // Returns true without touching any lease. Non-player owners return false.
        if (!using(player)) return true;
        begin(player);
        return false;
    }

    /** Returns the avatar's owner, or null when a player owner is not using fruit abilities. */
    public static LivingEntity covenantOwner(ImuEntity avatar) {
        LivingEntity owner = avatar.avatarOwner();
        if (!(owner instanceof ServerPlayer player)) return owner;
        // Returns null for a player owner who is not using fruit abilities. Any other owner,
        // including null, is returned unchanged.
        if (!using(player)) return null;
        begin(player);
        return owner;
    }

    public static void restore(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        boolean inferred = !persistent.m_128441_(LEASE);
        // Without a lease, restore only acts when a rank of 4 or more is present. In that case it
        // builds a snapshot on the spot through prior, so the protected ranks still fall back to
        // the ordinary ones.
        if (inferred && maximum(persistent) < 4
                && maximum(persistent.m_128469_("PlayerPersisted")) < 4) return;
        CompoundTag snapshot = inferred ? prior(persistent) : persistent.m_128469_(LEASE);
        if (inferred) snapshot.m_128356_("Time", player.m_9236_().m_46467_());
        CompoundTag hidden = persistent.m_128469_("PlayerPersisted");
        restoreKeys(persistent, snapshot.m_128469_("Root"));
        restoreKeys(hidden, snapshot.m_128469_("Persisted"));
        // Writes the hidden compound back under PlayerPersisted in case the getCompound call
        // returned a new detached tag because the key was missing.
        persistent.m_128365_("PlayerPersisted", hidden);
        persistent.m_128473_(LEASE);

        MobEffectInstance regeneration = player.m_21124_(MobEffects.f_19605_);
        // Only amplifier 8 is removed, so regeneration at other levels stays.
        if (regeneration != null && regeneration.m_19564_() == 8) {
            player.m_21195_(MobEffects.f_19605_);
        }
        // Each flag marks an effect the fruit granted. That effect is removed only when its
        // amplifier matches (2 for strength, 3 for resistance). The flag is cleared either way.
        for (String flag : new String[] { "ImuFruitResistance", "ImuFruitStrength" }) {
            if (persistent.m_128471_(flag)) {
                MobEffect effect = flag.endsWith("Strength") ? MobEffects.f_19600_ : MobEffects.f_19606_;
                MobEffectInstance current = player.m_21124_(effect);
                if (current != null
                        && current.m_19564_() == (flag.endsWith("Strength") ? 2 : 3)) {
                    player.m_21195_(effect);
                }
                persistent.m_128473_(flag);
            }
        }
        if (snapshot.m_128441_("Regeneration")) {
            CompoundTag tag = snapshot.m_128469_("Regeneration").m_6426_();
            int duration = tag.m_128451_("Duration");
            if (duration >= 0) {
                // For example, a saved duration of 600 taken at time 1000 and restored at 1250
                // becomes 350. Negative durations skip the subtraction, and the result never drops
                // below 0.
                long elapsed = Math.max(0L, player.m_9236_().m_46467_()
                        - snapshot.m_128454_("Time"));
                tag.m_128405_("Duration", (int) Math.max(0L, duration - elapsed));
            }
            MobEffectInstance saved = MobEffectInstance.m_19560_(tag);
            // Only infinite effects or effects with time left are re-applied.
            if (saved != null && (saved.m_267577_() || saved.m_19557_() > 0)) {
                player.m_7292_(saved);
            }
        }

        // Covenant state is refreshed or cleared from the restored rank.
        int rank = Covenant.rank(player);
        if (rank > 0) {
            Covenant.refresh(player, rank);
            VoidCovenantBridge.refresh(player);
        } else {
            CovenantSuppression.removed(player);
            VoidCovenantBridge.clear(player);
        }
        Network89.tracking(player, new Network89.State(4, player.m_20148_(),
                Tattoos90.tier(player), 0, ""));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) return;
        // Runs at highest priority on every player tick event for server players, so the lease is
        // in place or lifted before lower-priority handlers read the covenant tags.
        if (using(player)) begin(player); else restore(player);
    }

    private FruitLease112() {}
}
