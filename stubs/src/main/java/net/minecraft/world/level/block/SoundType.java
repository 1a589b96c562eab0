// Stand-in for Minecraft: net.minecraft.world.level.block.SoundType (the sounds of a block; sound is a shell here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56740_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56710_ = new SoundType(1.0F, 1.0F);
    public final float f_56731_, f_56732_;
    public SoundType(float volume, float pitch) { f_56731_ = volume; f_56732_ = pitch; }
}
