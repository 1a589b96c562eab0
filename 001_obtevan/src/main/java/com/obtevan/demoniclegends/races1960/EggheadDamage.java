/*
 * Decides whether a damage amount comes from one of the EggheadCombat trio or from something
 * descended from it, and cuts such damage to 80 percent. root finds the source by walking
 * projectile owners, ownable owners and UUIDs kept in persistent data. A Scope taken from open and
 * closed afterwards, as with try-with-resources, sets a current caster for the thread. While a
 * Scope is open, spawned stamps new entities with the caster's UUID under MARK, and ignited
 * records how long a target's fire counts as the caster's. amount reads both kinds of record.
 */
package com.obtevan.demoniclegends.races1960;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class EggheadDamage {
    /**
     * MARK holds the UUID an entity is attributed to; FIRE holds the game time until which the
     * entity's burning counts as attributed.
     */
    private static final String MARK = "EggheadCaster1960", FIRE = "EggheadFireUntil1960";
    /**
     * Current caster for the running thread; null when no scope is active.
     */
    private static final ThreadLocal<Entity> TICK = new ThreadLocal<>();

    /**
     * Scopes nest: each one stores the value it replaced and puts it back on close, so the
     * innermost open scope decides TICK.
     */
    public static final class Scope implements AutoCloseable {
        /**
         * Shared no-op instance, returned when there is nothing to set or restore; its close does
         * nothing.
         */
        private static final Scope EMPTY = new Scope(null, true);
        private final boolean noop;
        private final Entity previous;
        private boolean closed;
        private Scope(Entity currentTick, boolean noop) {
            this.noop = noop;
            previous = noop ? null : TICK.get();
            if (!noop) {
                if (currentTick == null) TICK.remove();
                else TICK.set(currentTick);
            }
        }
        @Override
        public void close() {
            // The closed flag makes a second close harmless, so the outer value is not written
            // back twice.
            if (noop || closed) return;
            closed = true;
            if (previous == null) TICK.remove();
            else TICK.set(previous);
        }
    }

    public static Scope open(Entity self) {
        Entity root = root(self);
        // If self has no root but an outer scope is active, a real scope holding null is still
        // made. It clears TICK so unrelated work inside does not inherit the outer caster, and
        // closing it restores that caster.
        return root == null && TICK.get() == null ? Scope.EMPTY : new Scope(root, false);
    }

    private static Entity parent(Entity e) {
        // Prefers the owner the entity reports itself, and falls back to persistent data only on a
        // ServerLevel, where a UUID can be resolved to an entity.
        Entity parent = e instanceof Projectile projectile ? projectile.m_19749_()
                : e instanceof OwnableEntity ownable ? ownable.m_269323_() : null;
        if (parent == null && e.m_9236_() instanceof ServerLevel level) {
            CompoundTag data = e.getPersistentData();
            UUID id = null;
            try {
                // MARK is checked before OWNER_UUID. OWNER_UUID may be stored as a UUID or as a
                // string; a malformed string throws IllegalArgumentException and leaves no parent.
                if (data.m_128403_(MARK)) id = data.m_128342_(MARK);
                else if (data.m_128403_("OWNER_UUID")) id = data.m_128342_("OWNER_UUID");
                else if (!data.m_128461_("OWNER_UUID").isEmpty()) id = UUID.fromString(data.m_128461_("OWNER_UUID"));
            } catch (IllegalArgumentException ignored) {}
            if (id != null) parent = level.m_8791_(id);
        }
        return parent;
    }

    private static Entity root(Entity e) {
        if (e == null) return null;
        if (EggheadCombat.trio(e)) return e;
        CompoundTag data = e.getPersistentData();
        // A marked entity counts as its own root, so a child stamped by spawned resolves without a
        // lookup.
        if (data.m_128403_(MARK)) return e;
        // Entities with no owner hint of any kind stop here without a walk.
        if (!(e instanceof Projectile) && !(e instanceof OwnableEntity)
                && !data.m_128403_("OWNER_UUID") && data.m_128461_("OWNER_UUID").isEmpty()) return null;
        Set<UUID> seen = new HashSet<>();
        // Follows parent links for at most eight distinct entities; seen.add returns false on a
        // repeated UUID, so an ownership cycle ends the loop. Example: an arrow owned by a mob
        // whose MARK names a trio member resolves to that mob on the second step.
        for (Entity current = e; current != null && seen.size() < 8 && seen.add(current.m_20148_());
             current = parent(current)) {
            if (EggheadCombat.trio(current)) return current;
            CompoundTag owner = current.getPersistentData();
            if (owner.m_128403_(MARK)) return current;
        }
        return null;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void spawned(EntityJoinLevelEvent event) {
        Entity child = event.getEntity();
        // Players and the trio members themselves are never stamped, and client levels are
        // skipped.
        if (event.isCanceled() || child.m_9236_().f_46443_ || child instanceof Player || EggheadCombat.trio(child)) return;
        Entity root = root(child), current = TICK.get();
        // A living child is stamped only through its own ownership chain; a non-living child may
        // also take the current scope's caster.
        if (root == null && child instanceof LivingEntity) return;
        Entity owner = root != null ? root : current;
        if (owner != null && !owner.m_20148_().equals(child.m_20148_())) {
            CompoundTag data = owner.getPersistentData();
            // Copies the owner's own MARK when it has one, so the stamp names the first caster in
            // a chain rather than an intermediate entity.
            child.getPersistentData().m_128362_(MARK, data.m_128403_(MARK) ? data.m_128342_(MARK) : owner.m_20148_());
        }
    }

    public static void ignited(Entity target) {
        Entity caster = TICK.get();
        // With an active caster other than the target, and fire ticks remaining, stores the
        // current game time plus those ticks. Example: time 1000 with 80 ticks stores 1080. Any
        // other call wipes the record.
        if (caster != null && !caster.m_20148_().equals(target.m_20148_()) && target.m_20094_() > 0)
            target.getPersistentData().m_128356_(FIRE, target.m_9236_().m_46467_() + target.m_20094_());
        else target.getPersistentData().m_128473_(FIRE);
    }

    public static void extinguished(Entity target) { target.getPersistentData().m_128473_(FIRE); }

    public static float amount(LivingEntity victim, DamageSource source, float amount) {
        if (amount <= 0.0f || victim.m_9236_().f_46443_) return amount;
        Entity direct = source.m_7640_(), causer = source.m_7639_();
        // It is enough for either the direct entity or the causing entity to resolve to a root.
        boolean linked = root(direct) != null || root(causer) != null;
        String id = source.m_19385_();
        // Damage with no entity at all is linked only by context: an explosion while another
        // entity's scope is open, or fire damage while the victim still burns inside its recorded
        // FIRE window.
        if (!linked && direct == null && causer == null) {
            Entity caster = TICK.get();
            linked = caster != null && !caster.m_20148_().equals(victim.m_20148_())
                    && (id.equals("explosion") || id.equals("explosion.player"));
            if (id.equals("onFire") && victim.m_20094_() > 0
                    && victim.getPersistentData().m_128454_(FIRE) >= victim.m_9236_().m_46467_()) linked = true;
        }
        // Example: 10 linked damage becomes 8; unlinked damage is returned as given.
        return linked ? amount * .8f : amount;
    }
}
