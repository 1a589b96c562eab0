// Stand-in for Minecraft: net.minecraft.client.model.PlayerModel (a humanoid model with sleeves, pants and jacket that follow the limbs).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;

    /**
     * Here slim is ignored and no ear or cloak part is required; Minecraft's model also takes
     * those children.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        f_103374_ = root.m_171324_("left_sleeve"); f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants"); f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        f_103376_.m_104315_(f_102814_); f_103377_.m_104315_(f_102813_);
        f_103374_.m_104315_(f_102812_); f_103375_.m_104315_(f_102811_);
        f_103378_.m_104315_(f_102810_);
    }

    public void m_8009_(boolean visible) {
        super.m_8009_(visible);
        f_103374_.f_104207_ = f_103375_.f_104207_ = f_103376_.f_104207_ = f_103377_.f_104207_ = f_103378_.f_104207_ = visible;
    }
}
