// Stand-in for Minecraft Forge: net.minecraftforge.common.ForgeHooks (the hooks the game calls to post Forge's events;
// the project's mixins target onLivingDeath and onLivingDamage).
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.*;
import net.minecraftforge.event.level.BlockEvent;

import java.util.HashMap;
import java.util.Map;

public class ForgeHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    /** The default attributes that EntityAttributeCreationEvent gave to the mods' entity types. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() { return FORGE_ATTRIBUTES; }

    /** Returns true when the entity may tick (the LivingTickEvent was not canceled). */
    public static boolean onLivingTick(LivingEntity entity) { return !MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(entity)); }

    /** Returns true when the attack goes on (players' attacks are posted later, from Player.hurt). */
    public static boolean onLivingAttack(LivingEntity entity, DamageSource src, float amount) {
        return entity instanceof Player || !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, src, amount));
    }
    public static boolean onPlayerAttack(LivingEntity entity, DamageSource src, float amount) {
        return !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, src, amount));
    }

    /** The damage after LivingHurtEvent (0 when canceled). */
    public static float onLivingHurt(LivingEntity entity, DamageSource src, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(entity, src, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }

    /** The damage after LivingDamageEvent (0 when canceled). */
    public static float onLivingDamage(LivingEntity entity, DamageSource src, float amount) {
        LivingDamageEvent event = new LivingDamageEvent(entity, src, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }

    /** Returns true when the death was canceled. */
    public static boolean onLivingDeath(LivingEntity entity, DamageSource src) { return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, src)); }

    /** Returns true when the drops were canceled. */
    public static boolean onLivingDrops(LivingEntity entity, DamageSource source, java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops, int lootingLevel, boolean recentlyHit) {
        return MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(entity, source, drops, lootingLevel, recentlyHit));
    }

    /** {distance, damage multiplier} after LivingFallEvent, or null when canceled. */
    public static float[] onLivingFall(LivingEntity entity, float distance, float damageMultiplier) {
        LivingFallEvent event = new LivingFallEvent(entity, distance, damageMultiplier);
        return MinecraftForge.EVENT_BUS.post(event) ? null : new float[] { event.getDistance(), event.getDamageMultiplier() };
    }

    public static LivingChangeTargetEvent onLivingChangeTarget(LivingEntity entity, LivingEntity originalTarget, LivingChangeTargetEvent.ILivingTargetType targetType) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(entity, originalTarget, targetType);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    public static void onLivingJump(LivingEntity entity) { MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(entity)); }

    /** Returns false when an AttackEntityEvent handler canceled the player's attack. */
    public static boolean onPlayerAttackTarget(Player player, net.minecraft.world.entity.Entity target) {
        return !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(player, target));
    }

    /** The result a handler set when it canceled the interaction, or null to go on. */
    public static net.minecraft.world.InteractionResult onInteractEntity(Player player, net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(player, hand, entity);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : null;
    }
    public static net.minecraft.world.InteractionResult onInteractEntityAt(Player player, net.minecraft.world.entity.Entity entity, net.minecraft.world.phys.Vec3 vec, net.minecraft.world.InteractionHand hand) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific(player, hand, entity, vec);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : null;
    }
    public static net.minecraft.world.InteractionResult onItemRightClick(Player player, net.minecraft.world.InteractionHand hand) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : null;
    }
    public static void onEmptyClick(Player player, net.minecraft.world.InteractionHand hand) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickEmpty(player, hand));
    }
    public static void onEmptyLeftClick(Player player) { MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickEmpty(player)); }

    /** A player's toss: the item entity enters the level unless an ItemTossEvent handler canceled it (then null, the stack is gone). */
    public static net.minecraft.world.entity.item.ItemEntity onPlayerTossEvent(Player player, net.minecraft.world.item.ItemStack item, boolean includeName) {
        net.minecraft.world.entity.item.ItemEntity ret = player.m_7197_(item, false, includeName);
        if (ret == null) return null;
        net.minecraftforge.event.entity.item.ItemTossEvent event = new net.minecraftforge.event.entity.item.ItemTossEvent(ret, player);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        if (!player.m_9236_().f_46443_) player.m_9236_().m_7967_(event.getEntity());
        return event.getEntity();
    }

    /** The table after LootTableLoadEvent (an empty one when a handler canceled it). */
    public static net.minecraft.world.level.storage.loot.LootTable loadLootTable(net.minecraft.resources.ResourceLocation name, net.minecraft.world.level.storage.loot.LootTable table) {
        net.minecraftforge.event.LootTableLoadEvent event = new net.minecraftforge.event.LootTableLoadEvent(name, table);
        return MinecraftForge.EVENT_BUS.post(event) ? new net.minecraft.world.level.storage.loot.LootTable() : event.getTable();
    }

    /** A rolled table's loot after each of Forge's global loot modifiers, in their order. */
    public static it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> modifyLoot(it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> loot, net.minecraft.world.level.storage.loot.LootContext context) {
        for (net.minecraftforge.common.loot.IGlobalLootModifier modifier : context.m_78952_().m_7654_().lootModifiers()) loot = modifier.apply(loot, context);
        return loot;
    }

    /** The experience the broken block drops, or -1 when a handler canceled the break. */
    public static int onBlockBreakEvent(Level level, GameType gameType, ServerPlayer player, BlockPos pos) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() ? -1 : event.getExpToDrop();
    }
}
