// Stand-in for Minecraft: net.minecraft.world.effect.MobEffects (the vanilla effects; regeneration, poison, wither and instant ones act, the rest work through attribute modifiers or callers).
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.BENEFICIAL, 3402751) {}.m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL); // speed
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 9154528) {}.m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL); // slowness
    public static final MobEffect f_19599_ = new MobEffect(MobEffectCategory.HARMFUL, 4866583) {}.m_19472_(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL); // mining_fatigue
    public static final MobEffect f_19600_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16762624) {}.m_19472_(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, AttributeModifier.Operation.ADDITION); // strength
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 13458603) { public void m_6742_(LivingEntity e, int a) { if (e.m_21223_() < e.m_21233_()) e.m_5634_(1.0F); } public boolean m_6584_(int d, int a) { int k = 50 >> a; return k <= 0 || d % k == 0; } }; // regeneration
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 9520880) {}; // resistance
    public static final MobEffect f_19607_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16750848) {}; // fire_resistance
    public static final MobEffect f_19608_ = new MobEffect(MobEffectCategory.BENEFICIAL, 10017472) {}; // water_breathing
    public static final MobEffect f_19609_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16185078) {}; // invisibility
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 2039587) {}; // blindness
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 4738376) {}.m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION); // weakness
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 8889187) { public void m_6742_(LivingEntity e, int a) { if (e.m_21223_() > 1.0F) e.m_6469_(e.m_269291_().m_269387_(), 1.0F); } public boolean m_6584_(int d, int a) { int k = 25 >> a; return k <= 0 || d % k == 0; } }; // poison
    /**
     * Hurts with the magic damage source, whereas Minecraft's wither uses its own wither damage
     * type, so death messages and damage-type tag checks differ.
     */
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.HARMFUL, 7561558) { public void m_6742_(LivingEntity e, int a) { e.m_6469_(e.m_269291_().m_269387_(), 1.0F); } public boolean m_6584_(int d, int a) { int k = 40 >> a; return k <= 0 || d % k == 0; } }; // wither
    public static final MobEffect f_19620_ = new MobEffect(MobEffectCategory.HARMFUL, 13565951) {}; // levitation
    public static final MobEffect f_19591_ = new MobEffect(MobEffectCategory.BENEFICIAL, 15978425) {}; // slow_falling
}
