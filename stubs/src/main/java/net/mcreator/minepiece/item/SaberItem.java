// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.SaberItem (a saber; a plain item here).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class SaberItem extends net.minecraft.world.item.Item {
    public SaberItem() { super(new Item.Properties()); }
}
