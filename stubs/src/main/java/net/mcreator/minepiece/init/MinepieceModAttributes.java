// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModAttributes (its attributes, given to every
// living entity type).
package net.mcreator.minepiece.init;

import net.mcreator.minepiece.MinepieceMod;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "minepiece", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MinepieceModAttributes {
    public static final DeferredRegister<Attribute> REGISTRY = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, MinepieceMod.MODID);
    public static final RegistryObject<Attribute> SIZE = attribute("size", 1, 0, 1024);
    public static final RegistryObject<Attribute> FORM = attribute("form", 0, 0, 1024);
    public static final RegistryObject<Attribute> EXP = attribute("exp", 0, 0, Double.MAX_VALUE);
    public static final RegistryObject<Attribute> ANIMATION_1 = attribute("animation_1", 0, 0, 1024);
    public static final RegistryObject<Attribute> ANIMATION_2 = attribute("animation_2", 0, 0, 1024);
    public static final RegistryObject<Attribute> ARMAMENT_HAKI_LEVEL = attribute("armament_haki_level", 0, 0, 1024);
    public static final RegistryObject<Attribute> OBSERVATION_HAKI_LEVEL = attribute("observation_haki_level", 0, 0, 1024);

    private static RegistryObject<Attribute> attribute(String name, double value, double min, double max) {
        return REGISTRY.register(name, () -> new RangedAttribute("attribute." + MinepieceMod.MODID + "." + name, value, min, max).m_22084_(true));
    }

    @SubscribeEvent
    public static void addAttributes(EntityAttributeModificationEvent event) {
        event.getTypes().forEach(type -> REGISTRY.getEntries().forEach(attribute -> event.add(type, attribute.get())));
    }
}
