// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.item.ItemExpireEvent (canceled: the item lives extraLife ticks more).
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemExpireEvent extends ItemEvent {
    private int extraLife;

    public ItemExpireEvent(ItemEntity entityItem, int extraLife) { super(entityItem); this.extraLife = extraLife; }
    public int getExtraLife() { return extraLife; }
    public void setExtraLife(int v) { extraLife = v; }
}
