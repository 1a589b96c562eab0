/*
 * Limits Guardian Halo entities to a fixed lifetime by writing private fields of GuardianHalo
 * through reflection and saving a deadline in the halo's persistent data. The owner's persistent
 * data holds the halo's UUID, a permanence flag, the expiry time and a cooldown before it can be
 * granted again. The tick, source and removed hooks remove the halo once the deadline passes and
 * clear the owner's halo data and speed modifier.
 */
package com.obtevan.demoniclegends.update19852;

import com.obtevan.demoniclegends.GuardianHalo;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;

/** Bounds Guardian Halo grants to {@link #DURATION} ticks. */
public final class HaloLease112 {
    /**
     * 3600 ticks.
     */
    public static final int DURATION = 3600;

    private static final String DEADLINE = "GuardianHaloDeadline19852";
    private static final String REST = "GuardianHaloRegrant19852";
    private static final UUID SPEED =
            UUID.fromString("a2b46977-232b-4be6-b542-3464b87ed651");

    /**
     * Looked up once when the class loads. A missing field fails class initialization.
     */
    private static final Field EXPIRES = field("expires");
    private static final Field PERMANENT = field("permanent");
    private static final Field GRANTOR = field("grantorId");
    private static final Field OWNER = field("OWNER");

    private static Field field(String name) {
        try {
            Field field = GuardianHalo.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException cause) {
            throw new ExceptionInInitializerError(cause);
        }
    }

    private static void expire(GuardianHalo halo, long when) {
        try {
            EXPIRES.setLong(halo, when);
            PERMANENT.setBoolean(halo, false);
            // Clearing permanent and the grantor makes the written expiry the only end point the
            // halo itself tracks.
            GRANTOR.set(halo, null);
        } catch (ReflectiveOperationException cause) {
            throw new IllegalStateException(cause);
        }
        // The deadline is also saved in the halo's own persistent data, which the tick and source
        // hooks check.
        halo.getPersistentData().m_128356_(DEADLINE, when);
    }

    /** Caps the halo's expiry at {@link #DURATION} ticks from now and persists the deadline. */
    public static void bound(GuardianHalo halo, LivingEntity owner) {
        if (halo == null || !(halo.m_9236_() instanceof ServerLevel server)) return;
        long now = server.m_46467_();
        long until;
        try {
            until = EXPIRES.getLong(halo);
        } catch (ReflectiveOperationException cause) {
            throw new IllegalStateException(cause);
        }
        // Expiries that are unset, set to Long.MAX_VALUE or beyond the window are capped. With now
        // = 10000, an expiry of 20000 becomes 13600, while 12000 is kept.
        if (until <= 0L || until == Long.MAX_VALUE || until > now + DURATION) {
            until = now + DURATION;
        }
        expire(halo, until);
        CompoundTag data = owner.getPersistentData();
        data.m_128379_("ImuGuardianPermanent29", true);
        data.m_128356_("ImuGuardianUntil", until);
    }

    /** Starts a full-duration halo and a regrant cooldown ending 1200 ticks after it expires. */
    public static void granted(GuardianHalo halo, LivingEntity owner, LivingEntity grantor) {
        long now = owner.m_9236_().m_46467_();
        long until = now + DURATION;
        expire(halo, until);
        CompoundTag data = owner.getPersistentData();
        data.m_128379_("ImuGuardianPermanent29", true);
        data.m_128356_("ImuGuardianUntil", until);
        // The cooldown ends 1200 ticks after the halo does. Granted at 10000, the halo ends at
        // 13600 and a new grant is allowed from 14800.
        data.m_128356_(REST, until + 1_200L);
    }

    public static boolean issue(GuardianHalo halo, LivingEntity owner, LivingEntity grantor) {
        if (halo == null) return false;
        granted(halo, owner, grantor);
        return true;
    }

    public static boolean available(LivingEntity owner) {
        CompoundTag data = owner.getPersistentData();
        long now = owner.m_9236_().m_46467_();
        return now >= data.m_128454_(REST)
                && (!data.m_128403_("ImuGuardianHalo") || now >= data.m_128454_("ImuGuardianUntil"));
    }

    private static void clear(LivingEntity owner, GuardianHalo halo) {
        CompoundTag data = owner.getPersistentData();
        // When the owner records a different halo UUID, the halo being cleared is an old one, so
        // the current halo's data is left alone.
        if (halo != null && data.m_128403_("ImuGuardianHalo")
                && !data.m_128342_("ImuGuardianHalo").equals(halo.m_20148_())) return;
        AttributeInstance speed = owner.m_21051_(Attributes.f_22279_);
        // Removes only the modifier with the SPEED UUID from movement speed.
        if (speed != null) speed.m_22120_(SPEED);
        data.m_128473_("ImuGuardianPermanent29");
        data.m_128473_("ImuGuardianUntil");
        data.m_128473_("ImuGuardianHalo");
    }

    public static void tick(GuardianHalo halo) {
        LivingEntity owner = halo.owner();
        if (owner == null || !owner.m_6084_()) {
            // Only the server discards an orphaned halo, because entity removal is decided there.
            if (!halo.m_9236_().f_46443_) halo.m_146870_();
            return;
        }
        // Keeps the halo 0.5 blocks above the owner's head. This runs on both sides before the
        // server-only checks below.
        halo.m_6034_(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() + 0.5, owner.m_20189_());
        if (!(halo.m_9236_() instanceof ServerLevel server)) return;
        // A halo with no saved deadline, such as one created before this lease existed, is bounded
        // on its first server tick.
        if (!halo.getPersistentData().m_128441_(DEADLINE)) bound(halo, owner);
        if (server.m_46467_() >= halo.getPersistentData().m_128454_(DEADLINE)) {
            clear(owner, halo);
            halo.m_146870_();
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Integer> accessor = (EntityDataAccessor<Integer>) OWNER.get(null);
            halo.m_20088_().m_135381_(accessor, owner.m_19879_());
        } catch (ReflectiveOperationException cause) {
            throw new IllegalStateException(cause);
        }
    }

    public static void source(LivingEvent.LivingTickEvent event) {
        LivingEntity owner = event.getEntity();
        // The check runs every 20 ticks, and only on the server.
        if (!(owner.m_9236_() instanceof ServerLevel server) || owner.f_19797_ % 20 != 0) return;
        CompoundTag data = owner.getPersistentData();
        if (!data.m_128471_("ImuGuardianPermanent29") && !data.m_128403_("ImuGuardianHalo")) return;
        Entity found = data.m_128403_("ImuGuardianHalo")
                ? server.m_8791_(data.m_128342_("ImuGuardianHalo")) : null;
        if (found instanceof GuardianHalo halo) {
            if (!halo.getPersistentData().m_128441_(DEADLINE)) bound(halo, owner);
            if (server.m_46467_() >= halo.getPersistentData().m_128454_(DEADLINE)) {
                clear(owner, halo);
                halo.m_146870_();
            }
            return;
        }
        // The recorded halo is not loaded or is not a GuardianHalo, so the owner's halo data and
        // speed modifier are cleared.
        clear(owner, null);
    }

    public static void removed(GuardianHalo halo, Entity.RemovalReason reason) {
        // Clears owner data only on the server and only for removals whose reason passes its own
        // check. Other removals leave the owner's data in place.
        if (!reason.m_146965_() || halo.m_9236_().f_46443_) return;
        LivingEntity owner = halo.owner();
        if (owner != null) clear(owner, halo);
    }

    private HaloLease112() {}
}
