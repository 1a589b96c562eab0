/*
 * Freezes a living entity in place for DURATION ticks by writing a freeze record into the target's
 * persistent data and spawning a shell entity around it. The record holds the expiry, start tick,
 * anchor coordinates, shell UUID, saved AI flag and saved stun. Every static query reads that
 * record through state. state also treats a player as frozen when its possessed actor is, and an
 * avatar as frozen when its owning player is. Forge handlers pin frozen entities to their anchor
 * on each server tick and cancel their attacks and item use. The shell's own tick resizes it and
 * ends the freeze when time runs out or the target dies or stops being frozen.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.MinePieceBridge;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Ice shell that holds a frozen target in place for a fixed time. The frozen
 *  state itself is kept in the target's persistent data; the shell only
 *  follows the target's size and ends the freeze when it expires. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class IcePrison extends Entity {
    /** Freeze length in ticks (4 s). */
    public static final int DURATION               = 80;
    /** Cooldown in ticks (2 min). */
    public static final int COOLDOWN               = 2400;
    /** Synced shell size. */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Float> SHELL_W =
            net.minecraft.network.syncher.SynchedEntityData.defineId(
                    IcePrison.class, net.minecraft.network.syncher.EntityDataSerializers.FLOAT);
    /**
     * tick discards any shell whose height is below 1.0, a value that shellHeight never returns.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Float> SHELL_H =
            net.minecraft.network.syncher.SynchedEntityData.defineId(
                    IcePrison.class, net.minecraft.network.syncher.EntityDataSerializers.FLOAT);

    /**
     * UUID of the frozen entity, looked up on each tick through level.getEntity; while it is null
     * or unloaded, only the timer can end the shell.
     */
    private java.util.UUID trapped;
    /**
     * Game tick at which the shell expires; tick caps it at DURATION ticks past the current time.
     */
    private long until;
    /**
     * Saved with the shell; trap always writes false, and tick resets it to false.
     */
    private boolean forever;

    public IcePrison(net.minecraft.world.entity.EntityType<? extends IcePrison> type,
                     net.minecraft.world.level.Level level) {
        super(type, level);
        // The shell is placed once at the target and never moved again, so it must not fall.
        setNoGravity(true);
    }

    @Override protected void defineSynchedData() {
        // These 3 by 5 defaults hold only until resize sets sizes taken from the target.
        entityData.define(SHELL_W, 3.0F);
        entityData.define(SHELL_H, 5.0F);
    }

    /** Current shell width/height as synced from the server. */
    public float width()  { return entityData.get(SHELL_W); }
    public float height() { return entityData.get(SHELL_H); }

    /** Freeze duration used for every trapped target. */
    public static int duration(net.minecraft.world.entity.LivingEntity target) {
        // The target is ignored, so each freeze lasts 80 ticks.
        return DURATION;
    }

    /**
     * Matches only the "minepiece" namespace with one of five paths; for example ("minepiece",
     * "bandit") is true and ("minecraft", "bandit") is false.
     */
    public static boolean ordinaryId(String namespace, String path) {
        return namespace.equals("minepiece")
                && java.util.Set.of("marine", "pirate", "corps_marine", "corps_pirates", "bandit")
                        .contains(path);
    }

    public static boolean ordinary(net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.world.entity.EntityType.getKey(target.getType());
        // Both the Mob check and the registry id check must hold.
        return target instanceof net.minecraft.world.entity.Mob
                && ordinaryId(id.getNamespace(), id.getPath());
    }

    /** Shortens a permanent or over-long saved freeze to the fixed duration. */
    private static void migrate(net.minecraft.world.entity.Entity target) {
        // Entities without an expiry key are left untouched.
        if (target == null || !target.getPersistentData().contains("RagnirFrozenUntil")) return;
        net.minecraft.nbt.CompoundTag tag = target.getPersistentData();
        // Example: at game time 1000, a saved expiry of 1200 is 200 ahead, more than 80, so it
        // becomes 1080; an expiry of 1050 is kept.
        if (tag.getBoolean("RagnirPermanent29")
                || tag.getLong("RagnirFrozenUntil") - target.level().getGameTime() > DURATION) {
            tag.putBoolean("RagnirPermanent29", false);
            tag.putLong("RagnirFrozenUntil",
                    target.level().getGameTime() + DURATION);
        }
    }

    private static net.minecraft.nbt.CompoundTag directState(
            net.minecraft.world.entity.Entity target) {
        migrate(target);
        // migrate runs first, so a permanent flag is already cleared. An expired record yields
        // null here but is not removed; the tick handler calls release for that.
        return target != null && (target.getPersistentData().getBoolean("RagnirPermanent29")
                || target.level().getGameTime() < target.getPersistentData().getLong("RagnirFrozenUntil"))
                ? target.getPersistentData() : null;
    }

    /** A player counts as frozen when either the player or its possessed actor is. */
    private static net.minecraft.nbt.CompoundTag playerState(
            net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.nbt.CompoundTag own = directState(player);
        if (own != null) return own;
        // A possessed player falls back to its actor's record.
        Possession.Session session = Possession.session(player);
        return session == null ? null : directState(session.actor);
    }

    private static net.minecraft.nbt.CompoundTag state(
            net.minecraft.world.entity.Entity target) {
        // Resolution order is the entity's own record, then the player's possession chain, then an
        // avatar's owning player.
        net.minecraft.nbt.CompoundTag own = directState(target);
        if (own != null) return own;
        if (target instanceof net.minecraft.server.level.ServerPlayer player) {
            return playerState(player);
        }
        net.minecraft.world.entity.LivingEntity owner = null;
        // An avatar counts only when its owner is a ServerPlayer; other owners give null.
        if (target instanceof com.obtevan.neronaimu.ImuEntity imu && imu.avatar()) {
            owner = imu.avatarOwner();
        } else if (target instanceof com.obtevan.demoniclegends.LegendEntity legend
                && legend.avatar()) {
            owner = legend.avatarOwner();
        }
        return owner instanceof net.minecraft.server.level.ServerPlayer player
                ? playerState(player) : null;
    }

    public static boolean frozen(net.minecraft.world.entity.Entity target) {
        return state(target) != null;
    }

    /** True while the player is immobilized by a possession or frozen. */
    public static boolean controlsLocked(net.minecraft.server.level.ServerPlayer player) {
        return Possession.immobilized(player) || frozen(player);
    }

    public static long expires(net.minecraft.world.entity.Entity target) {
        net.minecraft.nbt.CompoundTag tag = state(target);
        // Returns 0 when not frozen; it may return the actor's or owner's expiry rather than the
        // entity's own.
        return tag == null ? 0L : tag.getLong("RagnirFrozenUntil");
    }

    public static net.minecraft.world.phys.Vec3 anchor(net.minecraft.world.entity.Entity target) {
        net.minecraft.nbt.CompoundTag tag = state(target);
        // Coordinates come from whichever tag state found, so an avatar is pinned to its owner's
        // saved spot.
        if (tag == null) return target.position();
        return new net.minecraft.world.phys.Vec3(tag.getDouble("RagnirFrozenX"),
                tag.getDouble("RagnirFrozenY"), tag.getDouble("RagnirFrozenZ"));
    }

    /** Stops any running attack or action animation on the entity. */
    private static void clearAction(net.minecraft.world.entity.LivingEntity entity) {
        MinePieceBridge.clearAction(entity);
        if (entity instanceof com.obtevan.neronaimu.ImuEntity rig) {
            // Resets the synced ACTION slot to 0 for Imu rigs.
            FormSnapshot.set(rig, "ACTION", 0);
        }
        if (entity instanceof com.obtevan.demoniclegends.LegendEntity legend) {
            legend.finishExpansionAction();
        }
    }

    /** Cast an ice prison on `target`: records the freeze in its persistent
     *  data, disables a mob's AI and spawns the shell entity. */
    public static boolean trap(net.minecraft.world.entity.LivingEntity target,
                                net.minecraft.world.entity.LivingEntity caster) {
        /** A player in a possession session is trapped through the possessed actor. */
        if (target instanceof net.minecraft.server.level.ServerPlayer player
                && Possession.session(player) != null) {
            // The player's own data gets no record; the actor carries the freeze.
            target = Possession.session(player).actor;
        }
        if (!(target.level() instanceof net.minecraft.server.level.ServerLevel level)) return false;
        // Refusing a second cast keeps the first start tick and saved stun from being overwritten.
        if (!target.isAlive() || frozen(target)) return false;
        int life = duration(target);
        IcePrison prison = UpgradeRegistry.ICE.get().create(level);
        // create can return null, and then nothing has been written yet.
        if (prison == null) return false;
        prison.forever = false;
        prison.trapped = target.getUUID();
        // Since forever is false, example: at game time 5000, until becomes 5080.
        prison.until = prison.forever ? Long.MAX_VALUE : level.getGameTime() + life;
        // The shell does not follow the target afterwards; the tick handler keeps the target at
        // this spot instead.
        prison.moveTo(target.position());
        prison.resize(target);
        target.getPersistentData().putBoolean("RagnirPermanent29", prison.forever);
        target.getPersistentData().putUUID("RagnirShell29", prison.getUUID());
        // freeze, state and release all key off this expiry entry.
        target.getPersistentData().putLong("RagnirFrozenUntil", prison.until);
        target.getPersistentData().putLong("RagnirFrozenStarted", level.getGameTime());
        // A stun already running is saved so that release can restore whatever remains of it.
        var previousStun = target.getEffect(MinePieceBridge.effect("stun"));
        if (previousStun != null) {
            target.getPersistentData().put("RagnirPreviousStun",
                    previousStun.save(new net.minecraft.nbt.CompoundTag()));
        }
        // These coordinates become the anchor that the tick handler moves the target back to.
        target.getPersistentData().putDouble("RagnirFrozenX", target.getX());
        target.getPersistentData().putDouble("RagnirFrozenY", target.getY());
        target.getPersistentData().putDouble("RagnirFrozenZ", target.getZ());
        if (target instanceof net.minecraft.world.entity.Mob mob) {
            // The earlier NoAI flag is stored so release restores it instead of forcing AI on.
            target.getPersistentData().putBoolean("RagnirPreviousNoAI", mob.isNoAi());
            mob.setNoAi(true);
            mob.getNavigation().stop();
        }
        clearAction(target);
        // The target can be a player here only without a possession session, since that case was
        // redirected above.
        if (target instanceof net.minecraft.server.level.ServerPlayer player) {
            net.minecraft.world.entity.Entity avatar = FruitAbility.avatar(player);
            if (avatar == null) avatar = LokiStyle.rig(player);
            if (avatar instanceof net.minecraft.world.entity.LivingEntity living) clearAction(living);
        }
        boolean added = level.addFreshEntity(prison);
        // If the spawn fails, release undoes the record and the AI flag, so nothing stays frozen
        // without a shell.
        if (!added) release(target);
        return added;
    }

    /** Size the shell to the covered target, with some extra clearance. */
    private void resize(net.minecraft.world.entity.LivingEntity target) {
        // Each size is the largest of the bounding box and any profile size that applies.
        float w = target.getBbWidth();
        float h = target.getBbHeight();
        if (target instanceof com.obtevan.demoniclegends.LegendEntity legend) {
            w = Math.max(w, legend.profile().width);
            h = Math.max(h, legend.profile().height);
        }
        var possessionState = com.obtevan.demoniclegends.FruitForms.state(target);
        if (possessionState != null
                && possessionState.kind() == 8) {
            w = Math.max(w, com.obtevan.demoniclegends.Profile.LOKI.width);
            h = Math.max(h, com.obtevan.demoniclegends.Profile.LOKI.height);
        }
        if (target instanceof com.obtevan.demoniclegends.nightmares.NightmareEntity nightmare) {
            w = Math.max(w, nightmare.kind().width);
            h = Math.max(h, nightmare.kind().height);
        }
        entityData.set(SHELL_W, shellWidth(w));
        entityData.set(SHELL_H, shellHeight(h));
    }

    public static float shellWidth(float width) {
        // Example: width 0.6 gives 0.6*1.15+0.3 = 0.99; width 0.3 gives 0.645, which is raised to
        // 0.8.
        return Math.max(0.8F, width * 1.15F + 0.3F);
    }

    public static float shellHeight(float height) {
        // Example: height 1.8 gives 1.944+0.3 = 2.244; the result is never below 1.0.
        return Math.max(1.0F, height * 1.08F + 0.3F);
    }

    /** Particles only; no blocks are changed. */
    public static void groundIce(net.minecraft.world.entity.LivingEntity target,
                                  net.minecraft.world.phys.Vec3 anchor) {
        if (!(target.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        // Sends 48 particles spread 12 blocks horizontally and 1 vertically around the anchor, at
        // speed 0.12.
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.f_175830_,
                anchor.x, anchor.y, anchor.z, 48, 12.0, 1.0, 12.0, 0.12);
    }

    /** Clear the freeze state on `target` and remove its shell. */
    public static void thaw(net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.nbt.CompoundTag tag = target.getPersistentData();
        // The shell is found before release runs, because release deletes the shell UUID key.
        net.minecraft.world.entity.Entity shell = target.level()
                instanceof net.minecraft.server.level.ServerLevel level
                && tag.hasUUID("RagnirShell29") ? level.getEntity(tag.getUUID("RagnirShell29")) : null;
        release(target);
        // The type check ensures that only a shell is discarded, even if the UUID resolves to some
        // other entity.
        if (shell instanceof IcePrison) shell.discard();
    }

    /** Restore the AI flag and earlier stun saved when the target was frozen,
     *  then drop all freeze data. */
    public static void release(net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.nbt.CompoundTag tag = target.getPersistentData();
        if (target instanceof net.minecraft.world.entity.Mob mob
                && tag.contains("RagnirPreviousNoAI")) {
            // Restores the AI state saved at trap time.
            mob.setNoAi(tag.getBoolean("RagnirPreviousNoAI"));
        }
        // Stun handling runs only when a freeze record exists.
        if (tag.contains("RagnirFrozenUntil")) {
            // Any stun present is removed, whether it came from the freeze or from elsewhere.
            target.removeEffect(MinePieceBridge.effect("stun"));
            if (tag.contains("RagnirPreviousStun")) {
                net.minecraft.nbt.CompoundTag previous =
                        tag.getCompound("RagnirPreviousStun").copy();
                int duration = previous.getInt("Duration");
                // A negative saved duration is left as is; the infinite-duration check below
                // covers it.
                if (duration >= 0) {
                    int elapsed = (int) (target.level().getGameTime()
                            - tag.getLong("RagnirFrozenStarted"));
                    // Example: a saved 100-tick stun, frozen at 2000 and released at 2060, comes
                    // back with 40 ticks; past its end it clamps to 0 and is not re-added.
                    previous.putInt("Duration", Math.max(0, duration - elapsed));
                }
                var restored = net.minecraft.world.effect.MobEffectInstance.load(previous);
                if (restored != null && (restored.isInfiniteDuration()
                        || restored.getDuration() > 0)) {
                    target.addEffect(restored);
                }
            }
        }
        // Removing every key makes frozen, migrate and later release calls treat the entity as
        // never frozen.
        for (String key : new String[] {"RagnirPermanent29", "RagnirShell29", "RagnirFrozenUntil",
                "RagnirPreviousNoAI", "RagnirFrozenX", "RagnirFrozenY", "RagnirFrozenZ",
                "RagnirPreviousStun", "RagnirFrozenStarted"}) {
            tag.remove(key);
        }
    }

    /**
     * LOWEST priority lets this run after other tick handlers, so its position reset wins.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void freeze(LivingEvent.LivingTickEvent event) {
        net.minecraft.world.entity.LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;
        if (!frozen(target)) {
            // A lapsed record is cleaned up here with release; the shell removes itself on its own
            // tick.
            if (target.getPersistentData().contains("RagnirFrozenUntil")) release(target);
            return;
        }
        /** Pin the frozen target to its anchor every tick. */
        target.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Each tick the entity is moved back to the anchor, cancelling any movement other code
        // applied.
        target.moveTo(anchor(target));
        // Falling while held in the air does not build up fall damage.
        target.fallDistance = 0.0F;
        if (target instanceof net.minecraft.world.entity.Mob mob) {
            mob.getNavigation().stop();
        }
    }

    /** Frozen players can neither attack nor use items. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(net.minecraftforge.event.entity.player.AttackEntityEvent event) {
        // HIGHEST priority cancels the event before other handlers act on it.
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void item(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        if (frozen(event.getEntity())) event.setCanceled(true);
    }

    @Override public void tick() {
        super.tick();
        // Runs on both sides, so clients also drop a shell with a height below 1.0.
        if (height() < 1.0F) { discard(); return; }
        // Everything below runs on the server only; clients just render the synced size.
        if (!(level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.world.entity.Entity target =
                trapped == null ? null : level.getEntity(trapped);
        /** Cap a permanent or over-long saved prison to the fixed duration. */
        if (forever || until - level.getGameTime() > DURATION) {
            forever = false;
            until = level.getGameTime() + DURATION;
        }
        if (target instanceof net.minecraft.world.entity.LivingEntity living
                && this.tickCount % 10 == 0) {
            resize(living);
        }
        // The shell ends at expiry, or early when a loaded target has died or is no longer frozen.
        if ((!forever && level.getGameTime() >= until)
                || (target != null && (!target.isAlive() || !frozen(target)))) {
            // Only a living target can be released; the shell is discarded either way.
            if (target instanceof net.minecraft.world.entity.LivingEntity living) release(living);
            discard();
        }
    }

    @Override public net.minecraft.world.phys.AABB getBoundingBoxForCulling() {
        // The culling box reaches w on each side of the center and 1 block below it.
        double w = width(), h = height();
        return new net.minecraft.world.phys.AABB(getX() - w, getY() - 1.0, getZ() - w,
                getX() + w, getY() + h, getZ() + w);
    }
    @Override public boolean shouldRenderAtSqrDistance(double distance) {
        // The shell renders up to 512 blocks away.
        return distance < 512.0D * 512.0D;
    }

    @Override protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        // These keys live in the shell's own save data, separate from the target's persistent
        // keys.
        if (trapped != null) tag.putUUID("Victim", trapped);
        tag.putLong("Expires", until);
        tag.putBoolean("Permanent29", forever);
        tag.putFloat("Width", width());
        tag.putFloat("Height", height());
    }
    @Override protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        trapped = tag.hasUUID("Victim") ? tag.getUUID("Victim") : null;
        until = tag.getLong("Expires");
        forever = tag.getBoolean("Permanent29");
        // Missing keys read as 0, so a shell loaded without sizes is discarded on its next tick.
        entityData.set(SHELL_W, tag.getFloat("Width"));
        entityData.set(SHELL_H, tag.getFloat("Height"));
    }
    @Override public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getAddEntityPacket() {
        // Uses the Forge spawn packet that modded entities need on the client.
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }
}
