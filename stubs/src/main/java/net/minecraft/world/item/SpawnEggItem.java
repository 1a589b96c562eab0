// Stand-in for Minecraft: net.minecraft.world.item.SpawnEggItem (an item that spawns its entity type).
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<? extends Mob>, SpawnEggItem> BY_ID = new ConcurrentHashMap<>();
    private final EntityType<?> defaultType; private final int background, highlight;
    public SpawnEggItem(EntityType<? extends Mob> type, int background, int highlight, Properties p) {
        super(p); defaultType = type; this.background = background; this.highlight = highlight;
        if (type != null) BY_ID.put(type, this);
    }
    public int m_43211_(int layer) { return layer == 0 ? background : highlight; }
    public static SpawnEggItem m_43213_(EntityType<?> type) { return BY_ID.get(type); }
    public EntityType<?> m_43228_(CompoundTag tag) { return defaultType; }
}
