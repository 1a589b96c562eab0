/*
 * Recognises Luffy-family entities, and spawns them by hand when a player right-clicks a block
 * with a spawn egg accepted by LuffyEggPolicy19540. Egg-spawned entities get a persistent
 * "LuffyEgg19538" flag. egg hands off to spawnEgg, which calls mark; the spawn handler also marks
 * entities finalised through the normal spawn-egg path. manual then reads the flag back.
 */
package com.obtevan.demoniclegends.combat19538;

import com.obtevan.demoniclegends.combat19540.LuffyEggPolicy19540;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;
import com.obtevan.demoniclegends.upgrade.IcePrison;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class ManualLuffy19538 {
    public static boolean family(Entity entity) {
        if (entity instanceof LuffyWanoCountryEntity || entity instanceof ElbaphLuffyEntity) {
            return true;
        }
        ResourceLocation key = EntityType.m_20613_(entity.m_6095_());
        // Apart from the two entity classes, any entity whose registry id is in the minepiece or
        // demoniclegends namespace and has "luffy" in its path counts, for example
        // "minepiece:luffy_gear5".
        return key != null && (key.m_135827_().equals("minepiece") || key.m_135827_().equals("demoniclegends")) && key.m_135815_().contains("luffy");
    }

    public static boolean manual(Entity entity) {
        return family(entity) && entity.getPersistentData().m_128471_("LuffyEgg19538");
    }

    public static boolean eggType(EntityType<?> type) {
        ResourceLocation key = EntityType.m_20613_(type);
        // The policy alone decides which eggs are intercepted. An accepted type that fails family
        // later makes spawnEgg return false.
        return key != null && LuffyEggPolicy19540.matches(key.m_135827_(), key.m_135815_());
    }

    public static void mark(Entity entity) {
        if (entity != null && family(entity)) {
            entity.getPersistentData().m_128379_("LuffyEgg19538", true);
            if (entity instanceof Mob mob) {
                mob.m_21530_();
            }
        }
    }

    public static boolean spawnEgg(ServerPlayer player, ItemStack stack, EntityType<?> type, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        // A null result or a non-Mob fails without consuming the egg.
        Entity created = type.m_20615_(level);
        if (!(created instanceof Mob mob)) {
            return false;
        }
        if (!family(created)) {
            return false;
        }
        // Marked before finalising so spawn handlers see the flag, and marked again after the
        // stack's tag is applied so the flag stays present afterwards.
        mark(mob);
        // Centres the mob on the block's x and z, facing the player's yaw with zero pitch.
        mob.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(pos), MobSpawnType.SPAWN_EGG, null, stack.m_41783_());
        // A cancelled or rejected spawn discards the mob and returns before the stack is shrunk,
        // so the egg is kept.
        if (mob.isSpawnCancelled()) {
            mob.m_146870_();
            return false;
        }
        if (stack.m_41788_()) {
            mob.m_6593_(stack.m_41786_());
        }
        EntityType.m_20620_(level, player, mob, stack.m_41783_());
        mark(mob);
        if (!level.m_7967_(mob)) {
            mob.m_146870_();
            return false;
        }
        // The egg is consumed only after a successful add, and not when m_7500_ holds.
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }
        return true;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void egg(PlayerInteractEvent.RightClickBlock event) {
        // Lowest priority lets other handlers cancel first; a cancelled event, a non-server player
        // or a missing face is left alone.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player) || !(event.getItemStack().m_41720_() instanceof SpawnEggItem egg) || event.getFace() == null) {
            return;
        }
        ItemStack stack = event.getItemStack();
        EntityType<?> type = egg.m_43228_(stack.m_41783_());
        // A rejected egg, a frozen player or a failed m_36204_ check returns without cancelling,
        // leaving default handling in place.
        if (!eggType(type) || IcePrison.frozen(player) || !player.m_36204_(event.getPos(), event.getFace(), stack)) {
            return;
        }
        // Cancelling before spawning stops the normal egg use from spawning a second entity.
        event.setCanceled(true);
        ServerLevel level = player.m_284548_();
        // Spawn inside the clicked block if it has no collision, otherwise on the clicked face.
        BlockPos target = level.m_8055_(event.getPos()).m_60812_(level, event.getPos()).m_83281_() ? event.getPos() : event.getPos().m_121945_(event.getFace());
        boolean spawned = false;
        try {
            spawned = spawnEgg(player, stack, type, target);
        } catch (RuntimeException exception) {
            LoggerFactory.getLogger("NewEraSpawns").error("Luffy spawn egg failed for {} at {}", EntityType.m_20613_(type), target, exception);
        }
        event.setCancellationResult(spawned ? InteractionResult.SUCCESS : InteractionResult.FAIL);
        if (!spawned) {
            player.m_5661_(Component.m_237113_("Luffy could not spawn here. The egg was kept; check server spawn permissions or the log."), false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void spawn(MobSpawnEvent.FinalizeSpawn event) {
        // Every spawn-egg spawn is passed on, and mark ignores entities outside the family.
        if (event.getSpawnType() == MobSpawnType.SPAWN_EGG) {
            mark(event.getEntity());
        }
    }

    private ManualLuffy19538() {}
}
