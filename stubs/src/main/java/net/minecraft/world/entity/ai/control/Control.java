// Stand-in for Minecraft: net.minecraft.world.entity.ai.control.Control.
package net.minecraft.world.entity.ai.control;

public interface Control {
    default float m_24991_(float from, float to, float max) { float d = ((to - from) % 360 + 540) % 360 - 180; return from + Math.max(-max, Math.min(max, d)); }
}
