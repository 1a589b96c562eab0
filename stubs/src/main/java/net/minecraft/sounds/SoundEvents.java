// Stand-in for Minecraft: net.minecraft.sounds.SoundEvents (the vanilla sounds the project names, registered by id; sound is not played here).
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11669_ = reg("f_11669_");
    public static final SoundEvent f_11705_ = reg("f_11705_");
    public static final SoundEvent f_11868_ = reg("f_11868_");
    public static final SoundEvent f_11891_ = reg("f_11891_");
    public static final SoundEvent f_11894_ = reg("f_11894_");
    public static final SoundEvent f_11895_ = reg("f_11895_");
    public static final SoundEvent f_11896_ = reg("f_11896_");
    public static final SoundEvent f_11912_ = reg("f_11912_");
    public static final SoundEvent f_11913_ = reg("f_11913_");
    public static final SoundEvent f_11957_ = reg("f_11957_");
    public static final SoundEvent f_12090_ = reg("f_12090_");
    public static final SoundEvent f_12317_ = reg("f_12317_");
    public static final SoundEvent f_12322_ = reg("f_12322_");
    public static final SoundEvent f_12323_ = reg("f_12323_");
    public static final SoundEvent f_12331_ = reg("f_12331_");
    public static final SoundEvent f_12357_ = reg("f_12357_");
    public static final SoundEvent f_12363_ = reg("f_12363_");
    public static final SoundEvent f_12435_ = reg("f_12435_");
    public static final SoundEvent f_12521_ = reg("f_12521_");
    public static final SoundEvent f_12563_ = reg("f_12563_");
    /**
     * Ids are built from field names here, not Minecraft's sound ids, so a lookup by a real sound
     * id misses them.
     */
    private static SoundEvent reg(String field) {
        ResourceLocation id = new ResourceLocation("vanilla_sound/" + field);
        return Registry.m_122965_(BuiltInRegistries.f_256894_, id, SoundEvent.m_262824_(id));
    }
}
