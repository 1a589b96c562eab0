// Stand-in for Minecraft: net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid type;
    FluidState(Fluid type) { this.type = type; }
    public Fluid m_76152_() { return type; }
    public boolean m_76178_() { return type == Fluid.EMPTY_FLUID; }
    public boolean m_76170_() { return !m_76178_(); }
    public float getExplosionResistance(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.Explosion explosion) { return m_76178_() ? 0.0F : 100.0F; }
    /**
     * Only water and lava tags can match here; Minecraft tests any fluid tag.
     */
    public boolean m_205070_(TagKey<Fluid> tag) { return tag == FluidTags.f_13131_ ? type == Fluid.WATER : tag == FluidTags.f_13132_ && type == Fluid.LAVA; }
}
