/*
 * Registers the red Susanoo body entity type and its attribute set on the mod event bus. The
 * RegisterEvent handler builds the type and assigns it to BODY. The attribute handler reads BODY,
 * so it depends on registration having already run. The ObjectHolder annotation targets the same
 * id.
 */
package com.obtevan.demoniclegends.susano19524;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SusanoRegistry19524 {
    @ObjectHolder(value = "demoniclegends:red_susanoo_body", registryName = "minecraft:entity_type")
    public static EntityType<SusanoShell19524> BODY;

    private SusanoRegistry19524() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Uses the same id as the ObjectHolder annotation on BODY.
        event.register(ForgeRegistries.Keys.ENTITY_TYPES,
                helper -> helper.register(new ResourceLocation("demoniclegends", "red_susanoo_body"), createBODY143()));
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Max health and attack damage come from the policy, the next three vanilla attributes get
        // 1, 0 and 64, and both haki level attributes get HAKI_LEVEL.
        event.put(BODY, Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, SusanoPolicy19524.HEALTH)
                .m_22268_(Attributes.f_22281_, SusanoPolicy19524.DAMAGE)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get(), SusanoPolicy19524.HAKI_LEVEL)
                .m_22268_(MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get(), SusanoPolicy19524.HAKI_LEVEL)
                .m_22265_());
    }

    /**
     * The builder uses WIDTH by HEIGHT and the mod id string, and BODY is assigned before
     * returning, so the field is set as soon as registration builds the type.
     */
    private static EntityType createBODY143() {
        BODY = EntityType.Builder.m_20704_(SusanoShell19524::new, MobCategory.MISC)
                .m_20699_(SusanoPolicy19524.WIDTH, SusanoPolicy19524.HEIGHT).m_20702_(10).m_20717_(1)
                .m_20712_("demoniclegends:red_susanoo_body");
        return BODY;
    }
}
