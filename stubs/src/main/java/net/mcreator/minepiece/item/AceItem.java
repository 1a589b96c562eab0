// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.AceItem (Ace's item; a plain item here).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class AceItem extends net.minecraft.world.item.Item {
    public AceItem() { super(new Item.Properties()); }
}
