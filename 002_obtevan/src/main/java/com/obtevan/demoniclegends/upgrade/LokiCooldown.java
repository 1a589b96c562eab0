/*
 * Caps Loki technique cooldowns at TICKS (140) ticks. used() sets every ready time to now plus
 * TICKS on the entity, on its avatar owner and in three reflected LegendEntity fields, and those
 * fields count against the entity's tick counter instead of game time. migrate() is a one-time
 * pass, guarded by a persistent flag, that lowers any stored value lying further ahead than that.
 * It runs from the tick handler and before every ready check. ready() compares game time with the
 * stored key.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;

import java.lang.reflect.Field;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiCooldown {
    public static final int TICKS = 140;
    public static final String KEY = "LokiTechniqueReady151";
    /**
     * Resolved once at class load; a missing field raises ExceptionInInitializerError, so the
     * class fails to load.
     */
    private static final Field[] FIELDS = fields();

    private static Field[] fields() {
        try {
            Field[] out = new Field[3];
            int i = 0;
            for (String name : new String[]{"nextSpecial", "nextBeam", "nextBlast"}) {
                Field f = LegendEntity.class.getDeclaredField(name);
                f.setAccessible(true);
                out[i++] = f;
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * getLong reads 0 for an absent key, so an entity with no stored time is ready.
     */
    public static boolean ready(LivingEntity entity) {
        return entity.m_9236_().m_46467_() >= entity.getPersistentData().m_128454_(KEY);
    }

    /**
     * Entities that are not Loki are always ready. Loki is migrated first, so stale long cooldowns
     * are clamped before the check, and an avatar owner, when present, must be ready too.
     */
    public static boolean ready(LegendEntity entity) {
        if (entity.profile() != Profile.LOKI) return true;
        migrate(entity);
        return ready((LivingEntity) entity)
                && (entity.avatarOwner() == null || ready(entity.avatarOwner()));
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof LegendEntity l && l.profile() == Profile.LOKI) migrate(l);
    }

    // One-time clamp of stored cooldowns so none ends later than TICKS from now.
    private static void migrate(LegendEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // The flag is written before clamping, so the pass runs once per saved entity. Client-side
        // calls do nothing and leave the flag unset.
        if (entity.m_9236_().f_46443_ || data.m_128471_("LokiCooldown158Migrated")) return;
        data.m_128379_("LokiCooldown158Migrated", true);
        // For example, at game time 5000 the cap is 5140, so a stored 9000 becomes 5140 and a
        // stored 3000 is kept.
        final long ready = entity.m_9236_().m_46467_() + TICKS;
        for (String key : new String[]{
                KEY, "LokiLightningReady", "LokiBarrageReady", "IceHammerReady", "UpgradeNextAttack"}) {
            if (data.m_128454_(key) > ready) data.m_128356_(key, ready);
        }
        if (entity.avatarOwner() instanceof ServerPlayer player) migratePlayer(player);
        try {
            for (Field f : FIELDS) {
                // These fields count against the entity's tick counter, so they are capped at that
                // counter plus TICKS, not at game time.
                if (f.getInt(entity) > entity.f_19797_ + TICKS) f.setInt(entity, entity.f_19797_ + TICKS);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Loki cooldown fields", e);
        }
    }

    /**
     * Overwrites each ready time unconditionally, even when the existing one is later.
     */
    public static void used(LegendEntity entity) {
        if (entity.profile() != Profile.LOKI) return;
        final long ready = entity.m_9236_().m_46467_() + TICKS;
        entity.getPersistentData().m_128356_(KEY, ready);
        if (entity.avatarOwner() != null) entity.avatarOwner().getPersistentData().m_128356_(KEY, ready);
        for (String key : new String[]{
                "LokiLightningReady", "LokiBarrageReady", "IceHammerReady", "UpgradeNextAttack"}) {
            entity.getPersistentData().m_128356_(key, ready);
        }
        if (entity.avatarOwner() != null) {
            // Per-move ready keys are written only on the avatar owner, one for each entry in
            // LokiStyle.MOVES.
            for (int i = 0; i < LokiStyle.MOVES.length; i++) {
                entity.avatarOwner().getPersistentData().m_128356_("LokiReady_" + i, ready);
            }
        }
        try {
            for (Field f : FIELDS) f.setInt(entity, entity.f_19797_ + TICKS);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Loki cooldown fields", e);
        }
    }

    /**
     * Has its own migration flag and no client-side check. Besides the shared keys, it clamps
     * LokiReady_0 to LokiReady_5 and LegendsFruitReady2_0 to LegendsFruitReady2_2.
     */
    public static void migratePlayer(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_("LokiCooldown158Migrated")) return;
        data.m_128379_("LokiCooldown158Migrated", true);
        final long ready = player.m_9236_().m_46467_() + TICKS;
        for (String key : new String[]{
                KEY, "LokiLightningReady", "LokiBarrageReady", "IceHammerReady", "UpgradeNextAttack"}) {
            if (data.m_128454_(key) > ready) data.m_128356_(key, ready);
        }
        for (int i = 0; i < 6; i++) {
            String key = "LokiReady_" + i;
            if (data.m_128454_(key) > ready) data.m_128356_(key, ready);
        }
        for (int i = 0; i < 3; i++) {
            final String key = "LegendsFruitReady2_" + i;
            if (data.m_128454_(key) > ready) data.m_128356_(key, ready);
        }
    }

    private LokiCooldown() {}
}
