/*
 * Runs a move-based combat style for players whose PlayerSkill1 equals ID, and keeps one hidden
 * LegendEntity companion per player in FORMS to perform the moves. choose sets up the style,
 * grants items and resets the selection. select and chooseMove store an index under the
 * LokiSelectedMove persistent key and send its name and cost to TechniqueDecideProcedure. cast
 * checks player state, unlocks, energy and per-move cooldowns before it starts an action on the
 * companion. The END-phase server tick rebuilds or follows the companion, refreshes the selection
 * every fifth tick and clears state once the skill no longer applies; logout drops the map entry.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatUpgrade;
import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SelectedProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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
     * Skill id compared with PlayerSkill1; a match is what makes active, restore and the tick
     * handler treat a player as using the Loki form (kind 8).
     */
    public static final int ID = 1701;
    /**
     * Ordered move table of six entries; the position is the selection index, the suffix of the
     * LokiReady_ cooldown key and the step multiplier in cost.
     */
    public static final Move[] MOVES = {
        new Move("Ragnir Hammer Combo", 0L, 70, 140, 43), new Move("Ragnir Ground Slam", 100_000_000L, 140, 140, 3),
        new Move("Ragnir Lightning Hammer Barrage", 500_000_000L, 240, 140, 40),
        new Move("Ragnir Double Slam", 1_000_000_000L, 280, 140, 4), new Move("Ragnir Ice Prison", 2_000_000_000L, 360, 140, 41), new Move("Thor Bullet", 3_000_000_000L, 520, 140, 6)
    };
    /**
     * Weak keys let an entry go once its ServerPlayer is no longer referenced; tick and logout
     * also remove entries explicitly.
     */
    private static final Map<ServerPlayer, LegendEntity> FORMS = new WeakHashMap<>();

    public static boolean active(Entity player) {
        // A player without the capability counts as inactive; with devil abilities on,
        // FruitAbility.kind must report 0.
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(data -> data.PlayerSkill1 == ID && (!data.UseDevilAbilities || FruitAbility.kind(player) == 0)).orElse(false);
    }

    public static int selected(Entity player) {
        // One-element array so the lambda can write the result; it stays 0 when the capability is
        // absent.
        int[] raw = {0};
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(data -> raw[0] = (int) data.PlayerSelectNumber);
        // The client side (f_46443_ true) reads the synced PlayerSelectNumber, the server reads
        // the persistent int; floorMod keeps the result in 0..5, so -1 becomes 5 and 7 becomes 1.
        return Math.floorMod(player.m_9236_().f_46443_ ? raw[0] : player.getPersistentData().m_128451_("LokiSelectedMove"), MOVES.length);
    }

    /**
     * Applies delta with wraparound, then keeps stepping the same way (forward when delta is 0)
     * until SkillBounty.meets accepts a move. Example: from a rejected 3 with delta 0 it tests 4,
     * 5, then 0. After six failed tests it has stepped a full circle and returns floorMod(current
     * + delta).
     */
    public static int nextIndex(int current, int delta, double contextualBounty) {
        int index = Math.floorMod(current + delta, MOVES.length);
        int step = delta < 0 ? -1 : 1;
        for (int tested = 0; tested < MOVES.length && !SkillBounty.meets(contextualBounty, MOVES[index].bounty); tested++) index = Math.floorMod(index + step, MOVES.length);
        return index;
    }

    /**
     * Wraps the index like selected, so any int is accepted.
     */
    public static boolean unlocked(Entity player, int index) { return SkillBounty.unlocked(player, MOVES[Math.floorMod(index, MOVES.length)].bounty); }

    /**
     * Base energy, raised toward a share of maximum energy that starts at 2.5% and grows 0.5% per
     * index, capped at 1.5 times base. Example: index 2, base 240, max 20000 gives 700, capped to
     * 360; max 1000 gives 35, so base 240 holds. Without the capability the base is returned;
     * index is not wrapped here.
     */
    public static int cost(Entity player, int index) {
        MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        int base = MOVES[index].energy;
        return data == null ? base : (int) Math.max(base, Math.min(base * 1.5, Math.max(0.0, data.PlayerEnergyMAX) * (0.025 + index * 0.005)));
    }

    public static void choose(ServerPlayer player, int id) {
        if (IcePrison.frozen(player)) return;
        if (id != ID) return;
        FruitAbility.stop(player);
        MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (data == null) return;
        // Skill and flag are written and synced both before and after SelectedProcedure, so any
        // change that procedure makes to them is reset.
        data.PlayerSkill1 = ID; data.UseDevilAbilities = false; data.syncPlayerVariables(player);
        SelectedProcedure.execute(player.m_9236_(), player);
        data.PlayerSkill1 = ID; data.UseDevilAbilities = false; data.syncPlayerVariables(player);
        // Only the f_35974_ list is scanned; a new hammer goes to m_36176_ when PlayerRagnir.grant
        // returns false.
        boolean hasHammer = false; for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(DemonicLegends.HAMMER.get())) hasHammer = true;
        if (!hasHammer) { ItemStack hammer = new ItemStack(DemonicLegends.HAMMER.get()); if (!PlayerRagnir.grant(player.m_150109_(), hammer)) player.m_36176_(hammer, false); }
        // Both roll flags are set before the fruit is handed out below.
        player.getPersistentData().m_128379_("LokiFruitRollDone",true); player.getPersistentData().m_128379_("LokiFruitRollWon",true);
        if (!player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(DemonicLegends.NIDHOGG_FRUIT.get()))) { ItemStack fruit = new ItemStack(DemonicLegends.NIDHOGG_FRUIT.get()); if (!PlayerRagnir.grant(player.m_150109_(), fruit)) player.m_36176_(fruit, false); player.m_5661_(Component.m_237113_("You received the Nidhogg Devil Fruit!"), false); }
        // Resets the selection to the first move, re-validates it through select and builds the
        // Loki companion (kind 8).
        player.getPersistentData().m_128405_("LokiSelectedMove", 0); select(player, 0); form(player, 8); player.m_6915_();
    }

    public static void select(Entity player, int delta) {
        // Bounty is 0 when the capability is missing.
        double contextualBounty = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(data -> data.PlayerBounty).orElse(0.0);
        // Delta 0 only re-validates the stored move against the current bounty.
        int chosen = nextIndex(selected(player), delta, contextualBounty);
        player.getPersistentData().m_128405_("LokiSelectedMove", chosen);
        Move move = MOVES[chosen];
        TechniqueDecideProcedure.execute(player, false, false, cost(player, chosen), chosen, move.name);
    }

    public static void chooseMove(ServerPlayer player, int index) {
        // Bounds and SkillBounty.unlocked are checked before anything is written; select can still
        // step off the index if SkillBounty.meets rejects it.
        if (!active(player) || index < 0 || index >= MOVES.length || !unlocked(player, index)) return;
        player.getPersistentData().m_128405_("LokiSelectedMove", index); select(player, 0);
    }

    /**
     * Returns the cached companion without creating one, or null.
     */
    public static LegendEntity rig(ServerPlayer player) { return FORMS.get(player); }

    /**
     * Checks run in order: player state, held weapon, unlock, companion cooldown, move cooldown,
     * idle companion, energy. Energy and cooldowns are charged only after the action really
     * starts, so a failed start costs nothing.
     */
    public static boolean cast(Entity caster) {
        if (!(caster instanceof ServerPlayer player) || !active(player) || SeaWeakness.blocked(player) || !player.m_6084_() || IcePrison.frozen(player)
            || player.m_21023_(MinePieceBridge.effect("stun"))) return false;
        if (!LokiEquipment.held(player)) { player.m_5661_(Component.m_237113_("Hold Ragnir in your main hand to use Loki techniques."), true); return false; }
        int index = selected(player); Move move = MOVES[index]; if (!unlocked(player, index)) { player.m_5661_(Component.m_237113_("This move requires a bounty of " + move.bounty + "."), true); return false; }
        LegendEntity form = form(player, 8); if (!LokiCooldown.ready(form)) return false;
        // Ice Prison may still thaw its targets while the move is on cooldown
        boolean iceThawServiceAvailable = move.action == 41 && RagnirIceTargets.canThaw(player, form)
            && player.m_9236_().m_46467_() < player.getPersistentData().m_128454_("LokiReady_" + index);
        if (player.m_9236_().m_46467_() < player.getPersistentData().m_128454_("LokiReady_" + index) && !iceThawServiceAvailable) return false;
        // Records on the companion whether this cast got past the move cooldown only through the
        // action-41 thaw bypass; it is written on every cast that reaches here, so it returns to
        // false otherwise.
        form.getPersistentData().m_128379_("IceThawOnly29",
            iceThawServiceAvailable && player.m_9236_().m_46467_() < player.getPersistentData().m_128454_("LokiReady_" + index));
        if (form.action() != 0 || FruitAbility.avatar(player) != null) return false;
        MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        int cost = cost(player, index);
        // Players for whom m_7500_ is true skip the energy check, but spend is still called with
        // the cost.
        if (data == null || (!player.m_7500_() && data.PlayerEnergy < cost)) return false;
        form.m_6710_(Aim.target(player, form, 180.0, 14.0));
        // Actions 3 and 4 both start the hammer slam (true for 4), 6 starts the beam, and every
        // other code goes to CombatUpgrade.begin.
        boolean started = switch (move.action) { case 3 -> form.startHammerSlam(false); case 4 -> form.startHammerSlam(true); case 6 -> form.startRagnirBeam(); default -> CombatUpgrade.begin(form, move.action); };
        if (!started) return false;
        LokiCooldown.used(form); FruitAbility.spend(player, cost);
        // A bypassed thaw cast leaves the stored ready time alone, so the running cooldown is not
        // extended.
        if (!iceThawServiceAvailable)
            player.getPersistentData().m_128356_("LokiReady_" + index, player.m_9236_().m_46467_() + move.cooldown);
        return true;
    }

    /**
     * Returns false and activates LokiHaki on player and companion when the companion is idle and
     * the player is not frozen; returns true while it is mid-action or the player is frozen.
     */
    public static boolean melee(Entity attacker) {
        if (!(attacker instanceof ServerPlayer player) || !active(player) || SeaWeakness.blocked(player) || FruitAbility.avatar(player) != null) return false;
        LegendEntity form = form(player, 8);
        if (form.action() == 0 && !IcePrison.frozen(player)) { LokiHaki.activate(player); LokiHaki.activate(form); return false; }
        return true;
    }

    private static LegendEntity form(ServerPlayer player, int kind) {
        return form(player, kind, true);
    }

    // kind 8 is the Loki form, kind 9 the Rocks form
    private static LegendEntity form(ServerPlayer player, int kind, boolean updateZoan) {
        LegendEntity form = FORMS.get(player); Profile profile = kind == 8 ? Profile.LOKI : Profile.ROCKS;
        // A new companion is built when none is cached, its profile differs from the requested
        // kind, or it is in another level than the player.
        if (form == null || form.profile() != profile || form.m_9236_() != player.m_9236_()) {
            form = (LegendEntity) DemonicLegends.TYPES.get(profile).get().m_20615_(player.m_9236_());
            // The id is -2,000,000 minus the player's id, so companions of players with different
            // ids get different negative ids.
            form.m_20234_(-2_000_000 - player.m_19879_()); form.setAvatarOwner(player.m_19879_()); form.m_21557_(true); form.m_20242_(true); form.f_19794_ = true;
            if (kind == 9) form.getPersistentData().m_128379_("RocksClothing", true);
            form.initializeEquipment(); FORMS.put(player, form);
        }
        // Every call copies position, rotation, held items and health from the player again.
        follow(player, form);
        if (updateZoan) ZoanForms.update(player, form);
        return form;
    }

    public static boolean restore(ServerPlayer player) {
        MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        // Skill id 618 selects kind 9 and ID selects kind 8; anything else, or a missing
        // capability, gives 0.
        int kind = data != null && data.PlayerSkill1 == ID ? 8 : data != null && data.PlayerSkill1 == 618 ? 9 : 0;
        if (kind == 0 || !player.m_6084_() || player.m_5833_() || FruitAbility.avatar(player) != null) return false;
        LokiEquipment.speed(player, kind == 8); form(player, kind); return true;
    }

    public static void suspend(ServerPlayer player) {
        // Ends the current action and clears the target but keeps the companion cached.
        LegendEntity form = FORMS.get(player); if (form != null) { form.finishExpansionAction(); MinePieceBridge.clearAction(form); form.m_6710_(null); }
    }

    private static void follow(ServerPlayer player, LegendEntity form) {
        // A companion in dragon form is switched back before syncing.
        if (form.dragon()) {
            form.setDragonForm(false);
        }
        // Held items are copied only while the companion is idle and only when they differ, so a
        // running move keeps its item.
        if (form.action()==0) { if (!ItemStack.m_41728_(form.m_21205_(),player.m_21205_())) form.m_8061_(EquipmentSlot.MAINHAND,player.m_21205_().m_41777_()); if (!ItemStack.m_41728_(form.m_21206_(),player.m_21206_())) form.m_8061_(EquipmentSlot.OFFHAND,player.m_21206_().m_41777_()); }
        form.f_20911_=player.f_20911_; form.f_20913_=player.f_20913_; form.f_20920_=player.f_20920_; form.f_20921_=player.f_20921_; form.m_146884_(player.m_20182_()); form.m_146922_(player.m_146908_()); form.f_20883_=player.f_20883_; form.f_20884_=player.f_20884_; form.m_5616_(player.f_20885_); form.f_20886_=player.f_20886_; form.m_146926_(player.m_146909_());
        // Health takes the player's fraction: player 10 of 20 and companion max 200 gives 100;
        // Math.max(1.0F, …) keeps a maximum below 1 from dividing by zero.
        form.m_21153_((float)(form.m_21233_()*player.m_21223_()/Math.max(1.0F,player.m_21233_())));
    }

    private static void outfit(ServerPlayer player) {
        // Replaces chest or leg items from the voidcentury namespace whose path starts with rocks_
        // with the empty stack.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.CHEST,EquipmentSlot.LEGS}) { ItemStack current = player.m_6844_(slot); ResourceLocation key = ForgeRegistries.ITEMS.getKey(current.m_41720_()); if (key!=null && key.m_135827_().equals("voidcentury") && key.m_135815_().startsWith("rocks_")) player.m_8061_(slot,ItemStack.f_41583_); }
    }

    /**
     * LOWEST priority places this after other listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        int kind = data != null && data.PlayerSkill1 == ID ? 8 : data != null && data.PlayerSkill1 == 618 ? 9 : 0;
        // FruitForms.clear runs only when a companion was actually removed and no fruit avatar
        // exists.
        if (kind == 0 || !player.m_6084_() || player.m_5833_()) { LokiEquipment.speed(player, false); if (FORMS.remove(player) != null && FruitAbility.avatar(player) == null) FruitForms.clear(player); LokiHaki.restore(player); return; }
        if (FruitAbility.avatar(player) != null) { LokiEquipment.speed(player, false); return; }
        LokiEquipment.speed(player, kind == 8);
        if (kind == 9) outfit(player);
        // updateZoan is false here because ZoanForms.update runs once at the end for both kinds.
        LegendEntity form = form(player, kind, false);
        if (kind == 8) {
            // A companion mid-action is stopped as soon as the player stops holding the weapon.
            if (form.action() != 0 && !LokiEquipment.held(player)) { form.finishExpansionAction(); MinePieceBridge.clearAction(form); }
            // Re-validates the selection every fifth tick so it follows bounty changes.
            if (active(player) && player.f_19797_ % 5 == 0) select(player, 0);
            LokiHaki.activate(player);
            // The companion is ticked by hand through m_8119_, then follow moves it back onto the
            // player.
            form.m_8119_(); follow(player, form);
        }
        ZoanForms.update(player, form);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) { FORMS.remove(player); LokiHaki.restore(player); LokiEquipment.speed(player, false); } }

    /**
     * bounty gates the move, energy is the base for cost, cooldown is added to the level time for
     * LokiReady_, and action picks the start branch in cast.
     */
    public record Move(String name,long bounty,int energy,int cooldown,int action){}
}
