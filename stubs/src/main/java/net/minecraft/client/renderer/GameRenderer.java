// Stand-in for Minecraft: net.minecraft.client.renderer.GameRenderer (holds the main camera; draws nothing).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {}

    public Camera m_109153_() { return mainCamera; }
}
