/*
 * Gives each Devil Fruit item a fixed list of slot numbers from a table keyed by the item's
 * registry path, and a default list to any item the table lacks.
 */
package com.obtevan.demoniclegends.fruits;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class NativeFruitTechniques {
	/**
	 * Keys are the m_135815_() strings of item registry keys. The values keep their written order,
	 * which is not always ascending: kiro_kiro starts at 25, and pika_pika mixes 23, 24, 27 and
	 * 21. Two entries reach 30, above the default range of 21 to 29.
	 */
	private static final Map<String, int[]> SLOTS = new HashMap<>();
	static {
		SLOTS.put("item_devil_fruit_aro_aro", new int[] { 21, 22, 25, 29 });
		SLOTS.put("item_devil_fruit_batto_batto", new int[] { 21, 22, 23, 24, 25, 26 });
		SLOTS.put("item_devil_fruit_bisu_bisu", new int[] { 21, 22, 23, 24, 25 });
		SLOTS.put("item_devil_fruit_bomu_bomu", new int[] { 21, 22, 23, 24, 25 });
		SLOTS.put("item_devil_fruit_gomu_gomu", new int[] { 21, 22, 24, 25 });
		SLOTS.put("item_devil_fruit_goro_goro", new int[] { 21, 22, 23, 25, 27, 28, 29 });
		SLOTS.put("item_devil_fruit_gura_gura", new int[] { 21, 22, 25, 26, 27, 28 });
		SLOTS.put("item_devil_fruit_hie_hie", new int[] { 21, 22, 23, 24, 25 });
		SLOTS.put("item_devil_fruit_hito_hito_daibutsu", new int[] { 21, 22, 23, 24, 25 });
		SLOTS.put("item_devil_fruit_horo_horo", new int[] { 24, 26, 27, 28, 29 });
		SLOTS.put("item_devil_fruit_imu", new int[] { 25 });
		SLOTS.put("item_devil_fruit_inu_inu_okuchi_no_makami", new int[] { 21, 22, 23, 24, 25, 26 });
		SLOTS.put("item_devil_fruit_inu_inu_wolf", new int[] { 21, 22, 23, 24, 25, 26, 28 });
		SLOTS.put("item_devil_fruit_kage_kage", new int[] { 21, 23, 24, 25, 26, 29 });
		SLOTS.put("item_devil_fruit_kira_kira", new int[] { 21, 23, 24, 25 });
		SLOTS.put("item_devil_fruit_kiro_kiro", new int[] { 25, 21, 22, 29 });
		SLOTS.put("item_devil_fruit_magu_magu", new int[] { 21, 22, 23, 24, 25 });
		SLOTS.put("item_devil_fruit_mera_mera", new int[] { 21, 22, 23, 24, 25, 28, 29 });
		SLOTS.put("item_devil_fruit_mero_mero", new int[] { 21, 23, 24, 25 });
		SLOTS.put("item_devil_fruit_mochi_mochi", new int[] { 21, 22, 23, 24, 28, 29 });
		SLOTS.put("item_devil_fruit_moku_moku", new int[] { 21, 23, 25, 30 });
		SLOTS.put("item_devil_fruit_mori_mori", new int[] { 21, 22, 23, 24 });
		SLOTS.put("item_devil_fruit_neko_neko_leopard", new int[] { 25, 21, 22, 23, 24, 26, 29 });
		SLOTS.put("item_devil_fruit_neko_neko_sabertiger", new int[] { 22, 21, 24, 25, 26 });
		SLOTS.put("item_devil_fruit_nikyu_nikyu", new int[] { 21, 22, 25, 28, 29 });
		SLOTS.put("item_devil_fruit_ope_ope", new int[] { 23 });
		SLOTS.put("item_devil_fruit_pika_pika", new int[] { 23, 24, 27, 21, 22, 29, 30, 28 });
		SLOTS.put("item_devil_fruit_riki_riki", new int[] { 21, 22, 23, 24, 25 });
		SLOTS.put("item_devil_fruit_ryu_ryu_brachiosaurus", new int[] { 21, 24, 25, 26, 28 });
		SLOTS.put("item_devil_fruit_ryu_ryu_pachycephalosaurus", new int[] { 21, 22, 26, 27, 28 });
		SLOTS.put("item_devil_fruit_ryu_ryu_pteranodon", new int[] { 22, 25, 27 });
		SLOTS.put("item_devil_fruit_soru_soru", new int[] { 21, 22, 23, 24, 25, 26, 27 });
		SLOTS.put("item_devil_fruit_suna_suna", new int[] { 21, 22, 23, 24, 29 });
		SLOTS.put("item_devil_fruit_supa_supa", new int[] { 21, 22, 23, 24 });
		SLOTS.put("item_devil_fruit_tori_tori_phoenix", new int[] { 21, 22, 23, 25, 28, 29 });
		SLOTS.put("item_devil_fruit_uo_uo_seiryu", new int[] { 21, 22, 23, 24, 25, 26, 27, 29 });
		SLOTS.put("item_devil_fruit_ushi_ushi_giraffe", new int[] { 21, 22, 23, 24, 26 });
		SLOTS.put("item_devil_fruit_uta_uta", new int[] { 21, 22, 23, 24, 25, 26, 29 });
		SLOTS.put("item_devil_fruit_yami_yami", new int[] { 21, 22, 27, 28 });
		SLOTS.put("item_devil_fruit_zushi_zushi", new int[] { 21, 22, 23, 25, 27, 28, 29 });
	}

	/**
	 * Looks up the item's key in ForgeRegistries.ITEMS and uses that key's m_135815_() string to
	 * index the table.
	 */
	public static int[] slots(ItemStack stack) {
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		// An item with no registry key gets an empty array, and an unlisted item gets a fresh
		// array of 21 through 29. Listed items get the stored array itself, not a copy, so writing
		// into the result changes the table for every later call.
		return key == null ? new int[0] : SLOTS.getOrDefault(key.m_135815_(), new int[] { 21, 22, 23, 24, 25, 26, 27, 28, 29 });
	}

	private NativeFruitTechniques() {
	}
}
