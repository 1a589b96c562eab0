/*
 * Plays an alternating bounce sound on the server for a living entity, either when it lands after
 * being airborne or when a ground-contact check from BoundmanContact19540 passes. State between
 * ticks lives in the entity's persistent data: last ground flag, airborne flag, cycle, period,
 * previous time in seconds and the next tick a sound is allowed. The tick-event handler drives
 * tick for LuffyWanoCountryEntity NPCs in form 1, and tick is public and also handles ServerPlayer
 * callers.
 */
package com.obtevan.demoniclegends.combat19538;

import com.obtevan.demoniclegends.combat19540.BoundmanContact19540;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.gear419532.LuffyGearCombat19532;
import com.obtevan.demoniclegends.gear419532.LuffyGears19532;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BoundmanBounce19538 {
    @SubscribeEvent
    public static void npc(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof LuffyWanoCountryEntity npc
                && LuffyGears19532.form(npc) == 1) {
            tick(npc);
        }
    }

    public static void tick(LivingEntity entity) {
        // Client-side calls return at once, so sounds and stored state change only on the server.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        boolean ground = entity.m_20096_();
        boolean wasGround = data.m_128471_("BoundmanGround19538");
        // Landing trigger: on the ground now, not on the ground last tick, and the air flag set by
        // airborne ticks since the last sound.
        int airStart = ground && !wasGround && data.m_128471_("BoundmanAir19538") ? 1 : 0;
        // Horizontal movement per tick times four, capped at 1.2: 0.2 blocks per tick gives 0.8,
        // and 0.5 gives 1.2.
        double speed = Math.min(1.2D, entity.m_20184_().m_165924_() * 4.0D);
        double period = BoundmanContact19540.period(speed);
        // Index of the period containing the current age in seconds: 50 ticks is 2.5 s, which with
        // period 0.5 is cycle 5; the parity of the cycle picks which of the two sounds plays.
        long cycle = (long) Math.floor((entity.f_19797_ / 20.0D) / period);

        // Contact bounces are skipped while locomotion owns the animation; any entity other than a
        // player or that NPC counts as owned, so it only gets landing sounds.
        boolean locomotionOwnsAnimation;
        if (entity instanceof ServerPlayer player) {
            locomotionOwnsAnimation = Gear4Controller19529.state(player).move() != 0;
        } else if (entity instanceof LuffyWanoCountryEntity npc) {
            locomotionOwnsAnimation = LuffyGearCombat19532.running(npc);
        } else {
            locomotionOwnsAnimation = true;
        }
        // Contact needs a stored cycle and an unchanged period, so the first tick and a tick where
        // the period just changed skip it; the check is given the previous and current times in
        // seconds.
        boolean contact = ground
                && !locomotionOwnsAnimation
                && !data.m_128471_("AsaGear4Flying19529")
                && data.m_128441_("BoundmanCycle19538")
                && data.m_128459_("BoundmanPeriod19538") == period
                && BoundmanContact19540.contact(data.m_128459_("BoundmanLife19540"),
                        entity.f_19797_ / 20.0D, speed);

        if ((airStart != 0 || contact) && level.m_46467_() >= data.m_128454_("BoundmanSound19538")) {
            ResourceLocation id = new ResourceLocation("demoniclegends",
                    cycle % 2 == 0L ? "boundman_bounce_1" : "boundman_bounce_2");
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(id);
            if (sound != null) {
                // With no registered sound nothing plays, but the cooldown and the air flag are
                // still updated.
                level.m_5594_(null, entity.m_20183_(), sound, SoundSource.PLAYERS, 1.5F, 1.0F);
            }
            // Five-tick cooldown between bounce sounds.
            data.m_128356_("BoundmanSound19538", level.m_46467_() + 5L);
            data.m_128379_("BoundmanAir19538", false);
        }
        // Set after the sound check, so a landing on this tick reads the flag left by earlier
        // airborne ticks.
        if (!ground) {
            data.m_128379_("BoundmanAir19538", true);
        }
        // Stored every tick, including the period and the current time that the next tick's
        // contact check compares against.
        data.m_128379_("BoundmanGround19538", ground);
        data.m_128356_("BoundmanCycle19538", cycle);
        data.m_128347_("BoundmanPeriod19538", period);
        data.m_128347_("BoundmanLife19540", entity.f_19797_ / 20.0D);
    }

    private BoundmanBounce19538() {}
}
