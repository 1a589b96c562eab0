// Stand-in for Minecraft: net.minecraft.network.syncher.EntityDataSerializer (how a synced value is copied).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
    default T m_7020_(T value) { return value; }
}
