// Stand-in for Minecraft: net.minecraft.client.MouseHandler (mouse turns of the player; no mouse here).
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX, accumulatedDY;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void m_91523_() {
        double dx = accumulatedDX, dy = accumulatedDY;
        accumulatedDX = accumulatedDY = 0;
        if (minecraft.f_91074_ != null && (dx != 0 || dy != 0)) minecraft.f_91074_.m_19884_(dx, dy);
    }
}
