// Stand-in for Minecraft: net.minecraft.world.item.ArmorItem (only its kind is checked here).
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Properties p) { super(p); }
}
