// Stand-in for Minecraft Forge: net.minecraftforge.common.capabilities.ICapabilitySerializable (a plain shell; members are added from the project's callers).
package net.minecraftforge.common.capabilities;

import net.minecraft.nbt.Tag;

public interface ICapabilitySerializable<T extends Tag> extends ICapabilityProvider {
}
