/*
 * Ties a summoned Cerberus mob to one ServerPlayer through two UUID links in persistent data: the
 * mob stores its owner under OWNER and the player stores the mob under PET, and pet() accepts a
 * mob only if its link points back. use() summons or dismisses the pet, hit() records whom the
 * owner last struck and hands that target to the pet, and tick() keeps the pet on that enemy,
 * sends it back to the owner otherwise and starts the scramble technique on a cooldown. enemy() is
 * the shared rule that keeps the owner, creative players, allies and fellow companions out of
 * reach, and protect() and target() apply the same limits to damage and targeting events. Logout,
 * dimension change and death clear the pair, and tick() discards any mob whose owner link no
 * longer matches.
 */
package com.obtevan.demoniclegends.cerberus;

import com.obtevan.demoniclegends.DemonicLegends;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.companions.CompanionFollow;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Cerberus companion summoned by the saber. He follows his owner, attacks whoever the owner hits, never hurts the
 * owner or the owner's allies, and is removed when the owner logs out, changes dimension or dies.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PetCerberus {
    /**
     * Key on the mob's data holding its owner's UUID; having this key is what marks a mob as a
     * companion in protect, target and tick.
     */
    public static final String OWNER = "CerberusOwner170";
    /**
     * Key on the owner's data holding the current pet's UUID; tick discards any companion that
     * this key does not name.
     */
    public static final String PET = "CerberusPet170";
    /**
     * Used on both sides: on the player it holds the last enemy hit, and on the mob it holds the
     * enemy the mob was commanded to fight.
     */
    public static final String ENEMY = "CerberusEnemy170";
    /**
     * Game time of the owner's last recorded hit, so a new summon takes over only a target struck
     * within the last 600 ticks.
     */
    private static final String HIT = "CerberusOwnerHit170";
    /**
     * Earliest game time at which the player may summon again; it is set 100 ticks after each
     * successful spawn.
     */
    private static final String READY = "CerberusSaberReady170";
    /**
     * Per-mob game time before which scramble may not start again; tick sets it 200 ticks ahead
     * after each start.
     */
    private static final String SCRAMBLE = "CerberusScrambleReady170";

    /**
     * Looks up the stored OWNER UUID in the mob's server level; returns null on the client, when
     * no owner is stored, or when the UUID does not name a living entity there.
     */
    public static LivingEntity owner(Entity mob) {
        CompoundTag tag = mob.getPersistentData();
        if (!(mob.m_9236_() instanceof ServerLevel level) || !tag.m_128403_(OWNER)) return null;
        return level.m_8791_(tag.m_128342_(OWNER)) instanceof LivingEntity living ? living : null;
    }

    /**
     * Returns the stored pet only if it is a Mob in the player's level that passes m_6084_ and
     * names this player as owner; a stale or foreign UUID gives null but stays in the tag.
     */
    public static Mob pet(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128403_(PET)) return null;
        return player.m_284548_().m_8791_(tag.m_128342_(PET)) instanceof Mob cerberus
                && cerberus.m_6084_() && player == owner(cerberus) ? cerberus : null;
    }

    /**
     * Decides whom a companion may fight. Null, the mob itself, entities failing m_6084_ or
     * passing m_5833_, and anything in another level are rejected. The owner is the root, or the
     * mob itself when it has no owner; the root, players for whom m_7500_ holds, the root's allies
     * per LegendDamage.ally, and other companions of the same root are refused. Example: with
     * owner P, a wolf whose OWNER is P gives owner(wolf) == P and is refused.
     */
    public static boolean enemy(LivingEntity cerberus, LivingEntity target) {
        if (target == null || target == cerberus || !target.m_6084_() || target.m_5833_()
                || target.m_9236_() != cerberus.m_9236_()) return false;
        LivingEntity root = owner(cerberus);
        if (root == null) root = cerberus;
        return target != root
                && (!(target instanceof ServerPlayer player) || !player.m_7500_())
                && !LegendDamage.ally(root, target) && (owner(target) == null || owner(target) != root);
    }

    /**
     * Sneaking always dismisses, even when there is no pet; otherwise an existing pet is sent
     * toward the player, and a new one is spawned only once READY has passed.
     */
    public static void use(ServerPlayer player, boolean sneaking) {
        Mob current = pet(player);
        if (sneaking) {
            remove(player);
            player.m_5661_(Component.m_237113_("Cerberus dismissed."), true);
            return;
        }
        if (current != null) {
            current.m_21573_().m_5624_(player, 1.25D);
            player.m_5661_(Component.m_237113_(
                    "Cerberus is already summoned. Sneak-use the saber to dismiss him."), true);
            return;
        }
        long time = player.m_9236_().m_46467_();
        // A stored READY time later than now blocks the summon, and so does a player failing
        // m_6084_ or passing m_5833_.
        if (time < player.getPersistentData().m_128454_(READY) || !player.m_6084_() || player.m_5833_()) return;
        // The mob type is the Profile.CERBERUS entry in DemonicLegends.TYPES; a missing entry or a
        // failed create ends the summon without a message.
        RegistryObject<? extends EntityType<?>> type=DemonicLegends.TYPES.get(Profile.CERBERUS);
        if(type==null)return;
        Mob cerberus=(Mob)type.get().m_20615_(player.m_9236_());
        if(cerberus==null)return;
        ServerLevel level = player.m_284548_();
        boolean placed = false;
        // The spawn offset grows with m_20205_: a value of 2.0 gives 2.0 * 0.7 + 2.0 = 3.4 blocks
        // out along each tried axis.
        double distance = cerberus.m_20205_() * 0.7D + 2.0D;
        // Try each side of the player, dropping from two blocks up to the first solid surface.
        for (Vec3 side : new Vec3[]{new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1)}) {
            Vec3 attempt = player.m_20182_().m_82549_(side.m_82490_(distance));
            BlockPos cursor = BlockPos.m_274446_(attempt.m_82520_(0, 2, 0));
            // Scans down at most 8 blocks, starting two above the candidate, for as long as
            // m_46805_ holds; an empty collision shape steps one block lower.
            for (int dy = 0; dy < 8 && level.m_46805_(cursor); dy++) {
                VoxelShape top = level.m_8055_(cursor).m_60812_(level, cursor);
                if (top.m_83281_()) { cursor = cursor.m_7495_(); continue; }
                // Stands the mob 0.05 above the top of the first non-empty shape: a shape topping
                // at 1.0 on the block at y=64 gives y = 65.05.
                double y = cursor.m_123342_() + top.m_83297_(Direction.Axis.Y) + 0.05D;
                cerberus.m_6034_(attempt.f_82479_, y, attempt.f_82481_);
                AABB box = cerberus.m_20191_();
                boolean space = true;
                // Each of the four bottom corners of the box must also pass m_46805_ at that
                // height.
                for (double x : new double[]{box.f_82288_, box.f_82291_})
                    for (double z : new double[]{box.f_82290_, box.f_82293_})
                        space &= level.m_46805_(BlockPos.m_274561_(x, y, z));
                // Only the first surface found is tested: if it has no room, the scan breaks and
                // the next side is tried, so a side never falls back to a lower surface.
                placed = space && !level.m_186434_(cerberus, box).iterator().hasNext();
                break;
            }
            if (placed) break;
        }
        if (!placed) { player.m_5661_(Component.m_237113_("Cerberus needs open space beside you."), true); return; }
        // The owner link is written before spawning, so the tick and target handlers treat the mob
        // as a companion from its first tick.
        cerberus.getPersistentData().m_128362_(OWNER, player.m_20148_());
        CompanionFollow.install(cerberus); cerberus.m_21530_();
        cerberus.m_6593_(Component.m_237113_("Cerberus"));
        // If the level refuses the mob, neither PET nor the cooldown is stored, so the player may
        // try again at once.
        if (!level.m_7967_(cerberus)) return;
        player.getPersistentData().m_128362_(PET, cerberus.m_20148_());
        player.getPersistentData().m_128356_(READY, time + 100L);
        CompoundTag data = player.getPersistentData();
        // A recent hit carries over to the new pet: if the player struck a still-valid enemy at
        // most 600 ticks ago, the pet is commanded straight at it. Example: a hit at time 1000
        // carries over to a summon at 1500 but not to one at 1700.
        if (data.m_128403_(ENEMY) && time - data.m_128454_(HIT) <= 600L
                && level.m_8791_(data.m_128342_(ENEMY)) instanceof LivingEntity target && enemy(cerberus, target)) command(cerberus, target);
        player.m_5661_(Component.m_237113_("Cerberus summoned. He will attack whoever you hit."), true);
    }

    /**
     * The target handler accepts a new target only when it equals the stored ENEMY, so the key is
     * written before the target is set.
     */
    private static void command(Mob cerberus, LivingEntity target) {
        cerberus.getPersistentData().m_128362_(ENEMY, target.m_20148_());
        cerberus.m_6710_(target);
    }

    /**
     * Discards the pet if pet() still confirms it and always clears PET, which makes tick()
     * discard on its next tick any stray mob still linked to this player.
     */
    public static void remove(ServerPlayer player) { Mob pet = pet(player); if (pet != null) pet.m_146870_(); player.getPersistentData().m_128473_(PET); }

    /**
     * Runs first among hurt handlers. It cancels damage from a companion to its owner, to the
     * owner's allies or to another companion of the same owner, and damage an owner deals to its
     * own companion.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protect(LivingHurtEvent event) {
        Entity source = event.getSource().m_7639_(); LivingEntity target = event.getEntity();
        if (source instanceof LivingEntity living) {
            LivingEntity root = owner(living);
            if (root != null && (target == root || LegendDamage.ally(root, target) || owner(target) == root)) {
                event.setCanceled(true); return;
            }
        }
        if (source != null && source == owner(target)) event.setCanceled(true);
    }

    /**
     * Runs last, so it sees only hits that survived other handlers, protect included. Because
     * enemy() is given the player, the player is its own root unless it also carries an OWNER. A
     * positive hit on a valid enemy is stored as ENEMY plus the HIT time and is passed on to the
     * live pet, if there is one.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0 || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || player.m_9236_().f_46443_) return;
        LivingEntity target = event.getEntity();
        if (!enemy(player, target)) return;
        player.getPersistentData().m_128362_(ENEMY, target.m_20148_());
        player.getPersistentData().m_128356_(HIT, player.m_9236_().m_46467_());
        Mob pet = pet(player); if (pet != null) command(pet, target);
    }

    /**
     * Applies only to companions: without a stored ENEMY every non-null target change is
     * cancelled, so the mob never picks targets on its own.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void target(LivingChangeTargetEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.getPersistentData().m_128403_(OWNER)) return;
        // Only the commanded enemy may be targeted; clearing the target is always allowed.
        if (event.getNewTarget() != null && (!entity.getPersistentData().m_128403_(ENEMY)
                || !entity.getPersistentData().m_128342_(ENEMY).equals(event.getNewTarget().m_20148_()))) event.setCanceled(true);
    }

    /**
     * Handles companions on the server each tick and reinstalls CompanionFollow every time. The
     * mob is discarded unless its owner is a ServerPlayer that passes m_6084_ and whose PET still
     * names this mob, so a mob left behind by remove() or by a second summon disappears on its
     * next tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob cerberus) || !(cerberus.m_9236_() instanceof ServerLevel level)
                || !cerberus.getPersistentData().m_128403_(OWNER)) return;
        CompanionFollow.install(cerberus);
        if(!(owner(cerberus) instanceof ServerPlayer player)||!player.m_6084_()||!player.getPersistentData().m_128403_(PET)||!player.getPersistentData().m_128342_(PET).equals(cerberus.m_20148_())){
            cerberus.m_146870_();return;
        }
        CompoundTag cerberusData=cerberus.getPersistentData();
        LivingEntity target = cerberusData.m_128403_(ENEMY)
                && level.m_8791_(cerberusData.m_128342_(ENEMY)) instanceof LivingEntity live
                ? live : null;
        // The enemy is dropped when it cannot be found, is no longer valid, or has m_20280_ above
        // 16384 (128 squared); the pet then asks CompanionFollow to bring it back when m_20280_ to
        // the owner exceeds 64 (8 squared).
        if (target == null || !enemy(cerberus, target) || cerberus.m_20280_(target) > 16384) {
            cerberusData.m_128473_(ENEMY);
            cerberus.m_6710_(null);
            if(cerberus.m_20280_(player)>64)CompanionFollow.request(cerberus,player);
            return;
        }
        // The target is set again on every tick, which the target handler allows because it equals
        // ENEMY.
        cerberus.m_6710_(target);
        long time = level.m_46467_();
        // Scramble is skipped while m_21525_ holds or while the mob has the Minepiece STUN or
        // SEA_POWER effect.
        if (!cerberus.m_21525_() && !cerberus.m_21023_(MinepieceModMobEffects.STUN.get())
                && !cerberus.m_21023_(MinepieceModMobEffects.SEA_POWER.get())) {

            // Starts technique 9301 only after the cooldown, when the mob's "skill" value is 0.0
            // and m_20280_ to the target is within 4096 (64 squared); the next start must then
            // wait 200 ticks.
            if (time >= cerberusData.m_128454_(SCRAMBLE) && cerberusData.m_128459_("skill") == 0.0
                    && cerberus.m_20280_(target) <= 4096.0) {
                StartTechniqueEntityProcedure.execute(level, cerberus, 0.0, 9301.0, 8.0);
                cerberusData.m_128356_(SCRAMBLE, time + 200L);
            }
        }
    }

    /**
     * Each of these handlers clears the pair through remove(), so the pet does not outlive its
     * owner's session, dimension or life.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) remove(player); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) remove(player); }
    @SubscribeEvent public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player) remove(player); }
    private PetCerberus() {}
}
