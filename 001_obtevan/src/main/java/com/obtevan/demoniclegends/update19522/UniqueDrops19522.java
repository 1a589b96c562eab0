/*
 * Keeps a listed weapon key from being dropped again while it is claimed by a player or reserved
 * by a dropped item, with the state kept in WeaponClaims19522. When a recognised non-player mob
 * dies, drops strips every recognised weapon from its loot. If the census is complete and a 5%
 * roll passes, it spawns one available candidate, tags it with its key and reserves it under the
 * drop's UUID. Claims come from inventories and ender chests (on login and staggered every 40
 * ticks) and from pickups. A reservation is released when its tagged item entity leaves a level
 * for a qualifying removal reason, or when the drop was not added to the world two ticks after
 * spawning.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.update19521.Bounty19521;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class UniqueDrops19522 {
    /**
     * until is the game time at which tick checks whether the spawned entity made it into a world.
     */
    private record Provisional(ItemEntity entity, String key, long until) {}
    /**
     * Static map shared by drops, tick and stop, keyed by the drop entity's UUID.
     */
    private static final Map<UUID, Provisional> PROVISIONAL = new HashMap<>();

    /**
     * Resolves the stack's item registry id through canonical, returning "" for an unregistered
     * item or any item that is not a listed weapon.
     */
    public static String key(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : WeaponRules19522.canonical(id.toString());
    }

    /**
     * rocks and loki always use their defaults. Other families use the distinct weapon keys found
     * in the equipment slots, in slot order, unless there are none or the family is shamrock. A
     * zoro mob holding nothing yields its three default swords.
     */
    public static List<String> weapons(LivingEntity entity) {
        String family = WeaponRules19522.family(CrewLimits19521.id(entity));
        if (family.isEmpty()) return List.of();
        if (family.equals("rocks") || family.equals("loki")) return WeaponRules19522.defaults(family);
        Set<String> weapons = new LinkedHashSet<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            String current = key(entity.m_6844_(slot));
            if (!current.isEmpty()) weapons.add(current);
        }
        return weapons.isEmpty() || family.equals("shamrock") ? WeaponRules19522.defaults(family) : List.copyOf(weapons);
    }

    /**
     * LOWEST priority lets other listeners act first, and cancelled events are skipped.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drops(LivingDropsEvent event) {
        if (event.isCanceled() || !(event.getEntity().m_9236_() instanceof ServerLevel level)
                || event.getEntity() instanceof Player) return;
        LivingEntity entity = event.getEntity();
        if (WeaponRules19522.family(CrewLimits19521.id(entity)).isEmpty()) return;
        WeaponClaims19522 claims = WeaponClaims19522.get(level.m_7654_());
        // Candidates are read from the equipment before the drop list is changed below.
        List<String> candidates = weapons(entity);
        // Every recognised weapon is removed from the normal loot even when no unique drop
        // follows, so weapons leave mobs only through the reserved path.
        event.getDrops().removeIf(drop -> !key(drop.m_32055_()).isEmpty());
        // Nothing drops until the census has completed. The roll passes for random values in [0,
        // 0.05).
        if (!claims.complete || !WeaponRules19522.roll(entity.m_217043_().m_188500_())) return;
        // The pool keeps distinct keys that are neither claimed nor pending and that name a
        // registered item.
        List<String> pool = candidates.stream().distinct().filter(claims::available)
                .filter(id -> ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))).toList();
        if (pool.isEmpty()) return;
        // Uniform pick; the pool is non-empty at this point.
        String selected = pool.get(entity.m_217043_().m_188503_(pool.size()));
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(selected));
        ItemEntity drop = new ItemEntity(level, entity.m_20185_(), entity.m_20186_() + 0.4, entity.m_20189_(), new ItemStack(item));
        // The key is stored in the entity data so leave can read it back and release the matching
        // reservation.
        Bounty19521.data(drop).m_128359_("NewEraUniqueWeapon19522", selected);
        claims.reserve(selected, drop.m_20148_());
        // Reserved before the drop is added, and checked two game ticks later by tick.
        PROVISIONAL.put(drop.m_20148_(), new Provisional(drop, selected, level.m_46467_() + 2L));
        event.getDrops().add(drop);
    }

    /**
     * Claims the key of every stack, plus every weapon id that items finds nested in its tag,
     * which also covers items stored inside other items. Repeated claims change nothing.
     */
    public static void inventory(ServerPlayer player) {
        WeaponClaims19522 claims = WeaponClaims19522.get(player.f_8924_);
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            String key = key(stack);
            if (!key.isEmpty()) claims.claim(key);
            if (stack.m_41782_()) WeaponClaims19522.items(stack.m_41784_()).forEach(claims::claim);
        }
        PlayerEnderChestContainer chest = player.m_36327_();
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack stack = chest.m_8020_(i);
            String key = key(stack);
            if (!key.isEmpty()) claims.claim(key);
            if (stack.m_41782_()) WeaponClaims19522.items(stack.m_41784_()).forEach(claims::claim);
        }
    }

    @SubscribeEvent
    public static void pickup(PlayerEvent.ItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String key = key(event.getStack());
        // Claims on pickup so a weapon counts as owned without waiting for the next inventory
        // scan.
        if (!key.isEmpty()) WeaponClaims19522.get(player.f_8924_).claim(key);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) inventory(player);
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ItemEntity item)) return;
        Entity.RemovalReason reason = item.m_146911_();
        // Only acts for removal reasons that pass m_146965_ and only for non-empty stacks.
        if (reason != null && reason.m_146965_() && !item.m_32055_().m_41619_()) {
            String key = Bounty19521.data(item).m_128461_("NewEraUniqueWeapon19522");
            // release drops the reservation only if it still belongs to this entity's UUID.
            if (!key.isEmpty()) WeaponClaims19522.get(level.m_7654_()).release(key, item.m_20148_());
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Drives the ownership census, which starts and finishes across several ticks.
        WeaponClaims19522.get(server).tick(server);
        for (var iterator = PROVISIONAL.entrySet().iterator(); iterator.hasNext();) {
            Provisional record = iterator.next().getValue();
            // Compares against the entity's own level time, and entries that are not yet due stay
            // in the map.
            if (record.entity.m_9236_().m_46467_() < record.until) continue;
            // The reservation is freed only if the drop never joined a world. Either way the entry
            // is removed, so each drop is checked once.
            if (!((IForgeEntity) record.entity).isAddedToWorld())
                WeaponClaims19522.get(server).release(record.key, record.entity.m_20148_());
            iterator.remove();
        }
        long time = server.m_129783_().m_46467_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Adding the entity id staggers scans, so each player is rescanned once every 40 ticks
            // at its own offset, and floorMod keeps the result in 0..39.
            if (Math.floorMod(player.m_19879_() + time, 40) == 0) inventory(player);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        // Signals the census thread to stop, and drops provisional entries that would otherwise
        // outlive this server.
        WeaponClaims19522.get(event.getServer()).stop();
        PROVISIONAL.clear();
    }

    private UniqueDrops19522() {}
}
