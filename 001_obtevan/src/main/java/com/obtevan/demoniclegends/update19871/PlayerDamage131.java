package com.obtevan.demoniclegends.update19871;

import com.obtevan.demoniclegends.update19526.CombatEffect19526;
import com.obtevan.demoniclegends.update19526.Swords19526;
import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.venom1980.MagellanEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Softens damage that NPCs from a fixed set of registry namespaces deal to server players. effect
 * records which NPC applied a wither, poison, venom or burn effect, with an expiry tick, so that
 * residual can trace later owner-less damage-over-time back to it. damage halves the hit and sets
 * one sword case to a flat 3. For players whose bounty is at least 5e9, it also caps each hit at
 * 15% of maximum health and all hits in a 20-tick window at 45%.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PlayerDamage131 {
    /**
     * Null and players never count; the match uses the namespace of the entity type's registry id.
     */
    public static boolean npc(LivingEntity source) {
        if (source == null || source instanceof Player) {
            return false;
        }
        String id = EntityType.m_20613_(source.m_6095_()).m_135827_();
        return id.equals("minepiece") || id.equals("demoniclegends")
                || id.equals("neronaimu") || id.equals("doflamingomob");
    }

    /**
     * A hit counts as a technique when the direct entity is not the attacker, when the damage type
     * id is not "mob", or when "skill" is nonzero and not 1 modulo 100. Example: 101 is treated as
     * plain melee, and 102 is a technique.
     */
    public static boolean technique(DamageSource source, LivingEntity attacker) {
        String type = source.m_19385_();
        int skill = (int) attacker.getPersistentData().m_128459_("skill");
        return source.m_7640_() != attacker || !type.equals("mob")
                || (skill != 0 && Math.floorMod(skill, 100) != 1);
    }

    /**
     * Example with bounty: base 40 and max 20 give reduced 20, capped at max(1, 3) = 3. Without
     * bounty the result is 20. gaban always returns 3 for any positive finite base.
     */
    public static float amount(float base, float maxHealth, boolean bounty,
            boolean gaban) {
        if (base <= 0.0F || !Float.isFinite(base)) {
            return 0.0F;
        }
        if (gaban) {
            return 3.0F;
        }
        float reduced = base * 0.5F;
        return bounty ? Math.min(reduced, Math.max(1.0F, maxHealth * 0.15F))
                : reduced;
    }

    private static boolean dot(DamageSource source) {
        String type = source.m_19385_();
        return type.equals("wither") || type.equals("poison")
                || type.equals("magic") || type.equals("onFire");
    }

    /**
     * Only the four damage-over-time type ids qualify. Returns null when no owner is recorded or
     * the recorded expiry tick is already past.
     */
    private static LivingEntity residual(ServerPlayer player,
            DamageSource source) {
        if (!dot(source) || !(player.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_("NpcDebuffOwner131")
                || data.m_128454_("NpcDebuffUntil131")
                < level.m_46467_()) {
            return null;
        }
        return CombatSource131.owner(
                level.m_8791_(data.m_128342_("NpcDebuffOwner131")));
    }

    /**
     * Expiry is now plus the effect duration clamped to 20..1200 ticks. A later qualifying effect
     * overwrites both owner and expiry.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void effect(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        LivingEntity owner = CombatSource131.owner(event.getEffectSource());
        if (!npc(owner)) {
            return;
        }
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(
                event.getEffectInstance().m_19544_());
        if (key == null) {
            return;
        }
        String path = key.m_135815_();
        if (!path.contains("wither") && !path.contains("poison")
                && !path.contains("venom") && !path.contains("burn")) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        data.m_128362_("NpcDebuffOwner131", owner.m_20148_());
        data.m_128356_("NpcDebuffUntil131",
                player.m_9236_().m_46467_() + Math.min(1200, Math.max(20,
                        event.getEffectInstance().m_19557_())));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        LivingEntity source = CombatSource131.owner(event.getSource());
        if (source == null) {
            source = residual(player, event.getSource());
        }
        // && binds tighter than ||: the hit is left alone when the source is not an NPC, or when
        // it is not a MagellanEntity and the hit is not a technique. So a Magellan's plain melee
        // is still reduced.
        if (!npc(source) || !(source instanceof MagellanEntity)
                && !technique(event.getSource(), source)) {
            return;
        }
        boolean gaban = event.getSource().m_7640_() instanceof CombatEffect19526 e
                && (e.kind() == 7 && Swords19526.gaban(source));
        boolean bounty = Haki82.bounty(player) >= 5_000_000_000.0;
        float amount = amount(event.getAmount(), player.m_21233_(), bounty, gaban);
        // The window resets when it is missing, when the clock is behind it, or once 20 ticks have
        // passed. Example with max 20: the budget is 9, so three hits of 3 use it up and a fourth
        // hit in the same window becomes 0.
        if (bounty && !gaban) {
            CompoundTag data = player.getPersistentData();
            long now = player.m_9236_().m_46467_();
            if (!data.m_128441_("NpcHitWindow131") || now < data.m_128454_("NpcHitWindow131")
                    || now - data.m_128454_("NpcHitWindow131") >= 20L) {
                data.m_128356_("NpcHitWindow131", now);
                data.m_128350_("NpcHitSpent131", 0.0F);
            }
            amount = Math.min(amount, Math.max(0.0F,
                    player.m_21233_() * .45F - data.m_128457_("NpcHitSpent131")));
            data.m_128350_("NpcHitSpent131", data.m_128457_("NpcHitSpent131") + amount);
        }
        event.setAmount(amount);
    }
}
