// Stand-in for Minecraft: net.minecraft.tags.BlockTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("leaves"));
    public static TagKey<Block> create(ResourceLocation id) { return TagKey.m_203882_(Registries.f_256747_, id); }
}
