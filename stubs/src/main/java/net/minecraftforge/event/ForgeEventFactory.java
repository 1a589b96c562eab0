// Stand-in for Minecraft Forge: net.minecraftforge.event.ForgeEventFactory (posts events and turns their outcome into the game's answer).
package net.minecraftforge.event;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;

import java.util.List;

public class ForgeEventFactory {
    /** Whether the entity may change the world: the event's Result, else the mobGriefing game rule. */
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        if (entity == null) return level.m_46469_().m_46207_(GameRules.f_46132_);
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        Event.Result result = event.getResult();
        return result == Event.Result.DEFAULT ? level.m_46469_().m_46207_(GameRules.f_46132_) : result == Event.Result.ALLOW;
    }

    /** True when the entity may destroy the block. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !MinecraftForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state));
    }

    /** True when the explosion was canceled. */
    public static boolean onExplosionStart(Level level, Explosion explosion) { return MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(level, explosion)); }

    public static void onExplosionDetonate(Level level, Explosion explosion, List<Entity> list, double diameter) {
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, list));
    }

    /** True when the placement was canceled. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot blockSnapshot, Direction direction) {
        BlockState placedAgainst = blockSnapshot.getLevel().m_8055_(blockSnapshot.getPos().m_121945_(direction.m_122424_()));
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(blockSnapshot, placedAgainst, entity));
    }

    /** True when the placement was canceled. */
    public static boolean onMultiBlockPlace(Entity entity, List<BlockSnapshot> blockSnapshots, Direction direction) {
        BlockSnapshot snap = blockSnapshots.get(0);
        BlockState placedAgainst = snap.getLevel().m_8055_(snap.getPos().m_121945_(direction.m_122424_()));
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityMultiPlaceEvent(blockSnapshots, placedAgainst, entity));
    }

    /** Posts FinalizeSpawn, then runs the mob's finalizeSpawn unless canceled; null when the spawn was cancelled. */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), difficulty, spawnType, spawnData, spawnTag, null);
        if (!MinecraftForge.EVENT_BUS.post(event))
            event.setSpawnData(mob.m_6518_(level, event.getDifficulty(), spawnType, event.getSpawnData(), event.getSpawnTag()));
        return event.isSpawnCancelled() ? null : event.getSpawnData();
    }

    /** The amount to heal after LivingHealEvent (0 when canceled). */
    public static float onLivingHeal(LivingEntity entity, float amount) {
        LivingHealEvent event = new LivingHealEvent(entity, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }

    /** Posts AttachCapabilitiesEvent for a new object; the dispatcher holds what was attached (null when nothing was). */
    public static <T> net.minecraftforge.common.capabilities.CapabilityDispatcher gatherCapabilities(Class<? extends T> type, T provider, net.minecraftforge.common.capabilities.ICapabilityProvider parent) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        AttachCapabilitiesEvent<T> event = new AttachCapabilitiesEvent(type, provider);
        MinecraftForge.EVENT_BUS.post(event);
        java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraftforge.common.capabilities.ICapabilityProvider> caps = new java.util.LinkedHashMap<>();
        if (parent != null) caps.put(new net.minecraft.resources.ResourceLocation("forge", "parent"), parent);
        caps.putAll(event.getCapabilities());
        return caps.isEmpty() && event.getListeners().isEmpty() ? null : new net.minecraftforge.common.capabilities.CapabilityDispatcher(caps, event.getListeners());
    }

    // Player lifecycle and item-use events, for the game's code to call where Forge does.
    public static net.minecraft.network.chat.Component getPlayerDisplayName(net.minecraft.world.entity.player.Player player, net.minecraft.network.chat.Component username) {
        net.minecraftforge.event.entity.player.PlayerEvent.NameFormat event = new net.minecraftforge.event.entity.player.PlayerEvent.NameFormat(player, username);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getDisplayname();
    }
    public static void firePlayerLoggedIn(net.minecraft.world.entity.player.Player player) { MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player)); }
    public static void firePlayerLoggedOut(net.minecraft.world.entity.player.Player player) { MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player)); }
    public static void firePlayerChangedDimensionEvent(net.minecraft.world.entity.player.Player player, net.minecraft.resources.ResourceKey<Level> fromDim, net.minecraft.resources.ResourceKey<Level> toDim) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(player, fromDim, toDim));
    }
    public static void firePlayerRespawnEvent(net.minecraft.world.entity.player.Player player, boolean endConquered) { MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(player, endConquered)); }
    public static void onPlayerClone(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.player.Player oldPlayer, boolean wasDeath) { MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.Clone(player, oldPlayer, wasDeath)); }
    public static void onStartEntityTracking(Entity entity, net.minecraft.world.entity.player.Player player) { MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.StartTracking(player, entity)); }
    public static void onStopEntityTracking(Entity entity, net.minecraft.world.entity.player.Player player) { MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.StopTracking(player, entity)); }
    public static void firePlayerItemPickupEvent(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.item.ItemEntity item, net.minecraft.world.item.ItemStack clone) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.ItemPickupEvent(player, item, clone));
    }

    /** The use duration after LivingEntityUseItemEvent.Start, or -1 when canceled. */
    public static int onItemUseStart(LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration) {
        var event = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Start(entity, item, duration);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getDuration();
    }
    public static int onItemUseTick(LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration) {
        var event = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Tick(entity, item, duration);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getDuration();
    }
    /** True when stopping the use was canceled. */
    public static boolean onUseItemStop(LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Stop(entity, item, duration));
    }
    /** The stack left after using the item, as LivingEntityUseItemEvent.Finish handlers set it. */
    public static net.minecraft.world.item.ItemStack onItemUseFinish(LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration, net.minecraft.world.item.ItemStack result) {
        var event = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish(entity, item, duration, result);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResultStack();
    }

    /** True when the impact was canceled. */
    public static boolean onProjectileImpact(net.minecraft.world.entity.projectile.Projectile projectile, net.minecraft.world.phys.HitResult ray) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.ProjectileImpactEvent(projectile, ray));
    }
    /** True when the strike was canceled. */
    public static boolean onEntityStruckByLightning(Entity entity, net.minecraft.world.entity.LightningBolt bolt) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityStruckByLightningEvent(entity, bolt));
    }
    public static net.minecraftforge.event.entity.EntityTeleportEvent.TeleportCommand onEntityTeleportCommand(Entity entity, double x, double y, double z) {
        var event = new net.minecraftforge.event.entity.EntityTeleportEvent.TeleportCommand(entity, x, y, z);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
    /** True when the entity may travel to the dimension. */
    public static boolean onTravelToDimension(Entity entity, net.minecraft.resources.ResourceKey<Level> dimension) {
        // When canceled, Forge also makes a container minecart drop its contents again; this stub
        // only returns the result.
        return !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityTravelToDimensionEvent(entity, dimension));
    }
    /** The extra life an expiring item gets, or -1 when it expires. */
    public static int onItemExpire(net.minecraft.world.entity.item.ItemEntity entity, net.minecraft.world.item.ItemStack item) {
        // The item is ignored: the event always starts at 6000 ticks, whereas Forge uses the
        // item's entity lifespan and returns -1 at once for an empty stack.
        var event = new net.minecraftforge.event.entity.item.ItemExpireEvent(entity, 6000);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getExtraLife() : -1;
    }
    public static net.minecraftforge.event.entity.player.ItemTooltipEvent onItemTooltip(net.minecraft.world.item.ItemStack itemStack, net.minecraft.world.entity.player.Player player,
            List<net.minecraft.network.chat.Component> list, net.minecraft.world.item.TooltipFlag flags) {
        var event = new net.minecraftforge.event.entity.player.ItemTooltipEvent(itemStack, player, list, flags);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
