// Stand-in for Minecraft: net.minecraft.world.effect.MobEffects (the vanilla effects; regeneration, poison, wither and instant ones act, the rest work through attribute modifiers or callers).
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.BENEFICIAL, 3402751) {}.m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL); // speed
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 9154528) {}.m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL); // slowness
    public static final MobEffect f_19598_ = new MobEffect(MobEffectCategory.BENEFICIAL, 14270531) {}.m_19472_(Attributes.f_22283_, "AF8B6E3F-3328-4C0A-AA36-5BA2BB9DBEF3", 0.1, AttributeModifier.Operation.MULTIPLY_TOTAL); // haste
    public static final MobEffect f_19599_ = new MobEffect(MobEffectCategory.HARMFUL, 4866583) {}.m_19472_(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL); // mining_fatigue
    public static final MobEffect f_19600_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16762624) {}.m_19472_(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, AttributeModifier.Operation.ADDITION); // strength
    public static final MobEffect f_19601_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16262179) { public void m_6742_(LivingEntity e, int a) { e.m_5634_(Math.max(4 << a, 0)); } public boolean m_6584_(int d, int a) { return d >= 1; } public boolean m_8093_() { return true; } }; // instant_health
    public static final MobEffect f_19602_ = new MobEffect(MobEffectCategory.HARMFUL, 11101546) { public void m_6742_(LivingEntity e, int a) { e.m_6469_(e.m_269291_().m_269387_(), 6 << a); } public boolean m_6584_(int d, int a) { return d >= 1; } public boolean m_8093_() { return true; } }; // instant_damage
    public static final MobEffect f_19603_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16646020) {}; // jump_boost
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 5578058) {}; // nausea
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 13458603) { public void m_6742_(LivingEntity e, int a) { if (e.m_21223_() < e.m_21233_()) e.m_5634_(1.0F); } public boolean m_6584_(int d, int a) { int k = 50 >> a; return k <= 0 || d % k == 0; } }; // regeneration
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 9520880) {}; // resistance
    public static final MobEffect f_19607_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16750848) {}; // fire_resistance
    public static final MobEffect f_19608_ = new MobEffect(MobEffectCategory.BENEFICIAL, 10017472) {}; // water_breathing
    public static final MobEffect f_19609_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16185078) {}; // invisibility
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 2039587) {}; // blindness
    public static final MobEffect f_19611_ = new MobEffect(MobEffectCategory.BENEFICIAL, 12779366) {}; // night_vision
    public static final MobEffect f_19612_ = new MobEffect(MobEffectCategory.HARMFUL, 5797459) {}; // hunger
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 4738376) {}.m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION); // weakness
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 8889187) { public void m_6742_(LivingEntity e, int a) { if (e.m_21223_() > 1.0F) e.m_6469_(e.m_269291_().m_269387_(), 1.0F); } public boolean m_6584_(int d, int a) { int k = 25 >> a; return k <= 0 || d % k == 0; } }; // poison
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.HARMFUL, 7561558) { public void m_6742_(LivingEntity e, int a) { e.m_6469_(e.m_269291_().m_269387_(), 1.0F); } public boolean m_6584_(int d, int a) { int k = 40 >> a; return k <= 0 || d % k == 0; } }; // wither
    public static final MobEffect f_19616_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16284963) {}.m_19472_(Attributes.f_22276_, "5D6F0BA2-1186-46AC-B896-C61C5CEE99CC", 4.0, AttributeModifier.Operation.ADDITION); // health_boost
    public static final MobEffect f_19617_ = new MobEffect(MobEffectCategory.BENEFICIAL, 2445989) {}; // absorption
    public static final MobEffect f_19618_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16262179) {}; // saturation
    public static final MobEffect f_19619_ = new MobEffect(MobEffectCategory.NEUTRAL, 9740385) {}; // glowing
    public static final MobEffect f_19620_ = new MobEffect(MobEffectCategory.HARMFUL, 13565951) {}; // levitation
    public static final MobEffect f_19621_ = new MobEffect(MobEffectCategory.BENEFICIAL, 5882118) {}.m_19472_(Attributes.f_22286_, "03C3C89D-7037-4B42-869F-B146BCB64D2E", 1.0, AttributeModifier.Operation.ADDITION); // luck
    public static final MobEffect f_19591_ = new MobEffect(MobEffectCategory.BENEFICIAL, 15978425) {}; // slow_falling
    public static final MobEffect f_216964_ = new MobEffect(MobEffectCategory.HARMFUL, 2696993) {}; // darkness
}
