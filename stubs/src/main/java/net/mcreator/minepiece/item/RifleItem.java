// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.RifleItem (a rifle; a plain item here).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class RifleItem extends net.minecraft.world.item.Item {
    public RifleItem() { super(new Item.Properties()); }
}
