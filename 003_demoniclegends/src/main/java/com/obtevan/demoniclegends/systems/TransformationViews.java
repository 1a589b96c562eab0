/*
 * Records an entity's view height, width and eye height into a tag. Fixed sizes replace the live
 * ones for non-dragon Loki legends, Harald and the MARS elder form, and NidhoggScaling then adds
 * its own metadata to the same tag.
 */
package com.obtevan.demoniclegends.systems;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.upgrade.HaraldScale;
import com.obtevan.demoniclegends.upgrade.NativeHumans;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/** Writes the view height, width and eye height of a transformed entity into a tag. */
public final class TransformationViews {
    public static void capture(LivingEntity source, CompoundTag data) {
        double height = source.m_20206_(), width = source.m_20205_(), eye = source.m_20192_();
        if (source instanceof LegendEntity legend && legend.profile() == Profile.LOKI && !legend.dragon()) {
            height = Profile.LOKI.height; width = Profile.LOKI.width; eye = height * .78;
        } else if (source instanceof NativeHumans.Harald) {
            height = HaraldScale.HEIGHT; width = HaraldScale.WIDTH; eye = height * .86;
        } else if (source instanceof ElderForm form && form.elderKind() == ElderForm.Kind.MARS) {
            height = 21; width = 26; eye = 17.4;
        }
        // An eye height that is not finite or is below .2 becomes .75 of the height, with a floor
        // of .2; a height of 4 gives 3.
        if (!Double.isFinite(eye) || eye < .2) eye = Math.max(.2, height * .75);
        // The stored height is floored at 1 and the width at .6, while the eye is written without
        // those floors.
        data.m_128347_("ViewHeight188", Math.max(1, height));
        data.m_128347_("ViewWidth188", Math.max(.6, width));
        data.m_128347_("ViewEye188", eye);
        NidhoggScaling.viewMetadata1932(source, data);
    }
    private TransformationViews() {}
}
