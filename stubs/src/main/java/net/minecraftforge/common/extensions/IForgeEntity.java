// Stand-in for Minecraft Forge: net.minecraftforge.common.extensions.IForgeEntity (what Forge adds to every entity).
package net.minecraftforge.common.extensions;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.entity.PartEntity;

public interface IForgeEntity {
    /** Data kept with the entity and saved with it, for mods. */
    CompoundTag getPersistentData();
    /** True between joining a level and leaving it. */
    boolean isAddedToWorld();
    default void onAddedToWorld() {}
    default void onRemovedFromWorld() {}
    default boolean canUpdate() { return true; }
    default boolean isMultipartEntity() { return false; }
    default PartEntity<?>[] getParts() { return null; }
}
