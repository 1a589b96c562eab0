// Stand-in for Minecraft: net.minecraft.sounds.SoundEvent (a plain shell; members are added from the project's callers).
package net.minecraft.sounds;

public class SoundEvent {
}
