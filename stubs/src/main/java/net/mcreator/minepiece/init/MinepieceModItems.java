// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModItems (the items the project names).
package net.mcreator.minepiece.init;

import net.mcreator.minepiece.MinepieceMod;
import net.mcreator.minepiece.item.AceItem;
import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.mcreator.minepiece.item.RifleItem;
import net.mcreator.minepiece.item.SaberItem;
import net.mcreator.minepiece.item.SkillSelectorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers each listed item on Forge's deferred item register under the mod's id. Only ace,
 * saber, rifle and skill_selector use their own classes. The item() helper makes plain items with
 * default properties, and fruit() builds each devil fruit as an ItemDevilFruitItem. Nothing is
 * registered until REGISTRY is added to the mod event bus, and each RegistryObject resolves to its
 * item only after that.
 */
public class MinepieceModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, MinepieceMod.MODID);
    public static final RegistryObject<Item> ACE = REGISTRY.register("ace", AceItem::new);
    public static final RegistryObject<Item> SABER = REGISTRY.register("saber", SaberItem::new);
    public static final RegistryObject<Item> RIFLE = REGISTRY.register("rifle", RifleItem::new);
    public static final RegistryObject<Item> SKILL_SELECTOR = REGISTRY.register("skill_selector", SkillSelectorItem::new);
    public static final RegistryObject<Item> PISTOL = item("pistol");
    public static final RegistryObject<Item> ITEM_BULLET = item("item_bullet");
    public static final RegistryObject<Item> BIG_AXE = item("big_axe");
    public static final RegistryObject<Item> BROOK_SWORD = item("brook_sword");
    public static final RegistryObject<Item> CUTLASS = item("cutlass");
    public static final RegistryObject<Item> ENMA = item("enma");
    public static final RegistryObject<Item> KITETSU_SANDAI = item("kitetsu_sandai");
    public static final RegistryObject<Item> SHUSUI = item("shusui");
    public static final RegistryObject<Item> WADO_ICHIMONJI = item("wado_ichimonji");
    public static final RegistryObject<Item> YORU = item("yoru");
    public static final RegistryObject<Item> GRIFFON = item("griffon");
    public static final RegistryObject<Item> YAKUZA_KASEN_BLADE = item("yakuza_kasen_blade");
    public static final RegistryObject<Item> YAKUZA_KASEN_SHEATH = item("yakuza_kasen_sheath");
    public static final RegistryObject<Item> PIPE = item("pipe");
    public static final RegistryObject<Item> PIRATE_FLAG = item("pirate_flag");
    public static final RegistryObject<Item> CLOTHES_HANCOCK_HELMET = item("clothes_hancock_helmet");
    public static final RegistryObject<Item> CLOTHES_HANCOCK_CHESTPLATE = item("clothes_hancock_chestplate");
    public static final RegistryObject<Item> CLOTHES_HANCOCK_LEGGINGS = item("clothes_hancock_leggings");
    public static final RegistryObject<Item> CLOTHES_HANCOCK_BOOTS = item("clothes_hancock_boots");
    public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_GOMU_GOMU = fruit("item_devil_fruit_gomu_gomu");
    public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_BOMU_BOMU = fruit("item_devil_fruit_bomu_bomu");
    public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_YAMI_YAMI = fruit("item_devil_fruit_yami_yami");
    public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_HIE_HIE = fruit("item_devil_fruit_hie_hie");
    public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_MORI_MORI = fruit("item_devil_fruit_mori_mori");
    public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_SORU_SORU = fruit("item_devil_fruit_soru_soru");
    public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_UO_UO_SEIRYU = fruit("item_devil_fruit_uo_uo_seiryu");
    public static final RegistryObject<Item> ITEM_DEVIL_FRUIT_MERO_MERO = fruit("item_devil_fruit_mero_mero");

    private static RegistryObject<Item> item(String name) { return REGISTRY.register(name, () -> new Item(new Item.Properties())); }
    private static RegistryObject<Item> fruit(String name) { return REGISTRY.register(name, ItemDevilFruitItem::new); }
}
