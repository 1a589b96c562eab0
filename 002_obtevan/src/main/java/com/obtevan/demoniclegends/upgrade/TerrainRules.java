/*
 * Gates world-changing actions behind one boolean game rule, GameRules.f_46132_, which allowed
 * reads. The set, setUpdate, remove and destroy wrappers check the rule before they forward to the
 * level, and they return false without touching the level when the rule is off. The explode
 * overloads all lead into one method that still makes the explosion but, with the rule off,
 * removes its block calculator, fire and interaction. The Detonate listener handles explosions
 * made outside these wrappers and empties their block list when an entity that owned accepts is
 * involved. addEntity is the one helper that never consults the rule.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FruitForms;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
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

/** Block, entity and explosion helpers gated by a world game rule. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class TerrainRules {
    /**
     * Reads the flag from the level's data on every call, so a change to the rule applies to the
     * next write; nothing is cached here.
     */
    public static boolean allowed(final LevelAccessor level) {
        return level.m_6106_().m_5470_().m_46207_(GameRules.f_46132_);
    }

    /**
     * Decides whether an entity counts as acting for this code. That is any entity whose type is
     * registered under the demoniclegends or neronaimu namespace, a projectile whose m_19749_
     * entity passes the same test, or a player with a FruitForms state or, as a ServerPlayer, a
     * Possession actor. Null and every other entity give false.
     */
    public static boolean owned(final Entity entity) {
        if (entity == null) return false;
        final ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id != null && (id.m_135827_().equals("demoniclegends") || id.m_135827_().equals("neronaimu")))
            return true;
        // Recurses on the projectile's m_19749_ entity, so a projectile from a fruit-form player
        // counts; a null result ends the chain with false through the first check.
        if (entity instanceof Projectile projectile) return owned(projectile.m_19749_());
        if (entity instanceof Player player)
            return FruitForms.state(player) != null
                    || player instanceof ServerPlayer server && Possession.actor(server) != null;
        return false;
    }

    /**
     * A level that is not a LevelAccessor cannot be checked and passes straight through. Otherwise
     * the && short-circuits, so the block is never written while the rule is off and the caller
     * gets false, as if the write had failed.
     */
    public static boolean set(final LevelWriter level, final BlockPos pos, final BlockState state, final int flags) {
        return (!(level instanceof LevelAccessor access) || allowed(access)) && level.m_7731_(pos, state, flags);
    }

    /**
     * Takes a Level, so unlike the LevelWriter overloads the rule is always checked here.
     */
    public static boolean setUpdate(final Level level, final BlockPos pos, final BlockState state) {
        return allowed(level) && level.m_46597_(pos, state);
    }

    public static boolean remove(final LevelWriter level, final BlockPos pos, final boolean move) {
        return (!(level instanceof LevelAccessor access) || allowed(access)) && level.m_46961_(pos, move);
    }

    public static boolean destroy(final LevelWriter level, final BlockPos pos, final boolean drop) {
        return (!(level instanceof LevelAccessor access) || allowed(access)) && level.m_7471_(pos, drop);
    }

    /**
     * Same gate as set: the forwarded call runs only when the level is not a LevelAccessor or the
     * rule is on.
     */
    public static boolean destroy(final LevelWriter level, final BlockPos pos, final boolean drop, final Entity actor, final int depth) {
        return (!(level instanceof LevelAccessor access) || allowed(access))
                && level.m_7740_(pos, drop, actor, depth);
    }

    public static boolean destroy(final LevelWriter level, final BlockPos pos, final boolean drop, final Entity actor) {
        return (!(level instanceof LevelAccessor access) || allowed(access)) && level.m_46953_(pos, drop, actor);
    }

    public static boolean set(final LevelWriter level, final BlockPos pos, final BlockState state,
                              final int flags, final int depth) {
        return (!(level instanceof LevelAccessor access) || allowed(access))
                && level.m_6933_(pos, state, flags, depth);
    }

    /**
     * Adds the entity whatever the rule says. A lightning bolt is tagged with the persistent
     * NewEraLightning flag first, so the flag is already there when the level receives it.
     */
    public static boolean addEntity(final LevelWriter level, final Entity entity) {
        if (entity instanceof LightningBolt) entity.getPersistentData().m_128379_("NewEraLightning", true);
        return level.m_7967_(entity);
    }

    /**
     * Calculator swapped in when the rule is off: m_6617_ gives Float.MAX_VALUE for every block
     * and m_6714_ gives false for every block.
     */
    private static final ExplosionDamageCalculator PROTECTED = new ExplosionDamageCalculator() {
        @Override
        public Optional<Float> m_6617_(final Explosion explosion, final BlockGetter level, final BlockPos pos,
                                       final BlockState state, final FluidState fluid) {
            return Optional.of(Float.MAX_VALUE);
        }

        @Override
        public boolean m_6714_(final Explosion explosion, final BlockGetter level, final BlockPos pos,
                               final BlockState state, final float power) {
            return false;
        }
    };

    /**
     * The shorter overloads pass a null damage source, a null calculator, and for this one fire
     * false. They all end in the eleven-argument method with particles true.
     */
    public static Explosion explode(final Level level, final Entity source, final double x, final double y,
                                    final double z, final float power, final Level.ExplosionInteraction interaction) {
        return explode(level, source, null, null, x, y, z, power, false, interaction);
    }

    public static Explosion explode(final Level level, final Entity source, final double x, final double y,
                                    final double z, final float power, final boolean fire,
                                    final Level.ExplosionInteraction interaction) {
        return explode(level, source, null, null, x, y, z, power, fire, interaction);
    }

    public static Explosion explode(final Level level, final Entity source, final DamageSource type,
                                    final ExplosionDamageCalculator behavior, final Vec3 position, final float power,
                                    final boolean fire, final Level.ExplosionInteraction interaction) {
        // Unpacks the vector's three fields as x, y and z.
        return explode(level, source, type, behavior, position.f_82479_, position.f_82480_, position.f_82481_,
                power, fire, interaction);
    }

    public static Explosion explode(final Level level, final Entity source, final DamageSource type,
                                    final ExplosionDamageCalculator behavior, final double x, final double y,
                                    final double z, final float power, final boolean fire,
                                    final Level.ExplosionInteraction interaction) {
        return explode(level, source, type, behavior, x, y, z, power, fire, interaction, true);
    }

    /**
     * Reads the rule once and uses that one value for all three swaps. With the rule off, a call
     * with fire true and ExplosionInteraction.BLOCK reaches the level with PROTECTED, fire false
     * and ExplosionInteraction.NONE. Source, damage source, position, power and particles pass
     * through unchanged, and the level call is made either way.
     */
    public static Explosion explode(final Level level, final Entity source, final DamageSource type,
                                    final ExplosionDamageCalculator behavior, final double x, final double y,
                                    final double z, final float power, final boolean fire,
                                    final Level.ExplosionInteraction interaction, final boolean particles) {
        final boolean allowed = allowed(level);
        return level.m_255278_(source, type, allowed ? behavior : PROTECTED, x, y, z, power,
                allowed && fire, allowed ? interaction : Level.ExplosionInteraction.NONE, particles);
    }

    /**
     * Runs at LOWEST priority, so it sees the block list after handlers at higher priorities have
     * changed it. With the rule off it clears the list only when either of the explosion's two
     * entities (m_253049_ or m_252906_) is owned. Other explosions keep their blocks, and with the
     * rule on nothing changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void explosion(final ExplosionEvent.Detonate event) {
        if (!allowed(event.getLevel())
                && (owned(event.getExplosion().m_253049_()) || owned(event.getExplosion().m_252906_())))
            event.getAffectedBlocks().clear();
    }
}
