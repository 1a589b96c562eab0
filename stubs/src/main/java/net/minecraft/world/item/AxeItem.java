// Stand-in for Minecraft: net.minecraft.world.item.AxeItem (only its kind is checked here).
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties p) { super(p); }
}
