// Stand-in for Minecraft: net.minecraft.client.model.geom.PartPose (a part's offset and rotation).
package net.minecraft.client.model.geom;

public class PartPose {
    public static final PartPose f_171404_ = m_171423_(0F, 0F, 0F, 0F, 0F, 0F);
    public final float f_171405_, f_171406_, f_171407_, f_171408_, f_171409_, f_171410_;

    private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        f_171405_ = x; f_171406_ = y; f_171407_ = z; f_171408_ = xRot; f_171409_ = yRot; f_171410_ = zRot;
    }

    public static PartPose m_171419_(float x, float y, float z) { return m_171423_(x, y, z, 0F, 0F, 0F); }
    public static PartPose m_171430_(float xRot, float yRot, float zRot) { return m_171423_(0F, 0F, 0F, xRot, yRot, zRot); }
    public static PartPose m_171423_(float x, float y, float z, float xRot, float yRot, float zRot) { return new PartPose(x, y, z, xRot, yRot, zRot); }
}
