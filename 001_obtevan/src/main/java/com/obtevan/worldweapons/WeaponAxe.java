/*
 * Diamond-tier axe with fixed combat stats that stores its own reach in a stack tag, adds a
 * tooltip line keyed by its registry name and installs the shared client item extensions.
 */
package com.obtevan.worldweapons;

import com.obtevan.worldweapons.client.ClientWeapons;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/** Axe-type item that writes its reach into the stack's "Range" tag, as WeaponSword does. */
public final class WeaponAxe extends AxeItem {
    private final double range;

    public WeaponAxe(double range) {
        // Diamond tier, 5 damage bonus, -3 attack speed and 2800 durability are the same for every
        // instance; only range differs.
        super(Tiers.DIAMOND, 5.0F, -3.0F, new Item.Properties().m_41503_(2800));
        this.range = range;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Written only on the server, only with minepiece loaded, and only once: an existing Range
        // value is never overwritten.
        if (!level.f_46443_ && ModList.get().isLoaded("minepiece") && !stack.m_41784_().m_128441_("Range")) {
            stack.m_41784_().m_128347_("Range", range);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flags) {
        super.m_7373_(stack, level, lines, flags);
        // An item registered as worldweapons:foo looks up tooltip.worldweapons.foo; an
        // unregistered item adds no line.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        if (id != null) {
            lines.add(Component.m_237115_("tooltip.worldweapons." + id.m_135815_()).m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Client-side item rendering hooks come from ClientWeapons.
        ClientWeapons.install(consumer);
    }
}
