/*
 * Lets a player in forest form root nearby enemies with spawned root entities, lift those enemies
 * into a hover, and release them again. cast handles the ability key: it toggles the roots off the
 * aimed target, or pays energy and calls roots, which spawns RootEntity108 instances tracked per
 * tree in ROOTS. Each root then calls floatTarget, which opens or joins one FloatLease per target
 * in FLOATS and drives its motion. A lease ends through drop, the server tick prune, leave or
 * stop, and restore then gives the target back its recorded gravity flag.
 */
package com.obtevan.demoniclegends.update19858;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.thorns.ThornTargets;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19831.EntityQueries90;
import com.obtevan.demoniclegends.update19848.Forest108;
import com.obtevan.demoniclegends.update19848.ForestContent108;
import com.obtevan.demoniclegends.update19848.NpcForms108;
import com.obtevan.demoniclegends.update19848.RootEntity108;
import com.obtevan.demoniclegends.update19848.TreeEntity108;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Forest118 {
  // Persisted gravity flag so a floated target can be restored if its lease is lost.
  private static final String FLOAT = "ForestFloatBefore19858";
  /**
   * Weak keys let dead trees fall out on their own; FLOATS holds strong keys, so every lease must
   * be ended through restore.
   */
  private static final Map<LivingEntity, Roots> ROOTS = new WeakHashMap<>();
  private static final Map<LivingEntity, FloatLease> FLOATS = new HashMap<>();

  /**
   * Per-tree state: live roots, per-target cooldowns as UUID to game time, and the earliest time a
   * passive scan may run again.
   */
  private static final class Roots {
    final List<RootEntity108> live = new ArrayList<>();
    final Map<UUID, Long> next = new HashMap<>();
    long scan;
  }

  /**
   * One hover per target, shared by every root that holds it; gravity and y are captured when the
   * first root takes hold.
   */
  private static final class FloatLease {
    final LivingEntity target;
    final boolean gravity;
    final double y;
    final Set<RootEntity108> roots = new HashSet<>();
    /**
     * Game time of the last motion update, so that several roots on one target move it only once
     * per tick.
     */
    long moved = Long.MIN_VALUE;

    FloatLease(LivingEntity target) {
      this.target = target;
      gravity = target.m_20068_();
      y = target.m_20186_();
    }
  }

  /**
   * A valid target is a Mob or Player in the tree's level that is not a root or tree entity, not
   * the caster's own morph avatar, and passes ThornTargets.enemy.
   */
  public static boolean enemy(LivingEntity tree, LivingEntity target) {
    return target != null && target != tree && target.m_9236_() == tree.m_9236_()
        && (target instanceof Mob || target instanceof Player)
        && !(target instanceof RootEntity108) && !(target instanceof TreeEntity108)
        && !(tree instanceof ServerPlayer player && PlayerMorphs.avatar(player) == target)
        && ThornTargets.enemy(tree, target);
  }

  /**
   * Dead, sea-weakened, ice-imprisoned or stunned entities cannot spawn roots.
   */
  private static boolean blocked(LivingEntity entity) {
    return !entity.m_6084_() || SeaWeakness.blocked(entity) || IcePrison.frozen(entity)
        || entity.m_21023_(MinepieceModMobEffects.STUN.get());
  }

  /**
   * Returns true whenever a forest-fruit player with the form active pressed the key, even if
   * nothing fired, so the press counts as handled.
   */
  public static boolean cast(Entity attacker) {
    if (!(attacker instanceof ServerPlayer player)) {
      return false;
    }
    if (!Forest108.fruit(player) || !Forest108.active(player)) {
      return false;
    }
    // A selected sub-ability of 1 or more cancels the morph and resets the selection instead of
    // casting.
    if (FruitAbility.selected(player) >= 1) {
      PlayerMorphs.stop(player);
      FruitAbility.select(player, 0);
      return true;
    }
    if (blocked(player)) {
      return true;
    }
    LivingEntity target = aim(player);
    // Aiming at a target already rooted by this player frees it, and no energy is spent.
    if (target != null && release(player, target)) {
      return true;
    }
    long now = player.m_9236_().m_46467_();
    CompoundTag data = player.getPersistentData();
    if (now < data.m_128454_("ForestSiphonReady19848")) {
      return true;
    }
    // The 100-tick cooldown is written only if the 80 energy was actually spent.
    if (FruitAbility.spend(player, 80.0D)) {
      roots(player, true);
      data.m_128356_("ForestSiphonReady19848", now + 100L);
    }
    return true;
  }

  // Picks the visible enemy closest to the look ray, weighting lateral offset over distance.
  private static LivingEntity aim(ServerPlayer player) {
    // Eye point is the feet plus 35% of height, capped at 7 blocks for tall morphs.
    Vec3 eye = player.m_20182_().m_82520_(0.0D, Math.min(7.0D, player.m_20206_() * 0.35D), 0.0D);
    Vec3 look = player.m_20154_();
    LivingEntity best = null;
    double score = Double.MAX_VALUE;
    for (LivingEntity candidate : EntityQueries90.nearby(
        player.m_9236_(), LivingEntity.class, player.m_20191_().m_82400_(48.0D),
        entity -> enemy(player, entity))) {
      Vec3 delta = candidate.m_20191_().m_82399_().m_82546_(eye);
      // Projection onto the look vector gives the distance along the ray; a negative value means
      // the candidate is behind the player.
      double distance = delta.m_82526_(look);
      if (distance < 0.0D || distance > 48.0D || !player.m_142582_(candidate)) {
        continue;
      }
      // Squared distance minus squared projection is the squared distance off the ray.
      double offset = delta.m_82556_() - distance * distance;
      // Hit radius is the larger of 2.5 and the candidate's width.
      if (offset > Math.pow(Math.max(2.5D, candidate.m_20205_()), 2.0D)) {
        continue;
      }
      // Offset counts triple: a target 10 ahead and 1 off scores 1*3+10=13 and beats one 5 ahead
      // and 2 off, which scores 4*3+5=17.
      double value = offset * 3.0D + distance;
      if (value < score) {
        best = candidate;
        score = value;
      }
    }
    return best;
  }

  public static boolean release(LivingEntity tree, LivingEntity target) {
    Roots roots = ROOTS.get(tree);
    if (roots == null) {
      return false;
    }
    boolean removed = false;
    // The list is copied because roots are removed from it inside the loop.
    for (RootEntity108 root : new ArrayList<>(roots.live)) {
      if (root.target() == target && root.m_6084_()) {
        root.m_146870_();
        roots.live.remove(root);
        drop(root);
        removed = true;
      }
    }
    if (removed) {
      // A freed target cannot be re-rooted by this tree for 200 ticks.
      roots.next.put(target.m_20148_(), tree.m_9236_().m_46467_() + 200L);
    }
    return removed;
  }

  /**
   * active marks a cast; passive calls run at most every 20 ticks and make 2 roots instead of 4.
   */
  public static void roots(LivingEntity tree, boolean active) {
    if (!(tree.m_9236_() instanceof ServerLevel level) || blocked(tree)) {
      return;
    }
    long now = level.m_46467_();
    Roots roots = ROOTS.computeIfAbsent(tree, ignored -> new Roots());
    // Dead roots and expired cooldowns are pruned first so the caps below count only current
    // state.
    roots.live.removeIf(root -> !root.m_6084_());
    roots.next.entrySet().removeIf(entry -> entry.getValue() <= now);
    if (!active && now < roots.scan) {
      return;
    }
    roots.scan = now + 20L;
    // Caps: 12 live roots per tree and 96 across all trees in this level.
    if (roots.live.size() >= 12) {
      return;
    }
    int levelCount = 0;
    for (Map.Entry<LivingEntity, Roots> entry : ROOTS.entrySet()) {
      if (entry.getKey().m_9236_() == level) {
        levelCount += entry.getValue().live.size();
      }
    }
    if (levelCount >= 96) {
      return;
    }
    int created = 0;
    for (LivingEntity target : EntityQueries90.nearby(
        level, LivingEntity.class, tree.m_20191_().m_82400_(32.0D),
        entity -> enemy(tree, entity))) {
      if (created >= (active ? 4 : 2) || roots.live.size() >= 12 || levelCount >= 96) {
        break;
      }
      if (roots.next.containsKey(target.m_20148_()) || !tree.m_142582_(target)
          || tree.m_20280_(target) > 2304.0D) {
        continue;
      }
      RootEntity108 root = ForestContent108.ROOT.m_20615_(level);
      if (root == null) {
        break;
      }
      root.attach(tree, target);
      // A root the level refused is discarded and uses no cap.
      if (!level.m_7967_(root)) {
        root.m_146870_();
        continue;
      }
      roots.live.add(root);
      roots.next.put(target.m_20148_(), now + 200L);
      created++;
      levelCount++;
    }
  }

  public static void clear(LivingEntity tree) {
    Roots roots = ROOTS.remove(tree);
    if (roots != null) {
      // Each root is discarded and its float leases are dropped so no target stays weightless.
      for (RootEntity108 root : new ArrayList<>(roots.live)) {
        root.m_146870_();
        drop(root);
      }
    }
  }

  public static boolean hit(LivingEntity tree, Entity projectile, LivingEntity target, float amount) {
    // Health plus absorption is compared so that damage soaked only by absorption still counts.
    float before = target.m_21223_() + target.m_6103_();
    boolean hit = CombatHits19526.hit(tree, projectile, target, amount);
    if (hit && target.m_21223_() + target.m_6103_() < before && tree.m_6084_()) {
      // A hit that lowered the total heals a living tree by 3% of its max health, e.g. 6 for 200.
      tree.m_5634_(tree.m_21233_() * 0.03F);
    }
    return hit;
  }

  public static void floatTarget(RootEntity108 root) {
    // Roots lift only on the server and only after 15 ticks of age.
    if (root.m_9236_().f_46443_ || root.age() < 15 || !root.m_6084_()) {
      return;
    }
    LivingEntity target = root.target();
    LivingEntity tree = root.owner();
    if (target == null || tree == null || !enemy(tree, target)) {
      return;
    }
    FloatLease lease = FLOATS.computeIfAbsent(target, entity -> {
      FloatLease value = new FloatLease(entity);
      // The gravity flag is also written to NBT so recover can restore it if the lease is lost.
      entity.getPersistentData().m_128379_(FLOAT, value.gravity);
      return value;
    });
    lease.roots.add(root);
    long now = target.m_9236_().m_46467_();
    if (lease.moved == now) {
      return;
    }
    lease.moved = now;
    target.m_20242_(true);
    target.f_19789_ = 0.0F;
    Vec3 vector = target.m_20184_();
    // Steers toward 4 blocks above the captured y with a 0.1 sine bob, gain 0.16, clamped to
    // -0.22..0.24; from the start height 4*0.16=0.64 clamps to 0.24, and at 3.5 up it is 0.08.
    double vertical = Math.max(-0.22D, Math.min(0.24D,
        (lease.y + 4.0D + Math.sin(now * 0.12D) * 0.1D - target.m_20186_()) * 0.16D));
    // Horizontal velocity is damped to 45% each tick so the target cannot drift away.
    target.m_20256_(new Vec3(vector.f_82479_ * 0.45D, vertical, vector.f_82481_ * 0.45D));
    target.f_19864_ = true;
    if (target instanceof ServerPlayer server) {
      // Players get an explicit motion packet because they move their own position on the client.
      server.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(target));
    }
  }

  private static void restore(FloatLease lease) {
    LivingEntity target = lease.target;
    target.m_20242_(lease.gravity);
    target.getPersistentData().m_128473_(FLOAT);
    target.f_19789_ = 0.0F;
    Vec3 vector = target.m_20184_();
    // Upward velocity is zeroed so the target drops instead of coasting higher.
    target.m_20256_(new Vec3(vector.f_82479_, Math.min(0.0D, vector.f_82480_), vector.f_82481_));
    target.f_19864_ = true;
    if (target instanceof ServerPlayer server) {
      server.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(target));
    }
  }

  public static void drop(RootEntity108 root) {
    // A root may sit in any lease, so every lease is scanned; leases left empty are restored and
    // removed.
    Iterator<Map.Entry<LivingEntity, FloatLease>> iterator = FLOATS.entrySet().iterator();
    while (iterator.hasNext()) {
      FloatLease lease = iterator.next().getValue();
      lease.roots.remove(root);
      if (lease.roots.isEmpty()) {
        restore(lease);
        iterator.remove();
      }
    }
  }

  @SubscribeEvent
  public static void leave(EntityLeaveLevelEvent event) {
    if (event.getLevel().f_46443_) {
      return;
    }
    if (event.getEntity() instanceof RootEntity108 root) {
      drop(root);
    } else if (event.getEntity() instanceof LivingEntity entity) {
      // A leaving entity is handled as a tree, clearing its roots, and as a target, restoring its
      // own lease.
      clear(entity);
      FloatLease lease = FLOATS.remove(entity);
      if (lease != null) {
        restore(lease);
      }
    }
  }

  @SubscribeEvent
  public static void recover(LivingEvent.LivingTickEvent event) {
    LivingEntity entity = event.getEntity();
    // An NBT flag without a lease means the in-memory lease is gone, so gravity is restored from
    // the flag.
    if (!entity.m_9236_().f_46443_ && entity.getPersistentData().m_128441_(FLOAT)
        && !FLOATS.containsKey(entity)) {
      entity.m_20242_(entity.getPersistentData().m_128471_(FLOAT));
      entity.getPersistentData().m_128473_(FLOAT);
    }
  }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    Iterator<Map.Entry<LivingEntity, FloatLease>> iterator = FLOATS.entrySet().iterator();
    while (iterator.hasNext()) {
      FloatLease lease = iterator.next().getValue();
      // Roots stop holding a lease when dead, older than 140 ticks, retargeted, or when their
      // owner is gone, in another level, or no longer in forest or tree form.
      lease.roots.removeIf(root -> !root.m_6084_() || root.age() < 0 || root.age() >= 140
          || root.target() != lease.target || root.owner() == null
          || !root.owner().m_6084_()
          || root.owner().m_9236_() != lease.target.m_9236_()
          || (!Forest108.active(root.owner()) && !NpcForms108.tree(root.owner())));
      if (lease.roots.isEmpty() || !lease.target.m_6084_()) {
        restore(lease);
        iterator.remove();
      }
    }
  }

  @SubscribeEvent
  public static void stop(ServerStoppedEvent event) {
    // Every lease is restored before the maps are cleared so no target stays weightless.
    for (FloatLease lease : FLOATS.values()) {
      restore(lease);
    }
    FLOATS.clear();
    ROOTS.clear();
  }

  private Forest118() {
  }
}
