// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.ItemDevilFruitItem (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class ItemDevilFruitItem extends net.minecraft.world.item.Item {
    public ItemDevilFruitItem() { super(new Item.Properties()); }
}
