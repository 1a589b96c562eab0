// Stand-in for Minecraft: net.minecraft.world.entity.ExperienceOrb.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) { value = tag.m_128451_("Value"); }
    /**
     * Only an int Value is saved here; the game saves a short Value plus Age and Health.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Value", value); }
}
