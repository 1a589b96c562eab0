// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.RifleItem (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class RifleItem extends net.minecraft.world.item.Item {
    public RifleItem() { super(new Item.Properties()); }
}
