// Stand-in for Minecraft: net.minecraft.client.renderer.culling.Frustum (the view volume; nothing is drawn here, so every box counts as visible).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

public class Frustum {
    public Frustum(Matrix4f pose, Matrix4f projection) {}

    public void m_113002_(double x, double y, double z) {}
    public boolean m_113029_(AABB box) { return true; }
}
