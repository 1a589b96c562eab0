// Stand-in for Minecraft: net.minecraft.client.renderer.block.model.ItemTransform (rotation in degrees, translation and scale of a held/shown item).
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform f_111754_ = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1F, 1F, 1F));
    public final Vector3f f_111755_, f_111756_, f_111757_;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) { f_111755_ = rotation; f_111756_ = translation; f_111757_ = scale; }

    public void m_111763_(boolean leftHand, PoseStack pose) {
        if (this == f_111754_) return;
        float side = leftHand ? -1F : 1F, rad = (float) Math.PI / 180F;
        pose.m_252880_(side * f_111756_.x(), f_111756_.y(), f_111756_.z());
        pose.m_252781_(new Quaternionf().rotationXYZ(f_111755_.x() * rad, side * f_111755_.y() * rad, side * f_111755_.z() * rad));
        pose.m_85841_(f_111757_.x(), f_111757_.y(), f_111757_.z());
    }
}
