/*
 * Registers FruitLootModifier.CODEC as the "fruit_rarity" global loot modifier serializer under
 * the demoniclegends namespace. Nothing is registered until initialize attaches the
 * DeferredRegister to the mod event bus, so initialize must run before Forge fires its registry
 * events.
 */
package com.obtevan.demoniclegends.fruits;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FruitRegistry {
	private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS = DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "demoniclegends");
	public static final RegistryObject<Codec<? extends IGlobalLootModifier>> CODEC = SERIALIZERS.register("fruit_rarity", () -> FruitLootModifier.CODEC);

	public static void initialize() { SERIALIZERS.register(FMLJavaModLoadingContext.get().getModEventBus()); }
	private FruitRegistry() { }
}
