/*
 * Builds the tracker entity type during the registry event and stores it in TYPE, which is used
 * for spawning and for client renderer registration.
 */
package com.obtevan.demoniclegends.update19879;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/** Registers the invisible skill target entity type. */
@Mod.EventBusSubscriber(modid = "demoniclegends",
bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SkillRegistry151 {
/**
 * Null until the registry event has run; SkillCasts151.update returns early while it is null.
 */
public static EntityType<SkillCastEntity151> TYPE;

@SubscribeEvent
public static void register(RegisterEvent event) {
event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
// The demoniclegends:skill_health_target id is used both as the build key and as the registry
// name.
TYPE = EntityType.Builder.<SkillCastEntity151>m_20704_(
SkillCastEntity151::new, MobCategory.MISC)
.m_20699_(1.5f, 1.5f).m_20702_(12)
.m_20717_(1).m_20719_()
.m_20712_("demoniclegends:skill_health_target");
helper.register(new ResourceLocation("demoniclegends",
"skill_health_target"), TYPE);
});
}

private SkillRegistry151() {}
}
