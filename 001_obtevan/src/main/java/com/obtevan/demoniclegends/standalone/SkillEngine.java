package com.obtevan.demoniclegends.standalone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * Scripted skills of the model entities, by model id: a skill starts when the target is within its
 * range and its cooldown is over, then runs one tick at a time (the id under "skill", its tick count
 * under "cnt1") until its handler resets "skill".
 */
public final class SkillEngine {
    public record Skill(int id, double minRange, double maxRange, int cooldown, Consumer<CombatContext> tick) {}

    private static final Map<String, List<Skill>> SKILLS = new HashMap<>();
    private static final Map<Integer, Skill> BY_ID = new HashMap<>();

    static {
        ElderSkills.registerSkills();
        CerberusRagnirSkills.registerSkills();
    }

    private SkillEngine() {
    }

    public static Skill skill(int id, double minRange, double maxRange, int cooldown, Consumer<CombatContext> tick) {
        return new Skill(id, minRange, maxRange, cooldown, tick);
    }

    public static Skill define(int id, double minRange, double maxRange, int cooldown, Consumer<CombatContext> tick) {
        return skill(id, minRange, maxRange, cooldown, tick);
    }

    public static void register(String model, Skill... skills) {
        SKILLS.computeIfAbsent(model, key -> new ArrayList<>()).addAll(List.of(skills));
        for (Skill skill : skills) BY_ID.put(skill.id(), skill);
    }

    /** Runs the mob's current skill for this tick; starts one every 10 ticks when idle. */
    public static boolean dispatch(LevelAccessor level, Entity entity) {
        if (level.m_5776_() || !(entity instanceof Mob mob)) return false;
        Skill skill = BY_ID.get((int) Math.round(mob.getPersistentData().m_128459_("skill")));
        if (skill == null) {
            if (mob.f_19797_ % 10 != 0 || !trigger(mob)) return false;
            skill = BY_ID.get((int) Math.round(mob.getPersistentData().m_128459_("skill")));
        }
        skill.tick().accept(new CombatContext(level, mob));
        return true;
    }

    /** Starts a skill of the mob's model fitting the target distance, when none runs. */
    public static boolean trigger(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        LivingEntity target = mob.m_5448_();
        List<Skill> skills = SKILLS.get(EntityType.m_20613_(mob.m_6095_()).m_135815_());
        if (skills == null || target == null || !target.m_6084_() || data.m_128459_("skill") != 0) return false;
        long now = mob.m_9236_().m_46467_();
        double distance = Math.sqrt(mob.m_20280_(target));
        List<Skill> ready = new ArrayList<>();
        for (Skill skill : skills) {
            if (distance >= skill.minRange() && distance <= skill.maxRange()
                    && now >= data.m_128454_("demoniclegends_skill_cd_" + skill.id())) ready.add(skill);
        }
        if (ready.isEmpty()) return false;
        Skill skill = ready.get(mob.m_217043_().m_188503_(ready.size()));
        data.m_128356_("demoniclegends_skill_cd_" + skill.id(), now + skill.cooldown());
        data.m_128347_("cnt1", 0.0);
        data.m_128347_("cnt2", 0.0);
        data.m_128347_("skill", skill.id());
        return true;
    }

    public static boolean useSkill(Mob mob) {
        return trigger(mob);
    }

    /** A mob hidden by a skill that no longer runs is shown again. */
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CompoundTag data = entity.getPersistentData();
        if (entity.m_9236_().f_46443_ || !data.m_128471_("demoniclegends_skill_hidden")) return;
        if (!BY_ID.containsKey((int) Math.round(data.m_128459_("skill")))) {
            entity.m_6842_(false);
            data.m_128473_("demoniclegends_skill_hidden");
        }
    }
}
