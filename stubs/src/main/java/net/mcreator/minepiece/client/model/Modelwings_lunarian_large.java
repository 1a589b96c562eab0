// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.model.Modelwings_lunarian_large (a player add-on model: its parts, without cubes).
package net.mcreator.minepiece.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.Entity;

public class Modelwings_lunarian_large<T extends Entity> extends EntityModel<T> {
    public final ModelPart wing_left, wing_right;

    public Modelwings_lunarian_large(ModelPart root) {
        this.wing_left = root.m_171324_("wing_left");
        this.wing_right = root.m_171324_("wing_right");
    }

    /**
     * Both wings are added here with an empty cube list at the zero pose, so rendering them draws
     * nothing. In the MinePiece model, by contrast, the wing parts carry boxes.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();
        for (String name : new String[] {"wing_left", "wing_right"})
            partdefinition.m_171599_(name, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        wing_left.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        wing_right.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
