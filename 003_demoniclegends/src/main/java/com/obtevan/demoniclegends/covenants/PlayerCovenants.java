/*
 * Sets covenant ranks 1-3 on other players, removes them, and carries them across player cloning.
 * grant stores a one-time snapshot under BEFORE, writes the rank into several persistent-data
 * keys, and applies it through Covenant and VoidCovenantBridge. revoke zeroes those keys, drops
 * the bookkeeping tags, and restores the snapshot's regeneration, shortened by the time passed.
 * clone runs on Forge's PlayerEvent.Clone and copies the bookkeeping and rank to the new entity
 * when the old one was managed.
 */
package com.obtevan.demoniclegends.covenants;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.standalone.Covenant;
import com.obtevan.demoniclegends.standalone.CovenantSuppression;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PlayerCovenants {
    /**
     * MANAGED flags covenants set through this class. BEFORE holds the pre-grant snapshot, and
     * GRANTER holds the actor's UUID.
     */
    public static final String MANAGED = "GrantCovenantManaged170", BEFORE = "GrantCovenantBefore170", GRANTER = "GrantCovenantGranter170";
    public static String title(int rank) { return switch (rank) { case 1 -> "Shallows"; case 2 -> "Depths"; case 3 -> "Abyssal"; default -> "None"; }; }
    /**
     * Rejects FakePlayers, targets failing m_5833_, targets whose FruitAbility.kind is 1, and any
     * rank of 4 or more.
     */
    public static boolean manageable(ServerPlayer target) {
        return !(target instanceof FakePlayer) && !target.m_5833_() && FruitAbility.kind(target) != 1 && Covenant.rank(target) < 4;
    }
    public static boolean grant(ServerPlayer actor, ServerPlayer target, int rank) {
        // Ranks outside 1-3 are refused, and allowed and manageable are checked again here.
        if (rank < 1 || rank > 3 || !GrantCovenant.allowed(actor, target) || !manageable(target)) return false;
        // The compound read here is stored back into root further down, so a newly created one is
        // kept.
        Possession.endFor(target); CompoundTag root = target.getPersistentData(); CompoundTag persisted = root.m_128469_("PlayerPersisted");
        // The snapshot is taken only on the first managed grant. Moving from rank 1 to 3 keeps the
        // original state. Regeneration is saved only while the rank is still 0.
        if (!persisted.m_128471_(MANAGED)) {
            CompoundTag before = new CompoundTag(); before.m_128356_("Time", System.currentTimeMillis());
            MobEffectInstance regen = target.m_21124_(MobEffects.f_19605_);
            if (Covenant.rank(target) == 0 && regen != null) before.m_128365_("Regeneration", regen.m_19555_(new CompoundTag()));
            persisted.m_128365_(BEFORE, before);
        }
        persisted.m_128379_(MANAGED, true); persisted.m_128362_(GRANTER, actor.m_20148_());
        persisted.m_128405_("voidcentury_covenant", rank);
        root.m_128365_("PlayerPersisted", persisted); Covenant.grant(target, rank); root.m_128405_("ImuCovenantLevel", rank);
        // Existing regeneration is removed before the rank is refreshed.
        target.m_21195_(MobEffects.f_19605_); Covenant.refresh(target, rank); VoidCovenantBridge.refresh(target);
        target.m_5661_(Component.m_237113_("You received Covenant " + rank + " (" + title(rank) + ") from " + actor.m_7755_().getString() + "."), false);
        return true;
    }

    public static boolean revoke(ServerPlayer actor, ServerPlayer target) {
        if (!GrantCovenant.allowed(actor, target) || !manageable(target)) return false;
        Possession.endFor(target); CompoundTag root = target.getPersistentData(); CompoundTag persisted = root.m_128469_("PlayerPersisted");
        CompoundTag before = persisted.m_128469_(BEFORE);
        // A target at rank 0 without the MANAGED flag returns false untouched.
        boolean server = Covenant.rank(target) > 0 || persisted.m_128471_(MANAGED);
        if (!server) return false;
        // All three rank keys are zeroed in both root and PlayerPersisted, and DomiCovenant is
        // cleared in both.
        for (String key : new String[]{"LegendsCovenantRank", "ImuCovenantLevel", "voidcentury_covenant"}) { root.m_128405_(key, 0); persisted.m_128405_(key, 0); }
        root.m_128379_("DomiCovenant", false); persisted.m_128379_("DomiCovenant", false);
        // before was read earlier, so its copy remains usable after the tag is removed.
        for (String key : new String[]{MANAGED, BEFORE, GRANTER}) persisted.m_128473_(key);
        root.m_128365_("PlayerPersisted", persisted); Covenant.grant(target, 0); CovenantSuppression.removed(target);
        target.m_21195_(MobEffects.f_19605_); VoidCovenantBridge.clear(target);
        // Give back the regeneration held before the first grant, shortened by the ticks (50 ms each) since then.
        if (before.m_128441_("Regeneration")) {
            CompoundTag tag = before.m_128469_("Regeneration").m_6426_(); int duration = tag.m_128451_("Duration");
            long elapsed = Math.max(0, (System.currentTimeMillis() - before.m_128454_("Time")) / 50L);
            // For example, a saved Duration of 1200 ticks revoked 30 s later has 30000 / 50 = 600
            // ticks elapsed, leaving 600. After 90 s the result is clamped to 0. Negative
            // durations are left unchanged.
            if (duration >= 0) tag.m_128405_("Duration", (int)Math.max(0, duration - elapsed));
            MobEffectInstance restored = MobEffectInstance.m_19560_(tag);
            // The effect is reapplied only if m_267577_ is true or some duration remains.
            if (restored != null && (restored.m_267577_() || restored.m_19557_() > 0)) target.m_7292_(restored);
        }
        target.m_5661_(Component.m_237113_("Your covenant was removed. Its regeneration, protection and Infusion weakness are gone."), false);
        return true;
    }

    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer clone)) return;
        CompoundTag oldPersisted = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted");
        // Only managed players whose LegendsCovenantRank is 1-3 are carried over.
        if (!oldPersisted.m_128471_(MANAGED)) return;
        int rank = oldPersisted.m_128451_("LegendsCovenantRank");
        if (rank < 1 || rank > 3) return;
        CompoundTag root = clone.getPersistentData(); CompoundTag persisted = root.m_128469_("PlayerPersisted");
        // Each present key is copied individually, so keys absent on the original stay absent on
        // the clone.
        for (String key : new String[]{MANAGED, BEFORE, GRANTER, "LegendsCovenantRank", "voidcentury_covenant"})
            if (oldPersisted.m_128441_(key)) persisted.m_128365_(key, oldPersisted.m_128423_(key).m_6426_());
        // After a death, the saved regeneration is dropped so a later revoke does not restore it.
        // Time stays.
        if (event.isWasDeath() && persisted.m_128441_(BEFORE)) {
            CompoundTag before = persisted.m_128469_(BEFORE); before.m_128473_("Regeneration");
            persisted.m_128365_(BEFORE, before);
        }
        root.m_128365_("PlayerPersisted", persisted); Covenant.grant(clone, rank); root.m_128405_("ImuCovenantLevel", rank);
    }
    private PlayerCovenants() {}
}
