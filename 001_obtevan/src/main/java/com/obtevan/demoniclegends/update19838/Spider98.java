/*
 * Runs a two-variant melee move for a SaturnYokaiEntity that has a Zoan form owner, and hands
 * entities without an owner to Spider93.tick. begin checks the target and reach, then stores the
 * start time and move id in the entity's persistent data and plays an animation. tick, called
 * every update, reads those keys, strikes at the elapsed times SpiderPolicy93 gives and calls
 * finish. finish clears the start and sets a ready time 24 later. No state is kept outside those
 * NBT keys, so tick does nothing until begin has stored START.
 */
package com.obtevan.demoniclegends.update19838;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.update19546.CombatTargets19546;
import com.obtevan.demoniclegends.update19833.Spider93;
import com.obtevan.demoniclegends.update19833.SpiderImpact93;
import com.obtevan.demoniclegends.update19833.SpiderPolicy93;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;
import com.obtevan.demoniclegends.upgrade.ZoanForms;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class Spider98 { 
    /**
     * SEEN holds the time of the last handled tick, so a second call within the same time value
     * returns at once instead of striking twice.
     */
    private static final String START = "SpiderFruitStart19838", MOVE = "SpiderFruitMove19838", SEEN = "SpiderFruitTick19838";
    private static final String READY = "SpiderFruitReady19838";

    private static void animation(SaturnYokaiEntity self, String name) {
        self.setAnimation(name); 
        self.setAnimationProcedure(name);
    }

    /**
     * Move 0 plays the gatling animation and 1 the slam. Refusal returns false and changes
     * nothing. Example: a move finished at now=100 sets READY to 124, so begin at 120 is refused
     * and at 124 accepted.
     */
    public static boolean begin(SaturnYokaiEntity self, int move) {
        if (move < 0 || move > 1 || self.m_9236_().f_46443_ || !SpiderImpact93.enemy(self, self.m_5448_()) || !SpiderPolicy93.inReach(self.m_20280_(self.m_5448_()))) return false;
        CompoundTag data = self.getPersistentData(); long now = self.m_9236_().m_46467_();
        if (data.m_128441_(START) || now < data.m_128454_(READY)) return false;
        data.m_128356_(START, now); data.m_128405_(MOVE, move); MinePieceBridge.clearAction(self);
        animation(self, move == 0 ? "dl_spider_gatling" : "dl_spider_slam"); return true;
    }

    private static void finish(SaturnYokaiEntity self, long now) {
        // Removing START is what stops tick from driving the move and lets begin accept a new one
        // once READY has passed.
        CompoundTag data = self.getPersistentData(); data.m_128473_(START); data.m_128356_(READY, now + 24L);
        animation(self, "empty");
    }

    public static boolean tick(LevelAccessor world, Entity entity) {
        if (!(entity instanceof SaturnYokaiEntity self)) return false;
        // An entity with no form owner gets Spider93's behaviour, and that method's result is
        // returned unchanged.
        if (ZoanForms.owner(self) == null) return Spider93.tick(world, entity);
        if (self.m_9236_().f_46443_) return true; CompoundTag data = self.getPersistentData(); long now = self.m_9236_().m_46467_();
        if (data.m_128441_(SEEN) && data.m_128454_(SEEN) == now) return true; data.m_128356_(SEEN, now);
        // Effects are refreshed on every 20th value of f_19797_, whether or not a move is running.
        if (self.f_19797_ % 20 == 0) Saturn98.effects(self);
        if (!data.m_128441_(START)) return true;
        LivingEntity target = self.m_5448_();
        // Death, stun, sea power or losing the enemy target ends the move early, still with the
        // cooldown. A player's form never has AI, so Combat19522.disabled does not apply.
        if (!self.m_6084_() || self.m_21023_(MinepieceModMobEffects.STUN.get()) || self.m_21023_(MinepieceModMobEffects.SEA_POWER.get()) || !SpiderImpact93.enemy(self, target)) { finish(self, now); return true; }
        // Example: START=200 and now=205 give elapsed 5, which SpiderPolicy93 checks for a hit
        // frame and a strike side. A negative elapsed, from a start stored later than the current
        // time, ends the move instead of waiting.
        int move = data.m_128451_(MOVE), elapsed = (int)(now - data.m_128454_(START));
        if (elapsed < 0) { finish(self, now); return true; } if (SpiderPolicy93.hit(move, elapsed)) SpiderImpact93.strike(self, target, move, SpiderPolicy93.side(elapsed));
        // The move ends once elapsed reaches the policy duration for its id, and the ready time is
        // counted from that tick.
        if (elapsed >= SpiderPolicy93.duration(move)) finish(self, now); return true;
    }

    /**
     * The coordinates and damage are ignored; only a living entity gets Saturn98's effects.
     */
    public static void status(Entity entity, double x, double y, double z, double damage) {
        if (entity instanceof LivingEntity living) Saturn98.effects(living);
    }

    public static LivingEntity attacker(LivingEntity entity) { LivingEntity owner = ZoanForms.owner(entity); return owner == null ? entity : owner; }
    /**
     * Hostility is judged for the form's owner, and neither the source nor its owner can count as
     * a target, so a form never strikes its own owner.
     */
    public static boolean enemy(LivingEntity source, LivingEntity target) {LivingEntity attacker = attacker(source); return target != source && target != attacker && CombatTargets19546.enemy(attacker, target);}
    private Spider98() {}
}
