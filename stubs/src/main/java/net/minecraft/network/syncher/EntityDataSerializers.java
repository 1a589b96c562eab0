// Stand-in for Minecraft: net.minecraft.network.syncher.EntityDataSerializers (the serializers the project's synced values use).
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.BlockPos;

/**
 * These serializers only copy values; Minecraft's also write values to and read them from a
 * network buffer, and each is registered with an id.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>() { public CompoundTag m_7020_(CompoundTag v) { return v.m_6426_(); } };
    public static final EntityDataSerializer<org.joml.Vector3f> f_268676_ = new EntityDataSerializer<>() { public org.joml.Vector3f m_7020_(org.joml.Vector3f v) { return new org.joml.Vector3f(v); } };
}
