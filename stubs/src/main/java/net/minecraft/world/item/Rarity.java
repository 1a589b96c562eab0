// Stand-in for Minecraft: net.minecraft.world.item.Rarity.
package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

public enum Rarity {
    COMMON(ChatFormatting.WHITE), UNCOMMON(ChatFormatting.YELLOW), RARE(ChatFormatting.AQUA), EPIC(ChatFormatting.LIGHT_PURPLE);
    public final ChatFormatting f_43022_;
    Rarity(ChatFormatting color) { f_43022_ = color; }
}
