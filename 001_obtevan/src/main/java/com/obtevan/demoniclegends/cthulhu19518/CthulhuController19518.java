/*
 * Holds the shared rules for the Cthulhu fruit and its Davy Jones avatar. It decides who holds the
 * fruit and who is in form, switches the transformation on and off behind a cooldown and an energy
 * cost, and adds or removes attribute modifiers as the form starts and stops. While a player is
 * transformed, publish picks the avatar's animation, writes its view size into a snapshot and
 * sends the form state to the player and everyone tracking them. The NPC melee path limits contact
 * hits and normal attacks with tick deadlines kept in the mob's persistent data.
 */
package com.obtevan.demoniclegends.cthulhu19518;

import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.NativeFruitFlight;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.davy19519.DavyBridge19519;
import com.obtevan.demoniclegends.davy19519.DavyRuntime19519;
import com.obtevan.demoniclegends.expansion.TransformationSeal;
import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.performance.FormSyncBudget;
import com.obtevan.demoniclegends.systems.GiantCombat;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19522.DavyForms19522;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.CalculateAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Subscribed on the Forge game bus, which is where the tick and attack handlers below are
 * delivered.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CthulhuController19518 {
    /**
     * Fixed UUIDs let mod remove the previous modifier by id, so repeated starts replace it
     * instead of stacking.
     */
    public static final UUID SWIM = UUID.fromString("19518000-0000-4000-8000-000000000001");
    public static final UUID REACH = UUID.fromString("19518000-0000-4000-8000-000000000002");

    /**
     * True only for a Davy Jones entity whose texture is the form id; a new entity has the plain
     * Davy texture and is not in form until makeForm changes it.
     */
    public static boolean form(Entity e) {
        return e instanceof DavyJonesEntity19518 j && CthulhuPolicy19518.FORM.equals(j.getTexture());
    }
    /**
     * Every Davy Jones entity counts as a holder whatever its texture; otherwise the
     * player-variables capability must exist and its devil-fruit stack must be the registered
     * fruit item, and an unfilled registry object gives false.
     */
    public static boolean fruit(Entity e) {
        if (e == null) return false;
        if (e instanceof DavyJonesEntity19518) return true;
        if (!CthulhuRegistry19518.FRUIT.isPresent()) return false;
        MinepieceModVariables.PlayerVariables v = e.getCapability(
                MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        return v != null && v.PlayerDevilFruit.m_150930_((Item) CthulhuRegistry19518.FRUIT.get());
    }
    /**
     * Either the entity itself is in form, or its shared fruit-form state has the Cthulhu kind,
     * 13.
     */
    public static boolean active(Entity e) { return form(e) || (FruitForms.state(e) != null && FruitForms.state(e).kind() == CthulhuPolicy19518.KIND); }
    public static boolean aquatic(Entity e) { return fruit(e) && e.m_20069_(); }
    public static boolean avatar(Entity e) {
        return e instanceof DavyJonesEntity19518 j && ZoanForms.owner(j) != null;
    }
    /**
     * Filters the catalog by canonical id, so every fruit except the Cthulhu fruit can drop as
     * loot.
     */
    public static List lootCatalog() {
        List out = new ArrayList();
        for (ItemStack stack : FruitCatalog.all()) {
            if (CthulhuPolicy19518.allowedLoot(FruitCatalog.canonical(stack))) {
                out.add(stack);
            }
        }
        return out;
    }
    /**
     * For a holder in water, this sets air to 300 and removes the sea-power effect; otherwise it
     * does nothing.
     */
    public static void water(LivingEntity living) {
        if (aquatic(living)) {
            living.m_20301_(300);
            living.m_21195_(MinepieceModMobEffects.SEA_POWER.get());
        }
    }

    /**
     * The old modifier is always removed first, so a value of 0 leaves the attribute clear, which
     * is how stopped undoes started; entities without the attribute are skipped.
     */
    public static void mod(LivingEntity s, Attribute a, UUID id, double v, AttributeModifier.Operation op) {
        AttributeInstance i = s.m_21051_(a);
        if (i != null) {
            i.m_22120_(id);
            if (v != 0) i.m_22125_(new AttributeModifier(id, "Cthulhu Mythical Zoan", v, op));
        }
    }

    /**
     * Swim speed gets a 2.5 total multiplier and reach gets +93 before flight starts.
     */
    public static void started(ServerPlayer player) {
        mod(player, ForgeMod.SWIM_SPEED.get(), SWIM, 2.5,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        mod(player, ForgeMod.ENTITY_REACH.get(), REACH, 93.0,
                AttributeModifier.Operation.ADDITION);
        NativeFruitFlight.start(player);
    }

    /**
     * The Davy runtime is stopped before both modifiers are cleared with value 0.
     */
    public static void stopped(ServerPlayer player) {
        DavyRuntime19519.stop(player);
        mod(player, ForgeMod.SWIM_SPEED.get(), SWIM, 0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        mod(player, ForgeMod.ENTITY_REACH.get(), REACH, 0, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Only a living, non-spectator server player who holds the fruit can toggle, and the slot-0
     * ready key gates it by game time. Stun, the transformation seal and the 120 energy cost are
     * checked only when the player is not yet an avatar, so turning back skips them. The 80-tick
     * cooldown starts only after a transform succeeds.
     */
    public static boolean toggle(Entity e) {
        if (!(e instanceof ServerPlayer p) || !fruit(p) || !p.m_6084_() || e.m_5833_()) return false;
        String k = FruitAbility.readyKey(e, 0);
        if (e.m_9236_().m_46467_() < NativeCooldown.until(e, k)) return false;
        boolean alreadyActive = PlayerMorphs.avatar(p) != null;
        if (!alreadyActive && (p.m_21023_(MinepieceModMobEffects.STUN.get())
                || TransformationSeal.locked(e)
                || !FruitAbility.spend(p, 120.0))) return false;
        if (!PlayerMorphs.transform(e)) return false;
        NativeCooldown.start(e, k, CthulhuPolicy19518.TOGGLE_COOLDOWN);
        return true;
    }

    /**
     * The animation is chosen before the sync budget check, so it updates even on ticks where no
     * state is sent. The new state uses width 123.2, height 74.2 and eye 49.35, with the same
     * values written into the snapshot. A state equal to the current one is not applied or resent.
     */
    public static void publish(ServerPlayer player, LivingEntity avatar) {
        prepare(player, avatar);
        if (!FormSyncBudget.update(player, avatar)) return;
        CompoundTag snapshot = FormSnapshot.capture(avatar);
        view(snapshot);
        FruitForms.State next = new FruitForms.State(player.m_19879_(), player.m_20148_(),
                CthulhuPolicy19518.KIND, avatar.m_19879_(), 123.2F,
                74.2F, 49.35F, CthulhuPolicy19518.CAMERA, snapshot);
        if (next.equals(FruitForms.state(player))) return;
        FruitForms.apply(player, next);
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(
                        () -> tracked(player)), next);
    }

    /**
     * The packet goes to this player and every client tracking them.
     */
    public static Entity tracked(ServerPlayer player) { return player; }

    public static void view(CompoundTag view) {
        view.m_128347_("ViewHeight188", 74.2);
        view.m_128347_("ViewWidth188", 123.2);
        view.m_128347_("ViewEye188", 49.35);
    }

    /**
     * Lowest priority, so the per-tick form logic runs after the other handlers of the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent e) {
        DavyForms19522.tick(e);
    }

    /**
     * Nothing changes while the runtime reports a busy animation. The order is guard first, then
     * the stored punch clip while game time is before the punch-ready tick, then swim in water,
     * then empty. setAnimation is called only when the choice differs from the synced one.
     */
    public static void prepare(ServerPlayer player, LivingEntity avatar) {
        if (DavyRuntime19519.animationBusy(player)) return;
        if (avatar instanceof DavyJonesEntity19518 d) {
            String want;
            if (MinePieceCombat.guarding(player)) want = "guard";
            else if (player.m_9236_().m_46467_() < player.getPersistentData().m_128454_("CthulhuPunchReady19518"))
                want = player.getPersistentData().m_128461_("CthulhuPunchClip19518");
            else if (player.m_20069_()) want = "swim";
            else want = "empty";
            if (!want.equals(d.getSyncedAnimation())) {
                d.setAnimation(want);
                d.setAnimationProcedure(want);
            }
        }
    }

    /**
     * Stunned, guarding or busy mobs and targets out of the 8-block reach are skipped. During the
     * skill and count range that nativeContact accepts, a contact lands at most every 18 ticks (a
     * hit at tick 500 sets the next to 518), and the method returns so ordinary melee waits.
     * Otherwise ordinary attacks run at most every 24 ticks.
     */
    public static void npcMelee(Mob mob, LivingEntity target) {
        if (DavyRuntime19519.animationBusy(mob)) return;
        if (mob.m_21023_(MinepieceModMobEffects.STUN.get())
                || MinePieceCombat.guarding(mob)) return;
        if (!GiantCombat.reachable(mob, target, 8.0)) return;
        if (CthulhuPolicy19518.nativeContact(mob.getPersistentData().m_128459_("skill"),
                mob.getPersistentData().m_128459_("cnt1"))) {
            if (mob.m_9236_().m_46467_()
                    >= mob.getPersistentData().m_128454_("CthulhuContact19518")) {
                mob.getPersistentData().m_128356_("CthulhuContact19518",
                        mob.m_9236_().m_46467_() + 18L);
                GiantCombat.contact(mob, target);
                DavyRuntime19519.impact(mob, target);
            }
            return;
        }
        if (!MinePieceBridge.busy(mob) && mob.m_9236_().m_46467_()
                >= mob.getPersistentData().m_128454_("CthulhuMeleeReady19518")) {
            mob.getPersistentData().m_128356_("CthulhuMeleeReady19518",
                    mob.m_9236_().m_46467_() + 24L);
            CalculateAttackProcedure.execute(mob.m_9236_(), mob);
        }
    }

    /**
     * Highest priority lets the bridge act on a player attack before other listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent e) {
        DavyBridge19519.playerAttack(e);
    }

}
