// Stand-in for Minecraft: net.minecraft.world.item.TridentItem (only its kind is checked here).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties p) { super(p); }
}
