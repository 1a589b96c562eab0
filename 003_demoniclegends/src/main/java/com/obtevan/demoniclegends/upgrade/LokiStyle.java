/*
 * Runs the Loki fighting style for players whose PlayerSkill1 is 1701. It also runs a Rocks form
 * for skill 618. Both work by driving a companion LegendEntity that mirrors the player. choose
 * sets up the style and items, select and chooseMove pick a move from MOVES by bounty, and cast
 * checks state, cooldowns and energy before handing the move's action to LokiVideoCombat. Each
 * player's form entity is cached in FORMS, built or rebuilt by form and kept in step by follow,
 * while the end-of-tick handler refreshes form, speed and Haki and tears them down when the skill
 * ends or the player logs out.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.systems.NativeCooldown;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SelectedProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiStyle {
    /**
     * Value of PlayerSkill1 that marks this style; restore and tick also map PlayerSkill1 618 to
     * the internal skill 9, which form turns into the Rocks profile.
     */
    public static final int ID = 1701;
    /**
     * Built once at class load by copying each LokiVideoCombat entry into a Move, so indexes here
     * match that table; every selection index is reduced modulo its length.
     */
    public static final Move[] MOVES = Arrays.stream(LokiVideoCombat.MOVES)
            .map(entry -> new Move(entry.name(), entry.bounty(), entry.energy(), entry.cooldown(), entry.action()))
            .toArray(Move[]::new);
    /**
     * Per-player form entity; weak keys let an entry go once its player object is unreachable, and
     * tick and logout also remove entries explicitly.
     */
    private static final Map<ServerPlayer, LegendEntity> FORMS = new WeakHashMap<>();

    /**
     * True only when the capability is present, PlayerSkill1 equals ID, and devil abilities are
     * either off or FruitAbility.kind reports 0; an absent capability yields false.
     */
    public static boolean active(Entity player) {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> v.PlayerSkill1 == ID && (!v.UseDevilAbilities || FruitAbility.kind(player) == 0))
                .orElse(false);
    }

    public static int selected(Entity player) {
        // One branch reads the synced PlayerSelectNumber from the capability (0 if it is missing),
        // the other the LokiSelectedMove tag that select writes.
        int value = player.m_9236_().f_46443_
                ? player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(v -> (int) v.PlayerSelectNumber).orElse(0)
                : player.getPersistentData().m_128451_("LokiSelectedMove");
        // floorMod keeps stale or negative values in range, e.g. -1 with six moves becomes 5.
        return Math.floorMod(value, MOVES.length);
    }

    /**
     * Starts at selected plus delta and walks in the direction of delta until SkillBounty.meets
     * accepts a move's bounty; a delta of 0 walks forward. Example with six moves: selected 5,
     * delta 1 gives 0, and if move 0 is locked it tries 1, then 2. The loop stops after
     * MOVES.length steps, by which point index has wrapped back to the first candidate, so with
     * nothing unlocked the plain selected plus delta is returned.
     */
    public static int nextIndex(int selected, int delta, double bounty) {
        int index = Math.floorMod(selected + delta, MOVES.length);
        int step = delta < 0 ? -1 : 1;
        for (int i = 0; i < MOVES.length && !SkillBounty.meets(bounty, MOVES[index].bounty); i++) {
            index = Math.floorMod(index + step, MOVES.length);
        }
        return index;
    }

    public static boolean unlocked(Entity player, int selected) {
        return SkillBounty.unlocked(player, MOVES[Math.floorMod(selected, MOVES.length)].bounty);
    }

    /**
     * Scales the authored energy by the player's maximum energy but keeps it between the authored
     * value and 1.5 times it, with the share rising by 0.005 per move index. Example: authored
     * 100, index 2, PlayerEnergyMAX 4000 gives 4000 × 0.035 = 140, under the 150 cap, so 140.
     * Without the capability the authored value is returned unchanged.
     */
    public static int cost(Entity player, int selected) {
        var variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        int authored = MOVES[selected].energy;
        return variables == null
                ? authored
                : (int) Math.max(authored, Math.min(authored * 1.5, Math.max(0.0, variables.PlayerEnergyMAX) * (0.025d + selected * 0.005d)));
    }

    /**
     * Acts only for skill equal to ID and a player not held by IcePrison; any running fruit
     * ability is stopped before the switch.
     */
    public static void choose(ServerPlayer player, int skill) {
        if (IcePrison.frozen(player)) {
            return;
        }
        if (skill != ID) {
            return;
        }
        FruitAbility.stop(player);
        var variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (variables == null) {
            return;
        }
        variables.PlayerSkill1 = ID;
        variables.UseDevilAbilities = false;
        variables.syncPlayerVariables(player);
        SelectedProcedure.execute(player.m_9236_(), player);
        // Rewriting and syncing both fields after SelectedProcedure makes sure they hold ID and
        // false whatever that procedure left in them.
        variables.PlayerSkill1 = ID;
        variables.UseDevilAbilities = false;
        variables.syncPlayerVariables(player);

        // Give the hammer if missing, then the Nidhogg fruit if the player does not hold it yet.
        boolean hammer = false;
        // Only the f_35974_ list is scanned, so a hammer held anywhere else does not count as
        // present.
        for (var stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(DemonicLegends.HAMMER.get())) {
                hammer = true;
            }
        }
        if (!hammer) {
            ItemStack given = new ItemStack(DemonicLegends.HAMMER.get());
            // If PlayerRagnir.grant cannot place the stack, it is passed to m_36176_ instead; the
            // same fallback is used for the fruit below.
            if (!PlayerRagnir.grant(player.m_150109_(), given)) {
                player.m_36176_(given, false);
            }
        }
        // Both roll flags are set to true whether or not a fruit is handed out below.
        player.getPersistentData().m_128379_("LokiFruitRollDone", true);
        player.getPersistentData().m_128379_("LokiFruitRollWon", true);
        if (!player.m_150109_().f_35974_.stream()
                .anyMatch(stack -> stack.m_150930_(DemonicLegends.NIDHOGG_FRUIT.get()))) {
            ItemStack fruit = new ItemStack(DemonicLegends.NIDHOGG_FRUIT.get());
            if (!PlayerRagnir.grant(player.m_150109_(), fruit)) {
                player.m_36176_(fruit, false);
            }
            player.m_5661_(Component.m_237113_("You received the Nidhogg Devil Fruit!"), false);
        }

        // Resetting the tag to 0 makes select start its search at the first move, stepping forward
        // past any whose bounty is not met.
        player.getPersistentData().m_128405_("LokiSelectedMove", 0);
        select(player, 0);
        form(player, ID);
        player.m_6915_();
    }

    /**
     * Re-validates the stored index against the player's bounty (delta 0 keeps it if met,
     * otherwise steps forward), writes the result to LokiSelectedMove and reports index, name and
     * scaled cost through TechniqueDecideProcedure. tick calls this every fifth tick, so the
     * reported cost follows changes in maximum energy.
     */
    public static void select(Entity player, int delta) {
        double bounty = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> v.PlayerBounty).orElse(0.0);
        int selected = nextIndex(selected(player), delta, bounty);
        player.getPersistentData().m_128405_("LokiSelectedMove", selected);
        Move move = MOVES[selected];
        TechniqueDecideProcedure.execute(player, false, false, cost(player, selected), selected, move.name);
    }

    /**
     * Selects the given move directly if Loki style is active and the move is unlocked.
     */
    public static void chooseMove(ServerPlayer player, int selected) {
        // The range check comes before unlocked so MOVES is never indexed out of bounds; a
        // rejected request leaves the current selection unchanged.
        if (!active(player)
                || selected < 0
                || selected >= MOVES.length
                || !unlocked(player, selected)) {
            return;
        }
        player.getPersistentData().m_128405_("LokiSelectedMove", selected);
        select(player, 0);
    }

    /** Current Loki form entity of the player, or null. */
    public static LegendEntity rig(ServerPlayer player) {
        return FORMS.get(player);
    }

    /**
     * Returns true only when a move actually starts. It rejects non-server players, an inactive
     * style, sea weakness, a failing m_6084_ check, ice prison and stun. Then, in order, it checks
     * bounty, the shared cooldown, the per-move cooldown, an idle form, energy, and whether
     * LokiVideoCombat.begin accepts the action.
     */
    public static boolean cast(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || !active(player) || SeaWeakness.blocked(player) || !player.m_6084_() || IcePrison.frozen(player) || player.m_21023_(MinePieceBridge.effect("stun"))) {
            return false;
        }
        int selected = selected(player);
        Move move = MOVES[selected];
        if (!unlocked(player, selected)) {
            player.m_5661_(Component.m_237113_("This move requires a bounty of " + move.bounty + "."), true);
            return false;
        }
        // The form is fetched before the cooldown checks because the thaw test below needs it as
        // the actor.
        LegendEntity actor = form(player, ID);
        if (!NativeCooldown.ready(player)) {
            return false;
        }
        // Action 41 may still be used to thaw ice while the move is on cooldown.
        boolean thawOnly = move.action == 41
            && player.m_9236_().m_46467_() < NativeCooldown.until(player, "LokiReady_" + selected)
            && RagnirIceTargets.canThaw(player, actor);
        // A move still on its per-move cooldown fails here unless it qualifies as thaw-only.
        if (player.m_9236_().m_46467_() < NativeCooldown.until(player, "LokiReady_" + selected) && !thawOnly) {
            return false;
        }
        // The flag is written on every attempt that reaches this point, so a true left by an
        // earlier thaw is reset once the move is off cooldown.
        actor.getPersistentData().m_128379_("IceThawOnly29", thawOnly
            && player.m_9236_().m_46467_() < NativeCooldown.until(player, "LokiReady_" + selected));
        if (actor.action() != 0 || FruitAbility.avatar(player) != null) {
            return false;
        }
        var variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        int energy = cost(player, selected);
        // The energy comparison is skipped when player.m_7500_() is true, but a missing capability
        // always fails.
        if (variables == null || !player.m_7500_() && variables.PlayerEnergy < energy) {
            return false;
        }
        actor.m_6710_(Aim.target(player, actor, 180.0, 14.0));
        // The hammer goes into the form's main hand right before the action; follow copies the
        // player's items only while no action runs, so it stays for the move.
        actor.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(DemonicLegends.HAMMER.get()));
        if (!LokiVideoCombat.begin(actor, move.action)) {
            return false;
        }
        // Energy is spent only after begin succeeds, and a thaw-only use leaves the running
        // cooldown as it was.
        FruitAbility.spend(player, energy);
        if (!thawOnly) {
            NativeCooldown.start(player, "LokiReady_" + selected, move.cooldown);
        }
        return true;
    }

    /** A ready melee swing activates Haki; returns true while the form is busy or frozen. */
    public static boolean melee(Entity entity) {
        if (!(entity instanceof ServerPlayer player)
                || !active(player) || SeaWeakness.blocked(player)
                || FruitAbility.avatar(player) != null) {
            return false;
        }
        LegendEntity loki = form(player, ID);
        // Haki is applied to both player and form only when the form is idle and the player is not
        // frozen.
        if (loki.action() != 0 || IcePrison.frozen(player)) {
            return true;
        }
        LokiHaki.activate(player);
        LokiHaki.activate(loki);
        return false;
    }

    private static LegendEntity form(ServerPlayer player, int skill) {
        return form(player, skill, true);
    }

    /**
     * Reuses the cached form unless it is missing, has the wrong profile, or is in a different
     * level than the player; ID maps to LOKI and any other skill to ROCKS. A new form gets the id
     * -2,000,000 minus the player's id, so it is negative and distinct per player id. It is linked
     * to its owner by setAvatarOwner and cached before use. follow runs on every call, and tick
     * passes mutateZoan false because it calls ZoanForms.update itself after ticking the form.
     */
    private static LegendEntity form(ServerPlayer player, int skill, boolean mutateZoan) {
        LegendEntity entity = FORMS.get(player);
        Profile expected = skill == ID ? Profile.LOKI : Profile.ROCKS;
        if (entity == null || entity.profile() != expected || entity.m_9236_() != player.m_9236_()) {
            entity = (LegendEntity) DemonicLegends.TYPES.get(expected).get().m_20615_(player.m_9236_());
            entity.m_20234_(-2_000_000 - player.m_19879_());
            entity.setAvatarOwner(player.m_19879_());
            entity.m_21557_(true);
            entity.m_20242_(true);
            entity.f_19794_ = true;
            // The Rocks form wears its own clothing.
            if (skill == 9) {
                entity.getPersistentData().m_128379_("RocksClothing", true);
            }
            entity.initializeEquipment();
            FORMS.put(player, entity);
        }
        follow(player, entity);
        if (mutateZoan) {
            ZoanForms.update(player, entity);
        }
        return entity;
    }

    public static boolean restore(ServerPlayer player) {
        var variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        // PlayerSkill1 1701 maps to ID, 618 to the Rocks skill 9, anything else to 0.
        int skill = variables != null && variables.PlayerSkill1 == ID ? ID
                : variables != null && variables.PlayerSkill1 == 618 ? 9 : 0;
        // No skill, a failed m_6084_ or m_5833_ check, or an active fruit avatar returns false
        // without touching speed or form.
        if (skill == 0 || !player.m_6084_() || player.m_5833_() || FruitAbility.avatar(player) != null) {
            return false;
        }
        LokiEquipment.speed(player, skill == ID);
        form(player, skill);
        return true;
    }

    /**
     * Ends the cached form's expansion action and current action and clears its target, but keeps
     * it in FORMS; does nothing when no form exists.
     */
    public static void suspend(ServerPlayer player) {
        LegendEntity loki = FORMS.get(player);
        if (loki != null) {
            loki.finishExpansionAction();
            MinePieceBridge.clearAction(loki);
            loki.m_6710_(null);
        }
    }

    private static void follow(ServerPlayer player, LegendEntity loki) {
        if (loki.dragon()) {
            loki.setDragonForm(false);
        }
        // Guarding on an idle form keeps the hammer that cast equips from being overwritten by the
        // player's held item mid-move.
        if (loki.action() == 0) {
            // Copy the player's held items only while no action is running.
            if (!ItemStack.m_41728_(loki.m_21205_(), player.m_21205_())) {
                loki.m_8061_(EquipmentSlot.MAINHAND, player.m_21205_().m_41777_());
            }
            if (!ItemStack.m_41728_(loki.m_21206_(), player.m_21206_())) {
                loki.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_().m_41777_());
            }
        }
        loki.f_20911_ = player.f_20911_;
        loki.f_20913_ = player.f_20913_;
        loki.f_20920_ = player.f_20920_;
        loki.f_20921_ = player.f_20921_;
        loki.m_146884_(player.m_20182_());
        loki.m_146922_(player.m_146908_());
        loki.f_20883_ = player.f_20883_;
        loki.f_20884_ = player.f_20884_;
        loki.m_5616_(player.f_20885_);
        loki.f_20886_ = player.f_20886_;
        loki.m_146926_(player.m_146909_());
        // Health is set to the same fraction of the form's maximum as the player has of theirs:
        // form maximum 200 and player at 10 of 20 gives 100. The divisor is at least 1, so a zero
        // player maximum cannot divide by zero.
        loki.m_21153_(loki.m_21233_() * player.m_21223_() / Math.max(1.0f, player.m_21233_()));
    }

    private static void outfit(ServerPlayer player) {
        // Removes worn "voidcentury" Rocks armor from the chest and legs slots.
        for (var slot : new EquipmentSlot[]{EquipmentSlot.CHEST, EquipmentSlot.LEGS}) {
            ItemStack stack = player.m_6844_(slot);
            var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Items with no registry key are left in place; only namespace voidcentury with a path
            // starting rocks_ is cleared.
            if (id != null && id.m_135827_().equals("voidcentury")
                    && id.m_135815_().startsWith("rocks_")) {
                player.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on server players is handled, after all other listeners because of
        // the lowest priority.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        var variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        int skill = variables != null && variables.PlayerSkill1 == ID ? ID
                : variables != null && variables.PlayerSkill1 == 618 ? 9 : 0;
        if (skill == 0 || !player.m_6084_() || player.m_5833_()) {
            LokiEquipment.speed(player, false);
            // FruitForms.clear runs only when a cached form was actually removed and no fruit
            // avatar is present.
            if (FORMS.remove(player) != null && FruitAbility.avatar(player) == null) {
                FruitForms.clear(player);
            }
            LokiHaki.restore(player);
            return;
        }
        // With a fruit avatar active the Loki speed is switched off and the form is left alone.
        if (FruitAbility.avatar(player) != null) {
            LokiEquipment.speed(player, false);
            return;
        }
        LokiEquipment.speed(player, skill == ID);
        if (skill == 9) {
            outfit(player);
        }
        LegendEntity actor = form(player, skill, false);
        if (skill == ID) {
            // Re-running select every fifth tick keeps locks and reported cost current without
            // doing it every tick.
            if (active(player) && player.f_19797_ % 5 == 0) {
                select(player, 0);
            }
            LokiHaki.activate(player);
            actor.m_8119_();
            // form already ran follow before actor.m_8119_(); running it again afterwards leaves
            // the form at the player's pose at the end of the tick.
            follow(player, actor);
        }
        ZoanForms.update(player, actor);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the cached form, Haki and speed bonus so nothing carries over to the next login.
        if (event.getEntity() instanceof ServerPlayer player) {
            FORMS.remove(player);
            LokiHaki.restore(player);
            LokiEquipment.speed(player, false);
        }
    }

    /**
     * bounty is what SkillBounty checks to unlock the move, energy the base that cost scales,
     * cooldown is passed to NativeCooldown.start, and action is the id handed to
     * LokiVideoCombat.begin.
     */
    public record Move(String name, long bounty, int energy, int cooldown, int action) {
    }
}
