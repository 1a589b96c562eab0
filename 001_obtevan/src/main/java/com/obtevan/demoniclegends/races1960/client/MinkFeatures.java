/*
 * Builds a 64 × 64 textured mesh of ears, a chained tail and three claws whose sizes and extras
 * depend on the integer variant. It bakes the mesh once in the constructor and keeps the three
 * baked group roots. pose then sways the tail and ears from a time value.
 */
package com.obtevan.demoniclegends.races1960.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Mink animal parts: ears, tail and claws. */
public final class MinkFeatures {
    public final ModelPart ears;
    public final ModelPart tail;
    public final ModelPart claws;
    public final int variant;

    public MinkFeatures(int variant) {
        this.variant = variant;
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition ears = root.m_171599_("ears", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Side -1 and 1 mirror each ear: x offset 2.8 × side and a roll of side × angle.
        for (int side : new int[]{-1, 1}) {
            // Ears grow upward (negative local Y).
            float height = variant == 4 ? 8.0F : variant == 1 ? 5.0F : variant == 7 ? 5.0F : 4.0F;
            PartDefinition ear = ears.m_171599_("ear" + side,
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1.7F, -height, 0.0F, 3.4F, height, 1.8F),
                PartPose.m_171423_(2.8F * side, -7.9F, 0.2F, 0.0F, 0.0F,
                side * (variant == 1 ? 0.75F : variant == 4 ? 0.12F : 0.26F)));
            // Variant 1 gets bare ears with no tip or inner lining.
            if (variant != 1) {
                ear.m_171599_("tip",
                    CubeListBuilder.m_171558_().m_171514_(16, 0).m_171481_(-1.0F, -height - 1.2F, 0.15F, 2.0F, 1.6F, 1.3F),
                    PartPose.f_171404_);
                ear.m_171599_("inner",
                    CubeListBuilder.m_171558_().m_171514_(24, 0).m_171481_(-0.9F, -height + 0.8F, -0.08F, 1.8F, height - 1.0F, 0.15F),
                    PartPose.f_171404_);
            }
        }
        PartDefinition tail = root.m_171599_("tail",
            CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-1.0F, -1.0F, -1.1F, 2.0F, 2.0F, 2.4F),
            PartPose.m_171423_(0.0F, 10.0F, 2.55F, 0.5F, 0.0F, 0.0F));
        // Variants 4 and 7 get a 2-link tail and all others 6. Width is 3.5 for variant 3, 3.0 for
        // 5, 1.5 for 0 and 2.3 otherwise.
        int segments = variant == 4 || variant == 7 ? 2 : 6;
        float width = variant == 3 ? 3.5F : variant == 5 ? 3.0F : variant == 0 ? 1.5F : 2.3F;
        for (int i = 0; i < segments; i++) {
            // The divisor is segments + 2, so a 6-link tail scales 1, 0.875, 0.75 … 0.375 and a
            // 2-link tail scales 1 and 0.75.
            float scale = 1.0F - i / (float) (segments + 2);
            // Each link is added under the previous one, so reassigning tail chains them. The 2.4
            // drop, 0.4 shift and 0.2 pitch per link accumulate into a curve, and the texture x
            // cycles 0, 16, 32.
            tail = tail.m_171599_("segment" + i,
                CubeListBuilder.m_171558_().m_171514_(i % 3 * 16, 16).m_171481_(-width * scale / 2.0F, 0.0F, 0.0F, width * scale, 3.0F, Math.max(1.0F, width * scale)),
                PartPose.m_171423_(0.0F, i == 0 ? 0.0F : 2.4F, i == 0 ? 0.0F : 0.4F, 0.2F, 0.0F, 0.0F));
            // Only variant 6 adds a tuft, on the last link.
            if (variant == 6 && i == segments - 1) {
                tail.m_171599_("tuft",
                    CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-1.8F, 0.4F, -0.5F, 3.6F, 3.0F, 3.0F),
                    PartPose.f_171404_);
            }
        }
        PartDefinition claws = root.m_171599_("claws", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        for (int i = 0; i < 3; i++) {
            claws.m_171599_("claw" + i,
                CubeListBuilder.m_171558_().m_171514_(48, 48).m_171481_(-1.4F + i * 1.15F, 10.0F, -2.7F, 0.5F, 3.4F, 0.7F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.12F, 0.0F, 0.0F));
        }
        // The group names looked up below must match those given to m_171599_ on root.
        ModelPart baked = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
        this.ears = baked.m_171324_("ears");
        this.tail = baked.m_171324_("tail");
        this.claws = baked.m_171324_("claws");
    }

    /**
     * Each call overwrites both angles: the tail swings ±0.25 with a period of about 89.8 time
     * units and the ears ±0.025 at half that rate.
     */
    public void pose(float time) {
        tail.f_104204_ = (float) Math.sin(time * 0.07) * 0.25F;
        ears.f_104205_ = (float) Math.sin(time * 0.035) * 0.025F;
    }
}
