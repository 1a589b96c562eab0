// Stand-in for Minecraft: net.minecraft.commands.CommandBuildContext (registry lookups for argument types).
package net.minecraft.commands;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

public interface CommandBuildContext {
    <T> HolderGetter<T> m_227133_(ResourceKey<? extends Registry<T>> key);
    static CommandBuildContext m_255183_(RegistryAccess access) {
        return new CommandBuildContext() { public <T> HolderGetter<T> m_227133_(ResourceKey<? extends Registry<T>> key) { return access.<T>m_175515_(key).m_255303_(); } };
    }
}
