// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModMobEffects (the effects the project names; the
// skill effect ticks the running technique).
package net.mcreator.minepiece.init;

import net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.minecraft.world.entity.LivingEntity;

import net.mcreator.minepiece.MinepieceMod;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's mob effects on Forge's deferred register. effect() gives all of them but
 * skill an empty MobEffect subclass that carries only a category and a colour. The skill effect
 * overrides both tick methods: m_6584_ returning true makes m_6742_ run on every tick while the
 * effect lasts, and m_6742_ passes the entity's level, position and the entity itself to
 * CursedTechniqueOnPotionActiveTickProcedure.
 */
public class MinepieceModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MinepieceMod.MODID);
    public static final RegistryObject<MobEffect> ARMAMENT_HAKI = effect("armament_haki", MobEffectCategory.BENEFICIAL, -13421773);
    public static final RegistryObject<MobEffect> OBSERVATION_HAKI = effect("observation_haki", MobEffectCategory.BENEFICIAL, -6710785);
    public static final RegistryObject<MobEffect> SOVEREIGN_HAKI = effect("sovereign_haki", MobEffectCategory.BENEFICIAL, -65536);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME = effect("cooldown_time", MobEffectCategory.NEUTRAL, -1);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_BACK_STEP = effect("cooldown_time_back_step", MobEffectCategory.NEUTRAL, -1);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = effect("cooldown_time_combat", MobEffectCategory.NEUTRAL, -1);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_FLY = effect("cooldown_time_fly", MobEffectCategory.NEUTRAL, -1);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_GUARD = effect("cooldown_time_guard", MobEffectCategory.NEUTRAL, -1);
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_SECOND = effect("cooldown_time_second", MobEffectCategory.NEUTRAL, -1);
    public static final RegistryObject<MobEffect> DEVIL_FRUIT_USER = effect("devil_fruit_user", MobEffectCategory.NEUTRAL, -10092442);
    public static final RegistryObject<MobEffect> FLY_EFFECT = effect("fly_effect", MobEffectCategory.BENEFICIAL, -3355393);
    public static final RegistryObject<MobEffect> FROZEN = effect("frozen", MobEffectCategory.HARMFUL, -10040065);
    public static final RegistryObject<MobEffect> GEAR = effect("gear", MobEffectCategory.BENEFICIAL, -39322);
    public static final RegistryObject<MobEffect> GUARD = effect("guard", MobEffectCategory.BENEFICIAL, -6710887);
    public static final RegistryObject<MobEffect> KING_OF_HELL = effect("king_of_hell", MobEffectCategory.BENEFICIAL, -16777012);
    public static final RegistryObject<MobEffect> SEA_POWER = effect("sea_power", MobEffectCategory.HARMFUL, -16776961);
    public static final RegistryObject<MobEffect> SKILL = REGISTRY.register("skill", () -> new MobEffect(MobEffectCategory.NEUTRAL, -256) {
        @Override public void m_6742_(LivingEntity entity, int amplifier) {
            CursedTechniqueOnPotionActiveTickProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        }
        @Override public boolean m_6584_(int duration, int amplifier) { return true; }
    });
    public static final RegistryObject<MobEffect> STUN = effect("stun", MobEffectCategory.HARMFUL, -6737152);

    private static RegistryObject<MobEffect> effect(String name, MobEffectCategory category, int color) {
        return REGISTRY.register(name, () -> new MobEffect(category, color) { });
    }
}
