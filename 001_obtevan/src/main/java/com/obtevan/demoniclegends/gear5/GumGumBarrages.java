/*
 * Routes Gear Fifth input for Gomu Gomu players: cycling the chosen technique, casting it, and
 * running the Kraken Gatling barrage each server tick. cycle picks a neighbouring slot and hands
 * it to select, which records name and cost; cast sends the selection to other move handlers or
 * starts the Kraken Gatling itself. The player's persistent data carries the state shared with the
 * tick handler: active barrage, start tick, per-technique cooldown, Z key flag and a Gear Fifth
 * flag. A true result from an entry point means the input was taken, even when nothing starts.
 */
package com.obtevan.demoniclegends.gear5;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.combat19538.Gear5Scene19538;
import com.obtevan.demoniclegends.combat19541.Gear5Moves19541;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear419530.GumUsePolicy19530;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update19848.GenieTimed108;
import com.obtevan.demoniclegends.update19867.Nika127;
import com.obtevan.demoniclegends.upgrade.CursorTargets;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.LogicStartProcedure;
import net.mcreator.minepiece.procedures.OverlayBattleModeProcedure;
import net.mcreator.minepiece.procedures.PlayAnimationProcedure;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.mcreator.minepiece.procedures.TechniqueDecideProcedure;
import net.mcreator.minepiece.procedures.UpdateSelectTechniqueProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Gear Fifth technique selection and the Kraken Gatling barrage. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GumGumBarrages {
  public static final int KRAKEN_SELECT = 23, BAJRANG_SELECT = 28;
  private static final int[] SLOTS = Gear5Moves19541.slots();
  private GumGumBarrages() {}

  public static boolean fruit(Entity entity) {
    // Only players qualify, and a missing capability counts as false.
    return entity instanceof Player player && player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(value -> value.PlayerDevilFruit.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get())).orElse(false);
  }

  /** Whether devil fruit abilities are currently in use. */
  private static boolean fruitMode(Entity entity) {
    return entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
        .map(value -> GumUsePolicy19530.active(true, value.UseDevilAbilities, value.PlayerSkill1)).orElse(false);
  }

  /**
   * Returns false for players outside a qualifying Gear Fifth state, under a possession session or
   * in form kind 10, leaving the input to other handlers.
   */
  public static boolean cycle(Entity entity) {
    if (Nika127.manualBlocked(entity)) return true;
    if (Genie101.active(entity)) return Genie101.cycle(entity);
    if (!(entity instanceof Player player) || !fruit(entity) || !fruitMode(entity) ||
        !StandaloneGears.five(player)) return false;
    if (entity instanceof ServerPlayer session && Possession.session(session) != null) return false;
    FruitForms.State state = FruitForms.state(entity);
    if (state != null && state.kind() == 10) return false;
    MinepieceModVariables.PlayerVariables data =
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    // Sneaking steps the number down by one and otherwise up by one, unless noChangeTechnique
    // holds it in place.
    return data != null && select(entity, data.PlayerDevilFruit,
        data.PlayerSelectNumber + (data.noChangeTechnique ? 0 : entity.m_6144_() ? -1 : 1));
  }

  /**
   * Downward, it scans from the end for the first entry not above select; upward, it scans from
   * the start for the first entry not below it. With no match it wraps, so stepping down past
   * every entry lands on the last one.
   */
  public static int slot(int select, boolean down) {
    if (down) {
      for (int index = SLOTS.length - 1; index >= 0; index--) if (SLOTS[index] <= select) return SLOTS[index];
      return SLOTS[SLOTS.length - 1];
    }
    for (int candidate : SLOTS) if (candidate >= select) return candidate;
    return SLOTS[0];
  }

  public static boolean select(Entity entity, ItemStack stack, double selected) {
    if (Nika127.manualBlocked(entity)) return true;
    if (GenieTimed108.select(entity, stack, selected)) return true;
    if (Genie101.active(entity)) return Genie101.select(entity, (int) selected);
    if (!(entity instanceof LivingEntity living) ||
        !stack.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_GOMU_GOMU.get()) || !StandaloneGears.five(living)) return false;
    // The double is truncated first, and the sneak state sets the snap direction so that a
    // downward step is not snapped back up to the slot it left.
    int select = slot((int) selected, entity.m_6144_()), cost = switch (select) {
      case 21 -> 150; case 22 -> 250; case KRAKEN_SELECT -> 750; case 24 -> 600; case 26 -> 500; case 29 -> 900; case 30 -> 1000; default -> 0;
    }; String name = switch (select) {
      case 21 -> "Gum-Gum Jet Pistol"; case 22 -> "Gum-Gum Jet Rocket"; case KRAKEN_SELECT -> "Kraken Gatling";
      case 24 -> "Gum-Gum Gigant Gatling"; case 26 -> "Kaminari"; case 29 -> "Dawn Cymbal"; case 30 -> "Bajrang Gun"; default -> "Strong Attack";
    };
    TechniqueDecideProcedure.execute(entity, false, select == 1, cost, select, name);
    // Kraken Gatling and Dawn Cymbal also write their cost into both cost fields and sync them,
    // which is what the periodic check in tick compares against.
    if (select == KRAKEN_SELECT || select == 29) entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
        .ifPresent(value -> { value.PlayerSelectCost = cost; value.PlayerSelectCostOrgin = cost; value.syncPlayerVariables(entity); });
    return true;
  }

  /**
   * Checks run in order: Jet Rocket in form 2 casts even outside Gear Fifth, 27 is redirected to
   * 29 without casting, scene-backed moves go to Gear5Player19538, 28 is redirected if it has no
   * scene, and only 23 and 29 are left here.
   */
  public static boolean cast(Entity entity) {
    if (Nika127.manualBlocked(entity)) return true;
    if (GenieTimed108.cast(entity)) return true;
    if (Genie101.active(entity)) return Genie101.castInput(entity);
    if (!(entity instanceof ServerPlayer player) || !fruit(player) || !fruitMode(player)) return false;
    if (Gear5Player19538.running(player)) return true;
    MinepieceModVariables.PlayerVariables data =
        player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    if (data == null) return false;
    int select = (int) data.PlayerSelectNumber;
    if (select == 22 && StandaloneGears.form(player) == 2) return Gear5Player19538.cast(player, 22);
    if (select == 27 && StandaloneGears.five(player)) { select(player, data.PlayerDevilFruit, 29); return true; }
    if (StandaloneGears.five(player) && Gear5Scene19538.length(select) > 0) return Gear5Player19538.cast(player, select);
    if (select == BAJRANG_SELECT && StandaloneGears.five(player)) { select(player, data.PlayerDevilFruit, 29); return true; }
    if (select != KRAKEN_SELECT && select != 29) return false;
    if (!StandaloneGears.five(player)) return false;
    if (select == 29) { ExpansionCombat.cymbal(player, ExpansionCombat.target(player, 8.0D)); return true; }
    long ready = player.m_9236_().m_46467_(); CompoundTag memory = player.getPersistentData();
    int cost = 750;
    // Each failed precondition still returns true so the input is consumed: battle mode or start
    // logic refusing, stun or sea power, a cooldown not yet over, or a start already recorded in
    // this same game tick.
    if (!OverlayBattleModeProcedure.execute(player) || !LogicStartProcedure.execute(player) ||
        player.m_21023_(MinepieceModMobEffects.STUN.get()) || player.m_21023_(MinepieceModMobEffects.SEA_POWER.get()) ||
        ready < memory.m_128454_("GumBarrageReady157_" + select) ||
        memory.m_128441_("GumBarrageStarted157") && memory.m_128454_("GumBarrageStarted157") == ready) return true;
    // Non-finite energy counts as too little; the same player check guards the deduction, so an
    // exempt player neither needs energy nor spends it.
    if (!player.m_7500_() && (!Double.isFinite(data.PlayerEnergy) || data.PlayerEnergy < cost)) {
      player.m_5661_(Component.m_237113_("Kraken Gatling requires " + cost + " energy."), true); return true;
    }
    if (!player.m_7500_()) { data.PlayerEnergy -= cost; data.syncPlayerVariables(player); }
    // Keep the Z key state across the technique start.
    boolean fire = memory.m_128471_("PRESS_Z");
    // The cooldown runs 300 ticks from the start, so a start at game time 1000 blocks recasting
    // until 1300.
    memory.m_128356_("GumBarrageStarted157", ready); memory.m_128356_("GumBarrageReady157_" + select, ready + 300L);
    memory.m_128405_("PlayerBarrageActive157", select);
    StartTechniqueEntityProcedure.execute(player.m_9236_(), player, 0, select, 8);
    // Restoring the flag matters because tick ends the barrage on any tick where PRESS_Z is false.
    memory.m_128379_("PRESS_Z", fire); KrakenGatling.begin(player);
    return true;
  }

  public static LivingEntity target(LivingEntity shooter) {
    // Mobs use their own target and players the cursor, both filtered by KrakenArmsEntity.hostile;
    // any other entity gets null.
    if (shooter instanceof Mob mob) { LivingEntity target = mob.m_5448_(); return target != null && KrakenArmsEntity.hostile(shooter, target) ? target : null; }
    if (shooter instanceof ServerPlayer player)
      return CursorTargets.aim(player, null, victim -> KrakenArmsEntity.hostile(player, victim), false).target();
    return null;
  }

  public static Vec3 aim(LivingEntity shooter) {
    if (shooter instanceof Mob mob && mob.m_5448_() != null) return mob.m_5448_().m_20191_().m_82399_();
    if (shooter instanceof ServerPlayer player) {
      CursorTargets.Aim aim = CursorTargets.aim(player, null, victim -> KrakenArmsEntity.hostile(player, victim), false);
      if (aim.target() != null) return aim.target().m_20191_().m_82399_();
      Vec3 offset = aim.point().m_82546_(player.m_20182_());
      // A cursor point more than 64 blocks away is pulled back along the same direction, so one
      // 100 blocks out becomes 64; other entities aim 32 blocks along their look.
      return offset.m_82556_() > 64 * 64 ? player.m_20182_().m_82549_(offset.m_82541_().m_82490_(64)) : aim.point();
    }
    return shooter.m_20182_().m_82549_(shooter.m_20154_().m_82490_(32));
  }

  public static void animate(LivingEntity entity, boolean active) {
    if (entity instanceof Player) {
      var first = entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get()); var second = entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
      // Active and idle poses differ only in these two attribute values, and non-players are left
      // untouched.
      if (first != null) first.m_22100_(active ? -4 : -7); if (second != null) second.m_22100_(active ? 2 : 3);
      PlayAnimationProcedure.execute(entity.m_9236_(), entity);
    }
  }

  /**
   * Clears every trace of a barrage in one call, so it can run from any state.
   */
  public static void finish(LivingEntity entity) {
    KrakenGatling.cancel(entity);
    BajrangGatling.cancel(entity);
    CompoundTag memory = entity.getPersistentData(); memory.m_128405_("PlayerBarrageActive157", 0); memory.m_128347_("skill", 0);
    entity.m_21195_(MinepieceModMobEffects.SKILL.get());
    for (var attribute : new Attribute[] { MinepieceModAttributes.ANIMATION_1.get(), MinepieceModAttributes.ANIMATION_2.get() }) {
      var instance = entity.m_21051_(attribute); if (instance != null) instance.m_22100_(0);
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST) public static void tick(TickEvent.PlayerTickEvent event) {
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
    CompoundTag memory = player.getPersistentData(); int active = memory.m_128451_("PlayerBarrageActive157");
    if (active != 0) {
      // Only the Kraken Gatling carries over between ticks; any other active number is cleared at
      // once.
      if (active != KRAKEN_SELECT) { finish(player); return; }
      // The barrage stops on death, loss of the fruit or Gear Fifth, release of Z, stun or sea
      // power; otherwise skill is refreshed and the gatling advances one tick.
      if (!player.m_6084_() || !fruit(player) || !StandaloneGears.five(player) ||
          active == KRAKEN_SELECT && !memory.m_128471_("PRESS_Z") || player.m_21023_(MinepieceModMobEffects.STUN.get()) ||
          player.m_21023_(MinepieceModMobEffects.SEA_POWER.get())) { finish(player); return; }
      memory.m_128347_("skill", active); KrakenGatling.tick(player);
    }
    boolean seen = fruit(player) && StandaloneGears.five(player);
    // The flag changes only when fruit-and-Gear-Fifth status changes, so the technique list is
    // refreshed once per switch, not every tick.
    if (memory.m_128471_("GumGearFiveSeen157") != seen) { memory.m_128379_("GumGearFiveSeen157", seen);
      if (fruit(player) && fruitMode(player)) UpdateSelectTechniqueProcedure.execute(player.m_9236_(), player); }
    // Every 20 ticks the selection is repaired: 27 becomes 29, and a Kraken or Dawn Cymbal
    // selection whose shown name or either cost has drifted is selected again.
    if (!seen || !fruitMode(player) || player.f_19797_ % 20 != 0) return;
    MinepieceModVariables.PlayerVariables data = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    if (data == null) return;
    int select = (int) data.PlayerSelectNumber;
    if (select == 27) { select(player, data.PlayerDevilFruit, 29); return; }
    // Other selections get an empty name, so the 900 fallback never applies to them; Kraken with a
    // stored cost of 0, for example, is reselected back to 750.
    String name = select == KRAKEN_SELECT ? "Kraken Gatling" : select == 29 ? "Dawn Cymbal" : "";
    int cost = select == KRAKEN_SELECT ? 750 : 900;
    if (!name.isEmpty() && (!name.equals(data.PlayerSelectName) || data.PlayerSelectCost != cost || data.PlayerSelectCostOrgin != cost))
      select(player, data.PlayerDevilFruit, select);
  }
}
