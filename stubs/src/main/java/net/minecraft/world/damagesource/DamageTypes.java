// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageTypes (keys of the vanilla damage types the stand-in uses).
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268631_ = key("in_fire"), f_268468_ = key("on_fire"), f_268671_ = key("fall"), f_268724_ = key("out_of_world"),
        f_268433_ = key("generic"), f_268515_ = key("magic"), f_268464_ = key("mob_attack"), f_268566_ = key("player_attack"),
        f_268565_ = key("explosion"), f_268448_ = key("player_explosion"), f_268530_ = key("indirect_magic"), f_286973_ = key("generic_kill");
    private static ResourceKey<DamageType> key(String id) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id)); }
}
