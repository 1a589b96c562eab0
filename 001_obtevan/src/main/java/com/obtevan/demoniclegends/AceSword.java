/*
 * Looks up the ace item in the minepiece registry namespace and builds a stack of it with a Range
 * value of 1.8. item() throws instead of returning an empty result, so stack() either has a real
 * item or fails.
 */
package com.obtevan.demoniclegends;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class AceSword {

    public static final float HANDLE_X = 0.47150126F;
    public static final float HANDLE_Y = -0.10190125F;
    public static final float HANDLE_Z = 0.49998626F;

    public static Item item() {
        Item ace = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minepiece", "ace"));
        // Null and Items.f_41852_ both count as missing, so callers never get a placeholder item
        // back.
        if (ace == null || ace == Items.f_41852_) throw new IllegalStateException("MinePiece v14 Ace sword is missing");
        return ace;
    }

    public static ItemStack stack() {
        var stack = new ItemStack(item());
        stack.m_41784_().m_128347_("Range", 1.8D);
        return stack;
    }
}
