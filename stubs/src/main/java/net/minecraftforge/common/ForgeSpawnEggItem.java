// Stand-in for Minecraft Forge: net.minecraftforge.common.ForgeSpawnEggItem (a spawn egg whose type is looked up late).
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;
    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int background, int highlight, Properties props) { super(null, background, highlight, props); typeSupplier = type; }
    public EntityType<?> m_43228_(CompoundTag tag) { return typeSupplier.get(); }
}
