// Stand-in for Minecraft: net.minecraft.core.particles.ParticleOptions (a particle kind with its options).
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
    /**
     * Writes nothing here; the game's particle options write their data.
     */
    default void m_5942_(FriendlyByteBuf buf) {}
    default String m_5944_() { return String.valueOf(m_6012_()); }
    interface Deserializer<T extends ParticleOptions> {
        T m_5739_(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;
        T m_6507_(ParticleType<T> type, FriendlyByteBuf buf);
    }
}
