// Stand-in for Minecraft: net.minecraft.world.level.material.Fluid (a fluid kind: empty, water, lava).
package net.minecraft.world.level.material;

public class Fluid {
    public static final Fluid EMPTY_FLUID = new Fluid("empty"), WATER = new Fluid("water"), LAVA = new Fluid("lava");
    private final String name; private final FluidState state;
    private Fluid(String name) { this.name = name; state = new FluidState(this); }
    public FluidState m_76145_() { return state; }
    public String toString() { return "minecraft:" + name; }
}
