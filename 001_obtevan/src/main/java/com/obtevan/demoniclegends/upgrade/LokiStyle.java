/*
 * Runs the Loki fighting style for server players. It checks each move against the player's
 * bounty, charges energy and per-move cooldowns, and drives a hidden LegendEntity form that copies
 * the player's pose and carries out each move. The chosen move is kept in the player's persistent
 * data under LokiSelectedMove, and select sends it to the MinePiece technique display. A weak map
 * caches one form per player: form builds or rebuilds it and follow resyncs it. The end-of-tick
 * handler keeps the form alive and drops it when the style is lost, the player dies, becomes a
 * spectator or logs out.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LokiVideoCombat;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.races1960.NativeRaceMoves;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19527.LokiWater19527;
import com.obtevan.demoniclegends.update19528.ThorAbility19528;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.SelectedProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiStyle {
  /**
   * One selectable move: the bounty that unlocks it, its base energy cost, the cooldown handed to
   * NativeCooldown.start, and the action code handed to LokiVideoCombat.begin.
   */
  public record Move(String name, long bounty, int energy, int cooldown, int action) {}
  /**
   * Style id kept in PlayerSkill1; tick and restore test the same value as the literal 1701.
   */
  public static final int ID = 1701;
  /**
   * Copied from LokiVideoCombat.MOVES when the class loads, then replaced by ThorAbility19528's
   * result in the static block below, so every reader sees the final list. Indices into this array
   * are the stored move indices and appear in the cooldown keys.
   */
  public static Move[] MOVES = Arrays.stream(LokiVideoCombat.MOVES)
      .map(move -> new Move(move.name(), move.bounty(), move.energy(), move.cooldown(), move.action())).toArray(Move[]::new);
  /**
   * Weak keys let an entry go once nothing else references the player; tick and logout also remove
   * entries themselves.
   */
  private static final Map<ServerPlayer, LegendEntity> FORMS = new WeakHashMap<>();
  static {
    MOVES = ThorAbility19528.moves(MOVES);
  }

  /**
   * An entity without the capability is never active.
   */
  public static boolean active(Entity entity) {
    return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(data -> data.PlayerSkill1 == ID && (!data.UseDevilAbilities || FruitAbility.kind(entity) == 0)).orElse(false);
  }
  /**
   * The client reads PlayerSelectNumber and the server reads LokiSelectedMove; either value is
   * wrapped into range, so with 10 moves a stored -1 gives 9 and 12 gives 2.
   */
  public static int selected(Entity entity) {
    int value = entity.m_9236_().f_46443_ ? entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(data -> (int) data.PlayerSelectNumber).orElse(0) : entity.getPersistentData().m_128451_("LokiSelectedMove");
    return Math.floorMod(value, MOVES.length);
  }

  /**
   * Moves by step, then keeps walking in the sign of step (forward when step is 0) until a move's
   * bounty is met. With 5 moves, start 4 and step 1, the first candidate is 0; if 0 and 1 are
   * locked, the result is 2. After MOVES.length steps the walk is back on the first candidate,
   * which is returned when no move is met.
   */
  public static int nextIndex(int start, int step, double bounty) {
    int index = Math.floorMod(start + step, MOVES.length);
    int direction = step < 0 ? -1 : 1;
    for (int count = 0; count < MOVES.length && !SkillBounty.meets(bounty, MOVES[index].bounty); count++) index = Math.floorMod(index + direction, MOVES.length);
    return index;
  }

  /**
   * Wraps index the same way as selected, so any int is accepted.
   */
  public static boolean unlocked(Entity entity, int index) {
    return SkillBounty.unlocked(entity, MOVES[Math.floorMod(index, MOVES.length)].bounty);
  }
  /**
   * Cost rises with maximum energy but stays between the base cost and 1.5 times it. With base
   * 100, maximum 5000 and index 2: 5000 × 0.035 = 175, capped at 150. Without the capability the
   * base is returned. index is not wrapped here.
   */
  public static int cost(Entity entity, int index) {
    MinepieceModVariables.PlayerVariables data = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    int base = MOVES[index].energy;
    return data == null ? base : (int) Math.max(base, Math.min(base * 1.5, Math.max(0, data.PlayerEnergyMAX) * (0.025 + index * 0.005)));
  }
  /**
   * index is compared with the style id, not a move index; any other value, or a frozen player,
   * changes nothing.
   */
  public static void choose(ServerPlayer player, int index) {
    if (IcePrison.frozen(player) || index != ID) return;
    FruitAbility.stop(player);
    MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    if (data == null) return;
    // Written before and again after SelectedProcedure, which may overwrite these fields.
    data.PlayerSkill1 = ID; data.UseDevilAbilities = false; data.syncPlayerVariables(player);
    SelectedProcedure.execute(player.m_9236_(), player);
    data.PlayerSkill1 = ID; data.UseDevilAbilities = false; data.syncPlayerVariables(player);
    // The hammer, then the Nidhogg fruit, are given when the inventory holds none.
    if (player.m_150109_().f_35974_.stream().noneMatch(stack -> stack.m_150930_(DemonicLegends.HAMMER.get())))
    {
      ItemStack hammer = new ItemStack((ItemLike) DemonicLegends.HAMMER.get());
      if (!PlayerRagnir.grant(player.m_150109_(), hammer)) player.m_36176_(hammer, false);
    }
    // Both roll flags are set whether or not a fruit is handed out below.
    player.getPersistentData().m_128379_("LokiFruitRollDone", true); player.getPersistentData().m_128379_("LokiFruitRollWon", true);
    if (player.m_150109_().f_35974_.stream().noneMatch(LokiStyle::isNidhoggFruit)) {
      ItemStack fruit = new ItemStack((ItemLike) DemonicLegends.NIDHOGG_FRUIT.get());
      // A fruit the inventory cannot take is dropped at the player.
      if (!PlayerRagnir.grant(player.m_150109_(), fruit)) player.m_36176_(fruit, false);
      player.m_5661_(Component.m_237113_("You received the Nidhogg Devil Fruit!"), false);
    }
    // Choosing the style restarts at move 0 and builds the Loki form right away.
    player.getPersistentData().m_128405_("LokiSelectedMove", 0); select(player, 0); form(player, 8); player.m_6915_();
  }

  /**
   * Step 0 keeps the current move if its bounty is met and otherwise moves forward to the next
   * move that is met. Players without the capability count as having bounty 0. The result is
   * stored, and its name and current cost go to TechniqueDecideProcedure.
   */
  public static void select(Entity entity, int step) {
    double bounty = entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(data -> data.PlayerBounty).orElse(0.0);
    int index = nextIndex(selected(entity), step, bounty);
    entity.getPersistentData().m_128405_("LokiSelectedMove", index);
    Move move = MOVES[index];
    TechniqueDecideProcedure.execute(entity, false, false, cost(entity, index), index, move.name);
  }

  /**
   * Native race moves are cleared even when the request is then refused.
   */
  public static void chooseMove(ServerPlayer player, int index) {
    NativeRaceMoves.clear(player);
    if (!active(player) || index < 0 || index >= MOVES.length || !unlocked(player, index)) return;
    player.getPersistentData().m_128405_("LokiSelectedMove", index);
    // Step 0 re-runs the bounty walk from the stored index and publishes the technique.
    select(player, 0);
  }
  /**
   * Null before the first form call, or after tick or logout removed the entry.
   */
  public static LegendEntity rig(ServerPlayer player) { return FORMS.get(player); }

  public static boolean cast(Entity caster) {
    if (!(caster instanceof ServerPlayer player) || !active(player) || SeaWeakness.blocked(player) || !player.m_6084_() || IcePrison.frozen(player) || player.m_21023_(MinePieceBridge.effect("stun"))) return false;
    int index = selected(player);
    Move move = MOVES[index];
    if (!unlocked(player, index)) {
      player.m_5661_(Component.m_237113_("This move requires a bounty of " + move.bounty + "."), true);
      return false;
    }
    // The form is built or resynced before any cooldown check, so it exists even when the cast is
    // refused.
    LegendEntity entity = form(player, 8);
    if (!NativeCooldown.ready(player)) return false;
    // Action 41 may be used during its own cooldown only to thaw, when RagnirIceTargets.canThaw
    // allows it. Such a use sets IceThawOnly29 on the form and does not restart the cooldown.
    boolean thawOnly = move.action == 41 && RagnirIceTargets.canThaw(player, entity) && player.m_9236_().m_46467_() < NativeCooldown.until(player, "LokiReady_" + index);
    if (player.m_9236_().m_46467_() < NativeCooldown.until(player, "LokiReady_" + index) && !thawOnly) return false;
    entity.getPersistentData().m_128379_("IceThawOnly29", thawOnly && player.m_9236_().m_46467_() < NativeCooldown.until(player, "LokiReady_" + index));
    // This check comes after the thaw flag has already been written on the form.
    if (entity.action() != 0 || FruitAbility.avatar(player) != null) return false;

    MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    int energy = cost(player, index);
    // A missing capability always fails; the energy check is skipped while m_7500_ is true.
    if (data == null || !player.m_7500_() && data.PlayerEnergy < energy) return false;
    entity.m_6710_(Aim.target(player, entity, 180.0, 14.0));
    entity.m_8061_(EquipmentSlot.MAINHAND, new ItemStack((ItemLike) DemonicLegends.HAMMER.get()));
    // Energy is spent and the cooldown started only once begin accepts the action, so a refused
    // start costs nothing, though the target and hammer set above stay on the form.
    if (!LokiVideoCombat.begin(entity, move.action)) return false;
    FruitAbility.spend(player, energy);
    if (!thawOnly) NativeCooldown.start(player, "LokiReady_" + index, move.cooldown);
    return true;
  }

  /**
   * Returns true only when the form is mid-action or the player is frozen. Otherwise it turns on
   * LokiHaki for player and form and returns false.
   */
  public static boolean melee(Entity caster) {
    if (!(caster instanceof ServerPlayer player) || !active(player) || SeaWeakness.blocked(player) || FruitAbility.avatar(player) != null) return false;
    LegendEntity entity = form(player, 8);
    if (entity.action() != 0 || IcePrison.frozen(player)) return true;
    LokiHaki.activate(player);
    LokiHaki.activate(entity);
    return false;
  }

  private static LegendEntity form(ServerPlayer player, int skill) { return form(player, skill, true); }

  // skill 8 is the Loki form, 9 the Rocks form.
  private static LegendEntity form(ServerPlayer player, int skill, boolean syncGuardian) {
    LegendEntity entity = FORMS.get(player);
    Profile profile = skill == 8 ? Profile.LOKI : Profile.ROCKS;
    if (entity == null || entity.profile() != profile || entity.m_9236_() != player.m_9236_()) {
      entity = (LegendEntity) ((EntityType<?>) DemonicLegends.TYPES.get(profile).get()).m_20615_(player.m_9236_());
      // Each form's id is derived from its player's, e.g. player 57 gives -2,000,057.
      entity.m_20234_(-2_000_000 - player.m_19879_());
      entity.setAvatarOwner(player.m_19879_());
      entity.m_21557_(true);
      entity.m_20242_(true);
      entity.f_19794_ = true;
      if (skill == 9) entity.getPersistentData().m_128379_("RocksClothing", true);
      entity.initializeEquipment();
      FORMS.put(player, entity);
    }
    follow(player, entity);
    // tick passes false and runs ZoanForms.update itself at its end.
    if (syncGuardian) ZoanForms.update(player, entity);
    return entity;
  }

  /**
   * Returns false without building anything for other styles, death, spectators or a live fruit
   * avatar. Speed is only turned on for the Loki form.
   */
  public static boolean restore(ServerPlayer player) {
    MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    int skill = data != null && data.PlayerSkill1 == 1701.0 ? 8 : data != null && data.PlayerSkill1 == 998618.0 ? 9 : 0;
    if (skill == 0 || !player.m_6084_() || player.m_5833_() || FruitAbility.avatar(player) != null) return false;
    LokiEquipment.speed(player, skill == 8);
    form(player, skill);
    return true;
  }

  public static void suspend(ServerPlayer player) {
    // Players without a cached form are skipped.
    LegendEntity legend = FORMS.get(player);
    if (legend == null) return;
    legend.finishExpansionAction();
    MinePieceBridge.clearAction(legend);
    legend.m_6710_(null);
  }

  /**
   * Held items are copied so the form never shares a stack with the player.
   */
  private static void follow(ServerPlayer player, LegendEntity entity) {
    if (entity.dragon()) entity.setDragonForm(LokiWater19527.escaping(player));
    if (entity.action() == 0) {
      // While idle, mirror the player's held items.
      if (!ItemStack.m_41728_(entity.m_21205_(), player.m_21205_())) entity.m_8061_(EquipmentSlot.MAINHAND, player.m_21205_().m_41777_());
      if (!ItemStack.m_41728_(entity.m_21206_(), player.m_21206_())) entity.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_().m_41777_());
    }
    entity.f_20911_ = player.f_20911_;
    entity.f_20913_ = player.f_20913_;
    entity.f_20920_ = player.f_20920_;
    entity.f_20921_ = player.f_20921_;
    entity.m_146884_(player.m_20182_());
    entity.m_146922_(player.m_146908_());
    entity.f_20883_ = player.f_20883_;
    entity.f_20884_ = player.f_20884_;
    entity.m_5616_(player.f_20885_);
    entity.f_20886_ = player.f_20886_;
    entity.m_146926_(player.m_146909_());
    // Health keeps the same fraction: a player at 10 of 20 with a form maximum of 400 sets the
    // form to 200. The max(1, …) guards against a zero maximum.
    entity.m_21153_(entity.m_21233_() * player.m_21223_() / Math.max(1, player.m_21233_()));
  }

  /**
   * Runs each tick, only for the Rocks form.
   */
  private static void outfit(ServerPlayer player) {
    for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS}) {
      ItemStack stack = player.m_6844_(slot);
      ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
      if (id != null && id.m_135827_().equals("voidcentury") && id.m_135815_().startsWith("rocks_")) player.m_8061_(slot, ItemStack.f_41583_);
    }
  }

  /**
   * Handles the end phase of each server player's tick, at lowest priority. When a form is removed
   * and no fruit avatar is active, fruit forms are cleared. A live fruit avatar turns speed off
   * but keeps the cached form.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void tick(TickEvent.PlayerTickEvent event) {
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
    MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    int skill = data != null && data.PlayerSkill1 == 1701.0 ? 8 : data != null && data.PlayerSkill1 == 998618.0 ? 9 : 0;
    if (skill == 0 || !player.m_6084_() || player.m_5833_()) {
      LokiEquipment.speed(player, false);
      if (FORMS.remove(player) != null && FruitAbility.avatar(player) == null) FruitForms.clear(player);
      LokiHaki.restore(player);
      return;
    }
    if (FruitAbility.avatar(player) != null) {
      LokiEquipment.speed(player, false);
      return;
    }
    LokiEquipment.speed(player, skill == 8);
    if (skill == 9) outfit(player);
    LegendEntity entity = form(player, skill, false);
    if (skill == 8) {
      // Every fifth tick the selection is rechecked against the bounty and republished.
      if (active(player) && player.f_19797_ % 5 == 0) select(player, 0);
      LokiHaki.activate(player);
      // Tick the form, then resync it with the player.
      entity.m_8119_();
      follow(player, entity);
    }
    // The Rocks form is not ticked here; both forms are synced with ZoanForms once per tick.
    ZoanForms.update(player, entity);
  }

  /**
   * Drops the form and undoes haki and speed for the leaving player.
   */
  @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) { FORMS.remove(player); LokiHaki.restore(player); LokiEquipment.speed(player, false); }
  }

  private static boolean isNidhoggFruit(ItemStack stack) {
    return stack.m_150930_(DemonicLegends.NIDHOGG_FRUIT.get());
  }
}
