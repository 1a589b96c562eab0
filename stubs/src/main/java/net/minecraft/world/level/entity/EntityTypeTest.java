// Stand-in for Minecraft: net.minecraft.world.level.entity.EntityTypeTest (a typed filter for entity lookups).
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T m_141992_(B entity);
    Class<? extends B> m_142225_();
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> clazz) {
        return new EntityTypeTest<>() {
            public T m_141992_(B e) { return clazz.isInstance(e) ? clazz.cast(e) : null; }
            public Class<? extends B> m_142225_() { return clazz; }
        };
    }
}
