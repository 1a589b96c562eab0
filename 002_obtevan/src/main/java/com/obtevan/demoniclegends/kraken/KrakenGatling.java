/*
 * Runs the skill from the owner's persistent data. tick starts it when the "skill" value equals
 * SKILL, then advances an age counter once per game tick and calls a finish routine after DURATION
 * ticks. begin resets the state and spawns the arms entity. cancel clears the running flag and
 * discards that entity. The arms entity checks running on each tick, so clearing the flag also
 * ends it on its next tick.
 */
package com.obtevan.demoniclegends.kraken;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Server-side state machine for the Kraken Gatling skill (skill 38). */
public final class KrakenGatling {
    public static final int SKILL = 38;

    public static boolean running(LivingEntity owner) {
        return owner.getPersistentData().m_128471_("KrakenCastActive156");
    }

    public static void begin(LivingEntity owner) {
        if (!(owner.m_9236_() instanceof ServerLevel server) || !StandaloneGears.five(owner)) return;
        // Cancelling first discards any arms entity left from an earlier cast, so only one exists
        // per owner.
        cancel(owner);
        CompoundTag data = owner.getPersistentData();
        data.m_128379_("KrakenCastActive156", true);
        data.m_128405_("KrakenCastAge156", 0);
        // Setting this to the previous tick lets the tick call in the same game tick pass the
        // once-per-tick guard and advance age to 1.
        data.m_128356_("KrakenSkillTick", server.m_46467_() - 1);
        data.m_128356_("KrakenUntil159", server.m_46467_() + KrakenPolicy.DURATION);
        KrakenArmsEntity arms = KrakenRegistry.ARMS.get().m_20615_(server);
        if (arms != null) {
            arms.launch(owner);
            // The UUID is stored only if the spawn succeeded, so cancel can later find and discard
            // this exact entity.
            if (server.m_7967_(arms)) data.m_128362_("KrakenCastEffect156", arms.m_20148_());
        }
        GumGumBarrages.animate(owner, false);
        if (owner instanceof ElbaphLuffyEntity elbaph) {
            elbaph.krakenActive(true);
            elbaph.setAnimation("kraken_gatling");
            elbaph.setAnimationProcedure("kraken_gatling");
        }
    }

    public static void cancel(LivingEntity owner) {
        if (owner instanceof ElbaphLuffyEntity elbaph) elbaph.krakenActive(false);
        CompoundTag data = owner.getPersistentData();
        data.m_128379_("KrakenCastActive156", false);
        if (owner.m_9236_() instanceof ServerLevel server && data.m_128403_("KrakenCastEffect156")) {
            Entity entity = server.m_8791_(data.m_128342_("KrakenCastEffect156"));
            if (entity instanceof KrakenArmsEntity) entity.m_146870_();
        }
        data.m_128473_("KrakenCastEffect156");
    }

    public static void tick(LivingEntity owner) {
        if (!(owner.m_9236_() instanceof ServerLevel server) || !StandaloneGears.five(owner)) return;
        // Players must keep PRESS_Z set; releasing it finishes the barrage at once.
        if (owner instanceof Player && !owner.getPersistentData().m_128471_("PRESS_Z")) {
            GumGumBarrages.finish(owner); return;
        }
        if (!running(owner)) {
            if ((int) owner.getPersistentData().m_128459_("skill") != SKILL) return;
            begin(owner);
        }
        if (owner instanceof ElbaphLuffyEntity elbaph) elbaph.krakenActive(true);
        CompoundTag data = owner.getPersistentData();
        // Advance at most once per game tick.
        if (data.m_128454_("KrakenSkillTick") == server.m_46467_()) return;
        data.m_128356_("KrakenSkillTick", server.m_46467_());
        // The age is stored and copied into cnt1 each tick.
        int age = data.m_128451_("KrakenCastAge156") + 1;
        data.m_128405_("KrakenCastAge156", age);
        data.m_128347_("cnt1", age);
        var movement = owner.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
        // Sets the base values of two animation attributes to -7 and 3 on each advancing tick.
        if (movement != null) movement.m_22100_(-7);
        var bounce = owner.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
        if (bounce != null) bounce.m_22100_(3);
        // The absolute deadline from begin is used when present; otherwise the tick count decides.
        // For example, begin at game time 500 ends the skill at 600.
        if (data.m_128441_("KrakenUntil159")
            ? server.m_46467_() >= data.m_128454_("KrakenUntil159")
            : age >= KrakenPolicy.DURATION) {
            if (owner instanceof LuffyWanoCountryEntity luffy) StandaloneGears.finish(luffy);
            else GumGumBarrages.finish(owner);
        }
    }

    private KrakenGatling() {}
}
