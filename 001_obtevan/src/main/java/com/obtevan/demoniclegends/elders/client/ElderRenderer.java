/*
 * Renders elders through ModelRenderer. For the Mars kind, while its dl_mouth_beam clip is
 * playing, it adds a growing charge orb at the mouth for the first 8 ticks of the clip.
 */
package com.obtevan.demoniclegends.elders.client;

import com.obtevan.demoniclegends.client.EnergyOrbRenderer;
import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.standalone.ModelRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class ElderRenderer extends ModelRenderer {

    public ElderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void renderModel(Mob entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers,
            int light) {
        super.renderModel(entity, yaw, partialTicks, pose, buffers, light);
        if (!(entity instanceof ElderForm form) ||
                form.elderKind() != ElderForm.Kind.MARS ||
                !form.elderClip().equals("dl_mouth_beam")) {
            return;
        }

        // Charge orb at the mouth during the first ticks of the beam clip
        float charge = entity.m_9236_().m_46467_() - form.elderClipStart() + partialTicks;
        if (charge >= 8.0F) {
            return;
        }

        // The pose origin is the entity position, so the mouth point is turned into an offset from
        // it. The push and pop keep that translation out of later rendering.
        Vec3 offset = ElderCombat.mouth(entity).m_82546_(entity.m_20182_());
        pose.m_85836_();
        pose.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
        // Over the 8 ticks the size grows from 0.15 to just under 0.63, the second argument from 0
        // to 0.8, and the third from 0 to 1.
        EnergyOrbRenderer.render(
                pose,
                buffers,
                0.15F + charge * 0.06F,
                charge * 0.1F,
                charge / 8.0F,
                false);
        pose.m_85849_();
    }
}
