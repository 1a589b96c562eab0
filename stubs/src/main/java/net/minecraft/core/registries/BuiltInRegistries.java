// Stand-in for Minecraft: net.minecraft.core.registries.BuiltInRegistries (the static registries).
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new ConcurrentHashMap<>();
    public static final MappedRegistry<Block> f_256975_ = add(Registries.f_256747_);
    public static final MappedRegistry<Item> f_257033_ = add(Registries.f_256913_);
    public static final MappedRegistry<net.minecraft.world.level.block.entity.BlockEntityType<?>> f_257049_ = add(Registries.f_256922_);
    public static final MappedRegistry<net.minecraft.world.entity.EntityType<?>> f_256780_ = add(Registries.f_256939_);
    public static final MappedRegistry<SoundEvent> f_256894_ = add(Registries.f_256840_);
    private static <T> MappedRegistry<T> add(ResourceKey<Registry<T>> key) { MappedRegistry<T> r = new MappedRegistry<>(key, false); ALL.put(key, r); return r; }
    /**
     * Only five registries are held; other keys the game builds in, such as particle types, give
     * null here.
     */
    public static Registry<?> get(ResourceKey<?> key) { return ALL.get(key); }
}
