// Stand-in for Minecraft: net.minecraft.world.DifficultyInstance (regional difficulty).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base; private final float effective;
    public DifficultyInstance(Difficulty base, long dayTime, long inhabited, float moon) {
        this.base = base;
        if (base == Difficulty.PEACEFUL) effective = 0;
        else {
            float f = 0.75F + Math.min(Math.max((dayTime - 72000.0F) / 1440000.0F, 0), 1) * 0.25F;
            // Caps the moon term by f (0.75 or more), whereas Minecraft caps it by the day-time
            // part alone (f minus 0.75), so young worlds can score higher here.
            float g = Math.min(Math.max(inhabited / 3600000.0F, 0), 1) * (base == Difficulty.HARD ? 1.0F : 0.75F) + Math.min(Math.max(moon * 0.25F, 0), f);
            if (base == Difficulty.EASY) g *= 0.5F;
            effective = base.m_19028_() * (f + g);
        }
    }
    public Difficulty m_19048_() { return base; }
    public float m_19056_() { return effective; }
    public boolean m_19049_(float v) { return effective > v; }
}
