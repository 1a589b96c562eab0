/*
 * A diamond-tier sword item that stores its reach value in the stack's tag on each update tick,
 * provided the level's f_46443_ flag is false and a mod with id "minepiece" is loaded. It also
 * adds one dark purple translated line to its tooltip. Client rendering and arm posing are handed
 * to ClientWeapons.
 */
package com.obtevan.worldweapons;

import com.obtevan.worldweapons.client.ClientWeapons;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class WeaponSword extends SwordItem {
    private final double range;

    public WeaponSword(double range) {
        super(Tiers.DIAMOND, 3, -2.4F, new Item.Properties().m_41503_(2800));
        this.range = range;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // The Range key is written only when it is absent, so a stack that already carries it
        // keeps the old value even if the constructor value changes later.
        if (!level.f_46443_ && ModList.get().isLoaded("minepiece") && !stack.m_41784_().m_128441_("Range")) {
            stack.m_41784_().m_128347_("Range", range);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flags) {
        super.m_7373_(stack, level, lines, flags);
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // Only the path of the id is used, so demoniclegends:gram_sword looks up
        // tooltip.worldweapons.gram_sword.
        if (id != null) {
            lines.add(Component.m_237115_("tooltip.worldweapons." + id.m_135815_()).m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        ClientWeapons.install(consumer);
    }
}
