// Stand-in for Minecraft: net.minecraft.client.player.Input (the movement input of the local player).
package net.minecraft.client.player;

public class Input {
    public float f_108566_, f_108567_;
    public boolean f_108568_, f_108569_, f_108570_, f_108571_, f_108572_, f_108573_;

    public void m_214106_(boolean slowDown, float slowFactor) {}
}
