/*
 * Declares the mod's mob effect register with one beneficial haoshoku infusion effect, tinted
 * 0x5B1B72. initialize must attach the deferred register to the mod event bus before registry
 * events fire, or INFUSION never resolves.
 */
package com.obtevan.demoniclegends.standalone;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class StandaloneEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "demoniclegends");
    public static final RegistryObject<MobEffect> INFUSION = EFFECTS.register("haoshoku_infusion",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x5B1B72) {
            });

    public static void initialize() {
        EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
