// Stand-in for Minecraft: net.minecraft.client.model.HumanoidModel (head, body, arms and legs: walking, riding, crouching and held-item arm poses; ArmPose.create is Forge's).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.IArmPoseTransformer;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY, f_102816_ = ArmPose.EMPTY;
    public boolean f_102817_;
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.m_171324_("head"); f_102809_ = root.m_171324_("hat"); f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm"); f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg"); f_102814_ = root.m_171324_("left_leg");
    }

    /**
     * Unlike Minecraft, there is no attack swing, idle arm bobbing, swimming or elytra pose here.
     */
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        float swing = limbSwing * 0.6662F;
        f_102811_.f_104203_ = (float) Math.cos(swing + Math.PI) * 2F * limbSwingAmount * 0.5F;
        f_102812_.f_104203_ = (float) Math.cos(swing) * 2F * limbSwingAmount * 0.5F;
        f_102811_.f_104205_ = f_102812_.f_104205_ = 0F;
        f_102813_.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        f_102813_.f_104204_ = f_102814_.f_104204_ = 0F;
        if (f_102609_) {
            f_102811_.f_104203_ += -0.62831855F; f_102812_.f_104203_ += -0.62831855F;
            f_102813_.f_104203_ = f_102814_.f_104203_ = -1.4137167F;
            f_102813_.f_104204_ = 0.31415927F; f_102814_.f_104204_ = -0.31415927F;
        }
        poseArm(f_102816_, f_102811_, entity, HumanoidArm.RIGHT);
        poseArm(f_102815_, f_102812_, entity, HumanoidArm.LEFT);
        // Minecraft also sets both arms' height for crouching and standing; this stub never sets
        // it.
        if (f_102817_) {
            f_102810_.f_104203_ = 0.5F;
            f_102811_.f_104203_ += 0.4F; f_102812_.f_104203_ += 0.4F;
            f_102813_.f_104202_ = f_102814_.f_104202_ = 4.0F;
            f_102813_.f_104201_ = f_102814_.f_104201_ = 12.2F;
            f_102808_.f_104201_ = 4.2F; f_102810_.f_104201_ = 3.2F;
        } else {
            f_102810_.f_104203_ = 0.0F;
            f_102813_.f_104202_ = f_102814_.f_104202_ = 0.0F;
            f_102813_.f_104201_ = f_102814_.f_104201_ = 12.0F;
            f_102808_.f_104201_ = 0.0F; f_102810_.f_104201_ = 0.0F;
        }
        f_102809_.m_104315_(f_102808_);
    }

    /** The held-item poses: an item lowers the arm a little, a two-handed or custom (Forge) pose sets it as its transformer says. */
    private void poseArm(ArmPose pose, ModelPart arm, T entity, HumanoidArm side) {
        // Minecraft also turns a blocking arm inward and gives bow, spear, crossbow, spyglass,
        // horn and brush their own angles; here those reach a null transformer and the arm is left
        // unchanged.
        if (pose == ArmPose.ITEM) arm.f_104203_ = arm.f_104203_ * 0.5F - 0.31415927F;
        else if (pose == ArmPose.BLOCK) arm.f_104203_ = arm.f_104203_ * 0.5F - 0.9424779F;
        else pose.applyTransform(this, entity, side);
    }

    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart part : List.of(f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_)) part.m_104306_(pose, consumer, light, overlay, r, g, b, a);
    }

    public void m_8009_(boolean visible) {
        for (ModelPart part : List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_)) part.f_104207_ = visible;
    }

    public static final class ArmPose {
        public static final ArmPose EMPTY = new ArmPose(false, null), ITEM = new ArmPose(false, null), BLOCK = new ArmPose(false, null),
                BOW_AND_ARROW = new ArmPose(true, null), THROW_SPEAR = new ArmPose(false, null), CROSSBOW_CHARGE = new ArmPose(true, null),
                CROSSBOW_HOLD = new ArmPose(true, null), SPYGLASS = new ArmPose(false, null), TOOT_HORN = new ArmPose(false, null),
                BRUSH = new ArmPose(false, null);
        private final boolean twoHanded;
        private final IArmPoseTransformer transformer;

        private ArmPose(boolean twoHanded, IArmPoseTransformer transformer) { this.twoHanded = twoHanded; this.transformer = transformer; }

        /**
         * The name is ignored here; Forge's create adds an enum constant by that name.
         */
        public static ArmPose create(String name, boolean twoHanded, IArmPoseTransformer transformer) { return new ArmPose(twoHanded, transformer); }

        public boolean m_102897_() { return twoHanded; }
        public void applyTransform(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) { if (transformer != null) transformer.applyTransform(model, entity, arm); }
    }
}
