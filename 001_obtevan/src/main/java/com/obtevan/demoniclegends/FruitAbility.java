/*
 * Maps a player's devil fruit to a numeric kind and a fixed move table, and keeps the selected
 * move in persistent data under one key. The select bar, the transform key and the cast key all
 * route through here. Each input first offers itself to the special fruit handlers and then falls
 * back to the shared morph, bounty, cooldown and energy checks. Every read of the selection first
 * runs the Imu layout migrations, so saved selections from older bar orders are remapped before
 * they are used. Morph state is stopped on logout, dimension change and death.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.covenants.GrantCovenant;
import com.obtevan.demoniclegends.cthulhu19518.CthulhuController19518;
import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.demoniclegends.davy19519.DavyBridge19519;
import com.obtevan.demoniclegends.elders.MarsController;
import com.obtevan.demoniclegends.kid.KidController;
import com.obtevan.demoniclegends.kid.KidMove;
import com.obtevan.demoniclegends.kid.KidRegistry;
import com.obtevan.demoniclegends.release.FruitRuntime1952;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.thorns.ThornRegistry;
import com.obtevan.demoniclegends.update19546.CthulhuInput19546;
import com.obtevan.demoniclegends.update19812.OmenFruit71;
import com.obtevan.demoniclegends.update19838.Akuma98;
import com.obtevan.demoniclegends.update19838.Fruit98;
import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update19848.Forest108;
import com.obtevan.demoniclegends.update19867.Nika127;
import com.obtevan.demoniclegends.upgrade.CursorTargets;
import com.obtevan.demoniclegends.upgrade.DomiCooldown;
import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.ImuFruitCovenant;
import com.obtevan.demoniclegends.upgrade.ImuPlayerCombat;
import com.obtevan.demoniclegends.upgrade.NemesisSequence;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.PossessionActivation;
import com.obtevan.demoniclegends.upgrade.PossessionAim;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.SkillBounty;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Dispatches the skills of each supported devil fruit to Minepiece's select-bar system. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FruitAbility {
  /**
   * Persistent key of the selected bar index; other keys derive from it by replacement, e.g.
   * readyKey gives "LegendsFruitReady1_12" for Imu action 12, and the migrations touch the
   * "LegendsFruitReady1_" + n keys, which are the same Imu ready keys.
   */
  private static final String SELECT = "LegendsFruitSelect";
  /**
   * Array order is the select-bar order, while action is the code that cast switches on and that
   * readyKey uses. Bounty thresholds rise along the bar except Grant Covenant, which needs none.
   */
  private static final Move[] IMU = {new Move("Draw Legendary Weapon", 0, 40, 10_000_000L, 5), new Move("Grant Guardian Halos", 40, 60, 50_000_000L, 9), new Move("Stigma", 90, 180, 500_000_000L, 1), new Move("Omen", 120, 160, 750_000_000L, 2), new Move("Omen Culverin", 140, 240, 1_000_000_000L, 12), new Move("Morning Star", 160, 180, 1_500_000_000L, 3), new Move("Nova Eclipse", 180, 220, 2_000_000_000L, 0), new Move("Domi Reversi", 200, 3600, 2_500_000_000L, 10), new Move("Nemesis", 260, 400, 2_750_000_000L, 8), new Move("Possession", 260, 3600, 3_000_000_000L, 11), new Move("Grant Covenant", 0, 20, 0L, 13)};
  /**
   * The three-argument constructor gives bounty 0 and action -1; in cast, only the Nidhogg move at
   * index 1 receives a cooldown.
   */
  private static final Move[] NIDHOGG = {new Move("Thrudheim (hold)", 360, 160), new Move("Nidhogg Bite", 300, 45), new Move("Ragna-Five Arrows (hold)", 420, 200)};
  private static final Move[] THORNS = {new Move("Summon Gun Snakes", 100, 1800), new Move("Needle Barrage", 90, 220), new Move("Crimson Lotus", 140, 300), new Move("Thorn Prison", 100, 240), new Move("Briar Wall", 85, 200), new Move("Thorn Whip", 80, 120), new Move("Briar Burst", 120, 260)};
  private static final Move[] NIGHTMARES = {new Move("Summon Rain God Zaza", 200, 3600), new Move("Nightmare Gate", 120, 400), new Move("Omen Armor", 150, 1200)};
  /**
   * The action is the enum ordinal, so bar index and KidMove position match, and
   * KidMove.at(selected) in select lines up with JIKI[selected].
   */
  private static final Move[] JIKI = java.util.Arrays.stream(KidMove.values()).map(move -> new Move(move.title, move.cost, move.cooldown, move.bounty, move.ordinal())).toArray(Move[]::new);
  private static final Move[] MARS = java.util.Arrays.stream(MarsController.MOVES).map(move -> new Move(move.title(), move.energy(), move.cooldown())).toArray(Move[]::new);
  private static final Move[] FENGXI = {new Move("Fengxi Blade Tusks", 200, 240), new Move("Fengxi Ram", 180, 200), new Move("Fengxi Conqueror Roar", 260, 600)};
  private static final Move[] WORM = {new Move("Sandworm Tunnel Ambush", 160, 240), new Move("Sandworm Vacuum", 200, 280), new Move("Sandworm Devour", 140, 200)};
  /**
   * Field initializers run in order, so this table is built when the class initializes, before the
   * static block at the end runs.
   */
  private static final Move[] CTHULHU19518 = newEraCthulhuMoves19518();
  private static final Move[] SPIDER19838 = {new Move("Spider Gatling", 110, 110, 0L, 0), new Move("Spider Leg Slam", 90, 100, 0L, 1)};
  /**
   * Left non-final and assigned in the static block at the end. Of its two assignments there, the
   * later one stands, so the active forest form offers two moves.
   */
  private static Move[] FOREST19848;
  private static final Move[] FORESTBASE19848;
  private static final Move[] GENIE19841 = {new Move("Gum-Gum No Majin: Armament Slam", 120, 100, 0L, 0), new Move("Return to Gear Five", 0, 20, 0L, 1)};

  /**
   * Checks run in order, so forest, genie and spider states override whatever fruit the capability
   * records. The stored fruit item is compared against each registered fruit in turn, giving 1 for
   * Imu, 2 for Nidhogg, 3 for thorn, 4 for nightmare and 8 for kid. ZoanForms supplies any other
   * code, and an entity without the capability gets 0.
   */
  public static int kind(Entity entity) {
    if (Forest108.fruit(entity)) return 15;
    if (Genie101.active(entity)) return 14;
    if (Fruit98.isSpider(entity)) return 12;
    return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> v.PlayerDevilFruit.m_150930_(DemonicLegends.IMU_FRUIT.get()) ? 1 : v.PlayerDevilFruit.m_150930_(DemonicLegends.NIDHOGG_FRUIT.get()) ? 2 : v.PlayerDevilFruit.m_150930_(ThornRegistry.THORN_FRUIT.get()) ? 3 : v.PlayerDevilFruit.m_150930_(ThornRegistry.NIGHTMARE_FRUIT.get()) ? 4 : v.PlayerDevilFruit.m_150930_(KidRegistry.FRUIT.get()) ? 8 : ZoanForms.fruitKind(v.PlayerDevilFruit)).orElse(0);
  }

  /**
   * Needs a fruit and either devil abilities switched on or PlayerSkill1 equal to 0 or 6.
   */
  public static boolean fruitMode(Entity entity) {
    return kind(entity) > 0 && entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
        .map(v -> v.UseDevilAbilities || v.PlayerSkill1 == 0 || v.PlayerSkill1 == 6).orElse(false);
  }

  public static Entity avatar(ServerPlayer player) { return PlayerMorphs.avatar(player); }
  /**
   * A morph avatar alone is not enough; the human Imu state does not count as active.
   */
  public static boolean active(ServerPlayer player) { return avatar(player) != null && !PlayerMorphs.humanImu(player); }

  /**
   * Forest and genie are checked by state rather than by kind, so the forest table switches with
   * Forest108.active. Unmatched kinds, including 0, fall back to NIDHOGG, so the result is never
   * empty and the modulo arithmetic in callers never divides by zero.
   */
  private static Move[] moves(Entity entity) {
    if (Forest108.fruit(entity)) return Forest108.active(entity) ? FOREST19848 : FORESTBASE19848;
    if (Genie101.active(entity)) return GENIE19841;
    if (kind(entity) == 12) return SPIDER19838;
    if (kind(entity) == 13) return CTHULHU19518;
    return switch (kind(entity)) {
    case 1 -> IMU;
    case 2 -> NIDHOGG;
    case 3 -> THORNS;
    case 4 -> NIGHTMARES;
    case 5 -> MARS;
    case 6 -> FENGXI;
    case 7 -> WORM;
    case 8 -> JIKI;
    default -> NIDHOGG;
    };
  }

  public static int moveCount(Entity entity) { return moves(entity).length; }

  /**
   * Runs once per entity, only on the server and for Imu. It reads 13 old ready times, removes
   * them all, then keeps slots 0–4 in place, drops 5 and 12 and shifts 6–11 down by one. A slot
   * stored as 0 is not rewritten.
   */
  private static void migrateImuSkills(Entity entity) {
    if (entity.m_9236_().f_46443_ || kind(entity) != 1) return;
    CompoundTag data = entity.getPersistentData();
    if (data.m_128471_("ImuSkillLayout20")) return;
    long[] old = new long[13];
    for (int i = 0; i < old.length; i++) {
      old[i] = data.m_128454_(SELECT.replace("Select", "Ready1") + "_" + i);
      data.m_128473_(SELECT.replace("Select", "Ready1") + "_" + i);
    }
    for (int i = 0; i < 5; i++) if (old[i] > 0) data.m_128356_(SELECT.replace("Select", "Ready1") + "_" + i, old[i]);
    for (int i = 6; i <= 11; i++) if (old[i] > 0) data.m_128356_(SELECT.replace("Select", "Ready1") + "_" + (i - 1), old[i]);
    int selected = data.m_128451_(SELECT);
    // Old selection 8 becomes 7; 5 or anything from 12 up resets to 0; 0–4 stay.
    data.m_128405_(SELECT, selected >= 6 && selected <= 11 ? selected - 1 : selected == 5 || selected >= 12 ? 0 : selected);
    data.m_128379_("ImuSkillLayout20", true);
  }

  /**
   * Calls migrateImuSkills first so that the layout 20 result is what gets remapped.
   */
  private static void migrateBountyLayout(Entity entity) {
    if (entity.m_9236_().f_46443_ || kind(entity) != 1 || entity.getPersistentData().m_128471_("ImuSkillLayout23")) return;
    migrateImuSkills(entity);
    CompoundTag data = entity.getPersistentData();
    int selected = data.m_128451_(SELECT), map[] = {5, 6, 9, 7, 4, 1, 2, 12, 3, 0, 10, 8, 11};
    // The new index is the position whose map entry equals the old selection, e.g. old 0 becomes 9
    // and old 5 becomes 0. A value not in the map stays unchanged. Imu ready keys use the action
    // rather than the bar position, so only the selection moves.
    for (int i = 0; i < map.length; i++) if (map[i] == selected) { data.m_128405_(SELECT, i); break; }
    data.m_128379_("ImuSkillLayout23", true);
  }

  /** Remaps the selected Imu skill to the newer layout and clears one obsolete ready key. */
  private static void migrateNemesisLayout(Entity entity) {
    // Chains the earlier migrations so the flags are applied in order 20, 23, 31, each guarded by
    // its own flag.
    migrateBountyLayout(entity);
    if (entity.m_9236_().f_46443_ || kind(entity) != 1) return;
    CompoundTag data = entity.getPersistentData();
    if (data.m_128471_("ImuSkillLayout31")) return;
    int selected = data.m_128451_(SELECT);
    // Old 3 moves to 10 and 4–10 shift down by one, e.g. 7 becomes 6; the removed key is action 7,
    // which no current Imu move uses.
    data.m_128405_(SELECT, selected == 3 ? 10 : selected > 3 && selected <= 10 ? selected - 1 : selected);
    data.m_128473_(SELECT.replace("Select", "Ready1") + "_7");
    data.m_128379_("ImuSkillLayout31", true);
  }

  public static int selected(Entity entity) {
    // The migrations run on every read, so any caller gets an up-to-date layout before the index
    // is used.
    CthulhuInput19546.layout(entity); migrateNemesisLayout(entity); Akuma98.migrate(entity);
    // On the client the value comes from the synced capability; on the server it comes from
    // persistent data.
    int raw = entity.m_9236_().f_46443_ ? entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v -> (int) v.PlayerSelectNumber).orElse(0) : entity.getPersistentData().m_128451_(SELECT);
    // Wraps stale or negative values into range, e.g. raw 12 with 11 Imu moves gives 1 and raw -1
    // gives 10.
    return Math.floorMod(raw, moves(entity).length);
  }

  /**
   * For Imu this turns the bar position into the action code, e.g. index 9 gives action 11
   * (Possession); other fruits use the index itself.
   */
  public static int selectedAction(Entity entity) {
    int selected = selected(entity);
    return kind(entity) == 1 ? IMU[selected].action : selected;
  }

  /**
   * The index is wrapped, so any int is accepted; only the Imu and kid tables carry nonzero
   * bounties.
   */
  public static long bountyRequired(Entity entity, int index) {
    return moves(entity)[Math.floorMod(index, moves(entity).length)].bounty;
  }

  public static boolean unlocked(Entity entity, int index) {
    return SkillBounty.unlocked(entity, bountyRequired(entity, index));
  }

  public static int energyCost(Entity entity, int index) {
    return moves(entity)[Math.floorMod(index, moves(entity).length)].energy;
  }

  /**
   * Unlike bountyRequired, the index is not wrapped here, so for Imu it must already be within
   * 0–10 or the array lookup throws.
   */
  public static String readyKey(Entity entity, int index) {
    return SELECT.replace("Select", "Ready") + kind(entity) + "_" + (kind(entity) == 1 ? IMU[index].action : index);
  }

  /**
   * Uses the unwrapped index as well; callers pass the result of selected().
   */
  public static void cooldown(ServerPlayer player, int index) {
    NativeCooldown.start(player, readyKey(player, index), moves(player)[index].cooldown);
  }

  /**
   * Moves the selection by delta, skipping moves the player cannot use, and reports the chosen
   * move to Minepiece. A delta of 0 only refreshes the current choice.
   */
  public static void select(Entity entity, int delta) {
    CthulhuInput19546.layout(entity);
    if (kind(entity) == 0) return;
    if (kind(entity) == 8) {
      // The kid branch works only on the server and refuses to change the selection while a kid
      // move is being cast.
      if (!(entity.m_9236_().f_46443_) && entity instanceof LivingEntity kid) {
        if (KidController.state(kid) != null && KidController.state(kid).cast != null) return;
        // The loop steps in the direction of delta past unavailable moves, trying at most
        // JIKI.length positions; if none is available it stops on the last one tried.
        int selected = Math.floorMod(selected(entity) + delta, JIKI.length); int direction = delta < 0 ? -1 : 1;
        for (int i = 0; i < JIKI.length && !KidController.available(kid, KidMove.at(selected)); i++)
          selected = Math.floorMod(selected + direction, JIKI.length);
        entity.getPersistentData().m_128405_(SELECT, selected); Move move = JIKI[selected];
        // The adjusted cost is copied into both capability cost fields and synced, so the client
        // shows what the press will actually charge.
        double cost = KidController.cost(entity, move.energy);
        TechniqueDecideProcedure.execute(entity, false, false, cost, selected, move.name);
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> {
          v.PlayerSelectCost = cost; v.PlayerSelectCostOrgin = cost; v.syncPlayerVariables(entity);
        });
      }
      return;
    }
    // A dragon avatar in the middle of an action keeps its current selection.
    if (entity instanceof ServerPlayer player && avatar(player) instanceof LegendEntity dragon && dragon.action() != 0) return;
    int length = moves(entity).length, next = Math.floorMod(selected(entity) + delta, length), direction = delta < 0 ? -1 : 1;
    // Skips moves locked by bounty. For example, Imu at index 10 with no bounty and delta +1 tries
    // 0, finds every bounty move locked and wraps back to 10 (Grant Covenant, bounty 0).
    for (int i = 0; i < length && !unlocked(entity, next); i++) next = Math.floorMod(next + direction, length);
    entity.getPersistentData().m_128405_(SELECT, next); Move move = moves(entity)[next];
    // If the loop ends on a locked move, that index is still saved, but the bar shows the
    // no-techniques label.
    TechniqueDecideProcedure.execute(entity, false, false, move.energy, next, unlocked(entity, next) ? move.name : "No fruit techniques unlocked");
  }

  /** Toggles the player's fruit form, or hands the input to the handler of the current fruit. */
  public static boolean transform(Entity entity) {
    if (Nika127.manualBlocked(entity)) return true;
    if (Forest108.transform(entity)) return true;
    if (CthulhuController19518.fruit(entity)) return CthulhuController19518.toggle(entity);
    // Runs after the forest and Cthulhu handlers, so those paths skip the creative preparation.
    FruitRuntime1952.prepareCreative(entity);
    if (kind(entity) == 8 && entity instanceof ServerPlayer player) return KidController.toggle(player);
    if (entity instanceof ServerPlayer player && Possession.actor(player) != null) return Possession.npcInput(player, 2);
    if (IcePrison.frozen(entity)) return false;
    // Sea weakness blocks the key only when no morph is active or the player is in human Imu form.
    if (entity instanceof ServerPlayer player && (avatar(player) == null || PlayerMorphs.humanImu(player)) && SeaWeakness.blocked(entity)) return false;
    if (kind(entity) == 3) { if (entity instanceof ServerPlayer player) FruitRuntime1952.notice(player, Component.m_237113_("This fruit has abilities and does not change your form."), true); return false; }
    if (entity instanceof ServerPlayer player && !PlayerMorphs.humanImu(player) && avatar(player) instanceof ImuEntity imuForm && !imuForm.transformed()) return HornedWarrior.toggle(player, imuForm);
    return PlayerMorphs.transform(entity);
  }

  public static void stop(ServerPlayer player) { PlayerMorphs.stop(player); }

  /**
   * Current health over maximum health, with the divisor raised to at least 1 so a zero maximum
   * cannot divide by zero.
   */
  public static float damageRatio(LivingEntity entity) { return entity.m_21223_() / Math.max(1.0F, entity.m_21233_()); }

  /**
   * Applies the damage to the entity itself and returns its hurt result.
   */
  public static boolean redirectDamage(LivingEntity entity, DamageSource source, float amount) {
    return entity.m_6469_(source, amount);
  }

  public static void follow(LivingEntity entity) { PlayerMorphs.follow(entity); }

  /**
   * Creative players always pass and pay nothing. Otherwise the call fails when the capability is
   * missing or energy is short. For example, 250 energy and a cost of 200 leaves 50, while 150
   * energy and the same cost returns false.
   */
  public static boolean spend(ServerPlayer player, double amount) {
    MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    if (v == null || !player.m_7500_() && v.PlayerEnergy < amount) return false;
    if (!player.m_7500_()) { v.PlayerEnergy = Math.max(0, v.PlayerEnergy - amount); v.syncPlayerVariables(player); }
    return true;
  }

  /**
   * Picks a target in two stages: the closest entity hit by a 256-block look ray, then, failing
   * that, the closest entity ahead of the player within 160 blocks. It can return null.
   */
  private static LivingEntity target(ServerPlayer player, Entity beast) {
    Vec3 eye = player.m_146892_(), forward = player.m_20154_(), end = eye.m_82549_(forward.m_82490_(256.0)); LivingEntity best = null; double score = Double.MAX_VALUE;
    // The candidate box spans the ray and is widened by 16. Allies, the avatar itself and
    // spectators are excluded, and creative players count only when Imu has Possession (action 11)
    // selected.
    for (LivingEntity candidate : player.m_284548_().m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(16.0), e -> e != player && e != beast && e.m_6084_() && !player.m_7307_(e) && (!(e instanceof Player other) || !other.m_5833_() && (!other.m_7500_() || kind(player) == 1 && selectedAction(player) == 11)))) {
      // Each candidate's box is grown by 2 before the ray test, and the score is the squared
      // distance from the eye to the hit point.
      double hit = candidate.m_20191_().m_82400_(2.0).m_82371_(eye, end).map(eye::m_82557_).orElse(Double.MAX_VALUE); if (hit < score) { score = hit; best = candidate; }
    }
    // The fallback keeps entities whose direction has a dot product above 0.65 with the look
    // vector, a cone of roughly 49 degrees, and picks the one with the least squared distance to
    // the player.
    if (best == null) best = player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(160.0), e -> e != player && e != beast && e.m_6084_() && !player.m_7307_(e) && e.m_20182_().m_82546_(eye).m_82541_().m_82526_(forward) > .65 && (!(e instanceof Player other) || !other.m_5833_() && (!other.m_7500_() || kind(player) == 1 && selectedAction(player) == 11))).stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    return best;
  }

  /**
   * Returns true when the cast input was used. The special fruit handlers get the first chance,
   * then a server player with a fruit who is alive and not spectating runs the generic checks
   * before the move starts. Energy is spent and the cooldown set only after the move reports that
   * it started.
   */
  public static boolean cast(Entity entity) {
    if (Nika127.manualBlocked(entity)) return true;
    if (Forest108.cast(entity)) return true;
    if (Genie101.active(entity)) return Genie101.castInput(entity);
    if (CthulhuController19518.fruit(entity)) return DavyBridge19519.cast(entity);
    FruitRuntime1952.prepareCreative(entity);
    if (entity instanceof ServerPlayer player && Possession.session(player) != null) return Possession.npcInput(player, 4);
    if (entity instanceof ServerPlayer player && kind(player) != 0 && player.m_6084_() && !player.m_5833_()) {
      if (IcePrison.frozen(player) || SeaWeakness.blocked(player)) return false;
      // Grant Covenant skips the shared cooldown gate so the covenant screen can always open.
      if (kind(player) != 1 || selectedAction(player) != 13) { NativeCooldown.migrate(player); if (!NativeCooldown.ready(player)) return false; }
      if (kind(player) == 8) return KidController.press(player);
      if (kind(player) == 1 && selectedAction(player) == 13) return GrantCovenant.open(player);
      // Sets up the human Imu state when Imu has no morph, before Possession gets its chance to
      // cast.
      if (avatar(player) == null && kind(player) == 1) PlayerMorphs.prepareHumanImu(player);
      if (PossessionActivation.selected(player)) return PossessionActivation.cast(player);
      // Thorn and nightmare moves work without a morph. They check the ready time, stun, energy
      // and the technique lock, then let OmenFruit71 perform the move.
      if (kind(player) == 3 || kind(player) == 4) {
        int selected = selected(player); Move move = moves(player)[selected]; long now = player.m_9236_().m_46467_();
        if (now < NativeCooldown.until(player, readyKey(player, selected))) { if (kind(player) == 1 && selected == 10) DomiCooldown.show(player, NativeCooldown.until(player, readyKey(player, selected)) - now); return false; }
        if (player.m_21023_(MinePieceBridge.effect("stun"))) return false;
        MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (v == null || v.noChangeTechnique || !player.m_7500_() && v.PlayerEnergy < move.energy || !OmenFruit71.cast(player, kind(player), selected)) return false;
        spend(player, move.energy); cooldown(player, selected); return true;
      }
      // Transforming first may change which moves are available. Calling select with the
      // difference between the old and new index restores the saved choice, and if the transform
      // fails the cast fails.
      if (avatar(player) == null) { int selected = selected(player); if (!PlayerMorphs.transform(player)) return false; select(player, selected - selected(player)); }
      if (avatar(player) instanceof Mob beast) {
      int selected = selected(player); Move move = moves(player)[selected]; long now = player.m_9236_().m_46467_();
      if (!unlocked(player, selected)) { FruitRuntime1952.notice(player, Component.m_237113_("This move requires a bounty of " + move.bounty + "."), true); return false; }
      // Remaining ticks are rounded up to whole seconds, e.g. 41 ticks gives (41 + 19) / 20 = 3.
      if (now < NativeCooldown.until(player, readyKey(player, selected))) { long remaining = NativeCooldown.until(player, readyKey(player, selected)) - now; if (kind(player) == 1 && move.action == 10) DomiCooldown.show(player, remaining); else FruitRuntime1952.notice(player, Component.m_237113_(move.name + " is ready in " + ((remaining + 19) / 20) + " seconds."), true); return false; }
      if (player.m_21023_(MinePieceBridge.effect("stun"))) { FruitRuntime1952.notice(player, Component.m_237113_("You cannot use a skill while stunned."), true); return false; }
      MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null); if (v == null) return false;
      if (!player.m_7500_() && v.PlayerEnergy < move.energy) { FruitRuntime1952.notice(player, Component.m_237113_(move.name + " requires " + move.energy + " energy."), true); return false; }
      // The technique lock stops every avatar except Imu here.
      if (!(beast instanceof ImuEntity) && v.noChangeTechnique) return false;
      boolean started;
      if (beast instanceof ImuEntity imu) {
        // A busy Imu refuses a second move, so actions cannot overlap.
        if (imu.action() != 0 || MinePieceCombat.skillActive(imu) || OmenCulverin.charging(imu)) { FruitRuntime1952.notice(player, Component.m_237113_("Finish your current move before using " + move.name + "."), true); return false; }
        // Possession and Domi Reversi use their own aiming; Domi only accepts mobs that DemonRules
        // marks as eligible. Every other move uses the ray-then-cone target above, and the choice
        // is set as the avatar's target even when it is null.
        LivingEntity target = move.action == 11 ? PossessionAim.target(player, beast) : move.action == 10 ? CursorTargets.aim(player, beast, candidate -> candidate instanceof Mob mob && DemonRules.eligible(player, mob), false).target() : target(player, beast);
        beast.m_6710_(target);
        if (move.action == 10 && target == null) { FruitRuntime1952.notice(player, Component.m_237113_("Aim at an unconverted marine or pirate within 128 blocks."), true); return false; }
        // Actions 11 and 13 are not listed and fall to false; they are handled by the earlier
        // Possession and Grant Covenant branches.
        started = switch (move.action) {
        case 0 -> imu.startNovaEclipse();
        case 1 -> ImuPlayerCombat.stigma(player, imu, target);
        case 2 -> imu.startOmen();
        case 3 -> imu.startMorningStar();
        case 5 -> {
          int weapon = TemporaryWorldWeapons.nextIndex(player, imu);
          TemporaryWorldWeapons.begin(player, weapon);
          imu.summonWeapon(weapon);
          yield true;
        }
        case 9 -> GuardianHalo.grantAimed(player, imu);
        case 8 -> NemesisSequence.start(imu);
        case 10 -> imu.startDomiReversi(player, target);
        case 12 -> OmenCulverin.start(imu);
        default -> false;
      };
      } else if (beast instanceof LegendEntity dragon) started = PlayerDragonCombat.start(player, dragon, selected);
      else if (kind(player) >= 5) started = ZoanForms.cast(player, beast, selected); else return false;
      // The failure message depends on the Imu action, and every other move gets the generic one.
      if (!started) { FruitRuntime1952.notice(player, Component.m_237113_(kind(player) == 1 && move.action == 10 ? "Domi Reversi needs an unconverted marine or pirate in the aimed area." : kind(player) == 1 && move.action == 11 ? "Aim at a supported character to possess them. Occupied or frozen bodies cannot be possessed." : kind(player) == 1 && move.action == 8 ? "Aim at a living enemy and wait for Nemesis to be ready." : "The move is not ready or its target is out of reach."), true); return false; }
      // Nidhogg's hold moves at indices 0 and 2 spend energy here but start no cooldown here.
      spend(player, move.energy); if (kind(player) != 2 || selected == 1) cooldown(player, selected);
      // Domi Reversi also shows its full cooldown in the dedicated display.
      if (kind(player) == 1 && move.action == 10) DomiCooldown.show(player, move.cooldown);
      return true;
      }
    } return false;
  }

  /**
   * Passes a successful perfect guard on to the Imu avatar.
   */
  public static void perfectGuard(Entity entity) { if (entity instanceof ServerPlayer player && avatar(player) instanceof ImuEntity imu && MinePieceCombat.perfectGuard(player)) imu.confirmPlayerPerfectGuard(); }

  /**
   * The creative tick runs before the morph tick on every player tick.
   */
  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) { FruitRuntime1952.creativeTick(event); PlayerMorphs.tick(event); }

  /**
   * Lowest priority makes this run after the other handlers of the event, and nothing happens
   * unless kind already reports a fruit.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST) public static void eaten(LivingEntityUseItemEvent.Finish event) {
    if (event.getEntity() instanceof ServerPlayer player && kind(player) > 0) {
      // A newly eaten Imu fruit has all three layout flags set so the migrations never remap its
      // fresh selection, which starts at 0; the covenant is granted at the same time.
      if (event.getItem().m_150930_(DemonicLegends.IMU_FRUIT.get())) { CompoundTag data = player.getPersistentData(); data.m_128379_("ImuSkillLayout20", true); data.m_128379_("ImuSkillLayout23", true); data.m_128379_("ImuSkillLayout31", true); data.m_128405_(SELECT, 0); ImuFruitCovenant.grant(player); }
      // Selecting with a delta of 0 pushes the current move to the bar, and devil abilities are
      // switched on and synced.
      select(player, 0); player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(v -> { v.UseDevilAbilities = true; v.syncPlayerVariables(player); });
    }
  }

  /**
   * Each of these three events ends the morph through stop.
   */
  @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) stop(player); }
  @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) stop(player); }
  /**
   * Highest priority stops the morph before other death handlers run.
   */
  @SubscribeEvent(priority = EventPriority.HIGHEST) public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player) stop(player); }
  /**
   * The short constructor gives bounty 0 and action -1, so such moves are never bounty-locked.
   */
  private record Move(String name, int energy, int cooldown, long bounty, int action) { Move(String n, int e, int c) { this(n, e, c, 0, -1); } }

  /**
   * Builds the five Cthulhu moves with no bounty; their action values are what the move table
   * stores for them.
   */
  public static Move[] newEraCthulhuMoves19518() { return new Move[] { new Move("Abyssal Tentacle Onslaught", 450, 700, 0, 195191), new Move("The Drowned Armada", 400, 700, 0, 195193), new Move("Colossal Kraken's Embrace", 450, 800, 0, 195194), new Move("Abyssal Devastation Beam", 420, 800, 0, 195195), new Move("Tentacle Gatling", 350, 200, 0, 195196) }; }
  /**
   * Gives the Davy bridge the same ray-then-cone targeting that the cast path uses.
   */
  public static LivingEntity davyTarget19519(ServerPlayer player, Entity beast) { return target(player, beast); }
  private record Incoming(DamageSource source, long tick) {}
  static { FOREST19848 = new Move[] { new Move("Seismic Palm", 100, 40, 0, 0), new Move("Root Siphon", 80, 40, 0, 1), new Move("Return to Base", 0, 40, 0, 2) }; FORESTBASE19848 = new Move[] { new Move("Forest Colossus", 200, 40, 0, 0), new Move("Root Spear", 100, 40, 0, 1), new Move("Giant Root", 200, 40, 0, 2), new Move("Forest Assault", 180, 40, 0, 3), new Move("Root Surroundings", 220, 40, 0, 4) }; FOREST19848 = new Move[] { new Move("Root Siphon", 80, 100, 0, 0), new Move("Return to Base", 0, 20, 0, 1) }; }
}
