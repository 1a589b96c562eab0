/*
 * Sets stats and damage multipliers for selected characters by their Allies90 id. apply runs on
 * the server when a living entity joins a level and again every 20 ticks. It rescales the hp
 * attribute from health, renames or equips some characters, and removes Joyboy's GEAR at value 3,
 * while effect denies that GEAR value before it is applied. hurt scales damage by the source
 * owner's multiplier from damage, at LOWEST priority.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.standalone.StandaloneEffects;

import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Stats90 {
    /**
     * Strips anything up to the first colon, then returns 550 when the rest equals a listed name
     * or has it as a "_"-joined prefix or suffix, 600 only for an exact "bogard", and 0 otherwise,
     * which apply treats as no change. Example: "minepiece:kizaru_boss" gives "kizaru_boss", which
     * starts with "kizaru_", so 550; "bogard_elite" gives 0.
     */
    public static double health(String id) {
        String key = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        for (String name : List.of("sengoku", "sakazuki", "akainu", "borsalino", "kizaru", "kuzan", "aokiji", "fujitora",
                "issho", "aramaki", "ryokugyu", "ryokugyuu", "greenbull", "green_bull")) {
            if (key.equals(name) || key.startsWith(name + "_") || key.endsWith("_" + name)) return 550;
        }
        return key.equals("bogard") ? 600 : 0;
    }

    /**
     * Lasts 300 ticks, and apply calls this every 20 ticks for imuko ids, so the effect is renewed
     * well before it runs out.
     */
    public static void infusion(LivingEntity e) {
        e.m_7292_(new MobEffectInstance(StandaloneEffects.INFUSION.get(), 300, 0, false, false));
    }

    /**
     * Starts at 1, takes ×1.3 for ids containing "ryuma", ×0.8 for a Luffy whose GEAR value is at
     * least 1, and ×1.3 more under the next condition. Example: a Luffy at GEAR 1 with no other
     * match gives 0.8, so a hit of 10 becomes 8.
     */
    public static double damage(LivingEntity e) {
        String id = Allies90.id(e);
        double result = id.contains("ryuma") ? 1.3 : 1;
        if (CombatState90.luffy(e)) {
            MobEffectInstance gear = e.m_21124_(MinepieceModMobEffects.GEAR.get());
            if (gear != null && gear.m_19564_() >= 1) result *= 0.8;
        }
        // && binds tighter than ||, so this is either an unflagged kaido_flaming or a Player with
        // FishPhase19831 at 3 who has FlamingDragonAvatar.
        if (id.equals("kaido_flaming") && !e.getPersistentData().m_128471_("BlueDragon19831") || e instanceof Player
                && e.getPersistentData().m_128451_("FishPhase19831") == 3 && e.getPersistentData().m_128403_("FlamingDragonAvatar")) result *= 1.3;
        return result;
    }

    public static void apply(LivingEntity e) {
        String id = Allies90.id(e);
        double health = health(id);
        AttributeInstance hp = e.m_21051_(Attributes.f_22276_);
        if (health > 0 && hp != null && hp.m_22115_() != health) {
            // keep the current health ratio when the max health changes
            float ratio = e.m_21223_() / Math.max(1, e.m_21233_());
            hp.m_22100_(health);
            // Clamped to 0..health. Example: 100 of 200 gives a ratio of 0.5, so with health 550
            // the entity is set to 275.
            e.m_21153_(Math.min((float) health, Math.max(0, ratio * (float) health)));
        }
        if (id.equals("imu") || id.equals("nerona_imu")) {
            AttributeInstance knockback = e.m_21051_(Attributes.f_22278_);
            // Only raises the value to 0.8 and leaves higher values alone; the name is reset
            // whenever it differs.
            if (knockback != null && knockback.m_22115_() < 0.8) knockback.m_22100_(0.8);
            if (!e.m_7755_().getString().equals("Saint Nerona Imu (King of the World)")) e.m_6593_(Component.m_237113_("Saint Nerona Imu (King of the World)"));
        }
        if (id.contains("imuko")) infusion(e);
        if (id.equals("bogard")) {
            SetStatusProcedure.execute(e, 29, 3, 9, 9);
            Item blade = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minepiece", "wado_ichimonji"));
            // Re-equips when either the item or its display name differs, so a swapped or renamed
            // weapon is replaced on the next pass.
            if (blade != null && (e.m_21205_().m_41720_() != blade || !e.m_21205_().m_41786_().getString().equals("Bogard's Legendary Sword"))) {
                ItemStack stack = new ItemStack(blade);
                stack.m_41714_(Component.m_237113_("Bogard's Legendary Sword"));
                e.m_8061_(EquipmentSlot.MAINHAND, stack);
            }
            // The Seigi19831 flag makes the chestplate a one-time grant; removing it later does
            // not bring it back.
            if (!e.getPersistentData().m_128471_("Seigi19831")) {
                Item chest = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minepiece", "uniform_marine_seigi_chestplate"));
                if (chest != null) e.m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
                e.getPersistentData().m_128379_("Seigi19831", true);
            }
        }
        if (id.contains("joyboy")) {
            MobEffectInstance gear = e.m_21124_(MinepieceModMobEffects.GEAR.get());
            if (gear != null && gear.m_19564_() == 3) e.m_21195_(MinepieceModMobEffects.GEAR.get());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void join(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof LivingEntity e)) return;
        apply(e);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (!e.m_9236_().f_46443_ && e.f_19797_ % 20 == 0) apply(e);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent event) {
        // A null or non-living owner fails the pattern match and leaves the amount unchanged.
        if (Allies90.owner(event.getSource().m_7639_()) instanceof LivingEntity e) event.setAmount((float) (event.getAmount() * damage(e)));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void effect(MobEffectEvent.Applicable event) {
        String id = Allies90.id(event.getEntity());
        MobEffectInstance instance = event.getEffectInstance();
        if (id.contains("joyboy") && instance.m_19544_() == MinepieceModMobEffects.GEAR.get() && instance.m_19564_() == 3) event.setResult(Event.Result.DENY);
    }

    private Stats90() {
    }
}
