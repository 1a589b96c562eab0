// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.AceItem (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class AceItem extends net.minecraft.world.item.Item {
    public AceItem() { super(new Item.Properties()); }
}
