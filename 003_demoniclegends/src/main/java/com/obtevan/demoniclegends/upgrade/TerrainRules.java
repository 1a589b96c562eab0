/*
 * Wraps block writes and explosions so that they only change terrain while the level's game rule
 * allows it. Each block helper applies that check only when the writer is also a LevelAccessor.
 * Writers that are not pass straight through. Explosions from a server level with a source and
 * block interaction go to ImpactExplosion.nativeBlast. Other explosions use vanilla, swapped for a
 * block-proof calculator with no fire and no block interaction when the rule is off. An explosion
 * event handler also empties the affected-block list of explosions caused by owned entities, which
 * catches blasts that bypass these wrappers.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.ImpactExplosion;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelWriter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Block-changing wrappers that respect the terrain game rule. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TerrainRules {
    /** True only when the game rule permits terrain changes. */
    public static boolean allowed(LevelAccessor level) {
        // Reads the boolean rule from the level data's GameRules on every call, so a rule change
        // takes effect immediately.
        return level.m_6106_().m_5470_().m_46207_(GameRules.f_46132_);
    }

    /** Identifies entities of this mod or its companion, their projectiles, and transformed or possessing players. */
    public static boolean owned(Entity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Any entity registered under either namespace counts, whatever its current owner or
        // state.
        if (id != null && (id.m_135827_().equals("demoniclegends") || id.m_135827_().equals("neronaimu"))) return true;
        // A projectile inherits ownership from its owner, checked recursively; an ownerless
        // projectile recurses into the null case and returns false.
        if (entity instanceof Projectile projectile) return owned(projectile.m_19749_());
        // Plain players count only while they hold a fruit form or act through a Possession
        // session; the session check is only possible for server players.
        return entity instanceof Player player && (FruitForms.state(player) != null || player instanceof ServerPlayer fruits && Possession.actor(fruits) != null);
    }

    public static boolean set(LevelWriter level, BlockPos position, BlockState state, int flags) {
        // A refused write returns false, the same result a failed vanilla write gives, so callers
        // need no extra branch.
        return !(level instanceof LevelAccessor access) || allowed(access) ? level.m_7731_(position, state, flags) : false;
    }

    /**
     * The rule is checked first, so the block update is never attempted while terrain changes are
     * disallowed.
     */
    public static boolean setUpdate(Level level, BlockPos position, BlockState state) { return allowed(level) && level.m_46597_(position, state); }

    public static boolean remove(LevelWriter level, BlockPos position, boolean moving) { return !(level instanceof LevelAccessor access) || allowed(access) ? level.m_46961_(position, moving) : false; }

    public static boolean destroy(LevelWriter level, BlockPos position, boolean drop) { return !(level instanceof LevelAccessor access) || allowed(access) ? level.m_7471_(position, drop) : false; }

    public static boolean destroy(LevelWriter level, BlockPos position, boolean drop, Entity entity, int recursion) {
        return !(level instanceof LevelAccessor access) || allowed(access) ? level.m_7740_(position, drop, entity, recursion) : false;
    }

    public static boolean destroy(LevelWriter level, BlockPos position, boolean drop, Entity entity) {
        return !(level instanceof LevelAccessor access) || allowed(access) ? level.m_46953_(position, drop, entity) : false;
    }

    public static boolean set(LevelWriter level, BlockPos position, BlockState state, int flags, int recursion) {
        return !(level instanceof LevelAccessor access) || allowed(access) ? level.m_6933_(position, state, flags, recursion) : false;
    }

    /** Adds an entity, marking lightning bolts with the NewEraLightning flag. */
    public static boolean addEntity(LevelWriter level, Entity entity) {
        // The flag is set before the entity is added, so it is already present when the bolt joins
        // the level.
        if (entity instanceof LightningBolt) entity.getPersistentData().m_128379_("NewEraLightning", true);
        return level.m_7967_(entity);
    }

    /**
     * Gives every block maximum blast resistance and refuses its destruction, so a vanilla
     * explosion still damages entities but leaves terrain intact.
     */
    private static final ExplosionDamageCalculator PROTECTED = new ExplosionDamageCalculator() {
        @Override public Optional<Float> m_6617_(Explosion explosion, BlockGetter level, BlockPos position, BlockState state, FluidState fluid) { return Optional.of(Float.MAX_VALUE); }
        @Override public boolean m_6714_(Explosion explosion, BlockGetter level, BlockPos position, BlockState state, float power) { return false; }
    };

    public static Explosion explode(Level level, Entity source, double x, double y, double z, float size, Level.ExplosionInteraction interaction) {
        return explode(level, source, null, null, x, y, z, size, false, interaction);
    }

    public static Explosion explode(Level level, Entity source, double x, double y, double z, float size, boolean fire, Level.ExplosionInteraction interaction) {
        return explode(level, source, null, null, x, y, z, size, fire, interaction);
    }

    public static Explosion explode(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, Vec3 center, float size, boolean fire, Level.ExplosionInteraction interaction) {
        return explode(level, source, damageSource, calculator, center.f_82479_, center.f_82480_, center.f_82481_, size, fire, interaction);
    }

    public static Explosion explode(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float size, boolean fire, Level.ExplosionInteraction interaction) {
        return explode(level, source, damageSource, calculator, x, y, z, size, fire, interaction, true);
    }

    public static Explosion explode(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator, double x, double y, double z, float size, boolean fire, Level.ExplosionInteraction interaction, boolean damageEntities) {
        // In this path the calculator, fire and damageEntities arguments are not passed on; only
        // the TNT interaction is distinguished from other non-NONE modes.
        if (level instanceof ServerLevel server && source != null && interaction != Level.ExplosionInteraction.NONE) {
            return ImpactExplosion.nativeBlast(server, source, damageSource, new Vec3(x, y, z), size, interaction == Level.ExplosionInteraction.TNT);
        }
        boolean terrain = allowed(level);
        // With terrain disallowed, three things change together: PROTECTED replaces the caller's
        // calculator, fire is forced off and interaction becomes NONE. Any one alone would still
        // let blocks change.
        return level.m_255278_(source, damageSource, terrain ? calculator : PROTECTED, x, y, z, size, terrain && fire, terrain ? interaction : Level.ExplosionInteraction.NONE, damageEntities);
    }

    /** Clears the affected blocks of owned explosions when terrain changes are not allowed. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void explosion(ExplosionEvent.Detonate event) {
        // Runs at lowest priority so it sees the final block list after other handlers, and clears
        // it only when either entity the explosion reports is owned.
        if (!allowed(event.getLevel()) && (owned(event.getExplosion().m_253049_()) || owned(event.getExplosion().m_252906_()))) event.getAffectedBlocks().clear();
    }
}
