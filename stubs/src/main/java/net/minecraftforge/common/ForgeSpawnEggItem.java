// Stand-in for Minecraft Forge: net.minecraftforge.common.ForgeSpawnEggItem (a spawn egg whose entity type is read from a supplier).
package net.minecraftforge.common;

import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.SpawnEggItem;

import java.util.*;
import java.util.function.Supplier;

public class ForgeSpawnEggItem extends SpawnEggItem {
    private static final List<ForgeSpawnEggItem> MOD_EGGS = new ArrayList<>();
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        super(null, backgroundColor, highlightColor, props);
        typeSupplier = type;
        MOD_EGGS.add(this);
    }

    /** The supplied type, unless the stack's EntityTag names another one. */
    @Override
    public EntityType<?> m_43228_(CompoundTag tag) {
        EntityType<?> type = super.m_43228_(tag);
        return type != null ? type : getDefaultType();
    }
    protected EntityType<? extends Mob> getDefaultType() { return typeSupplier.get(); }

    /** What a dispenser does with the egg (registered for every mod egg once the items exist). */
    protected DispenseItemBehavior createDispenseBehavior() { return new DefaultDispenseItemBehavior(); }

    public static SpawnEggItem fromEntityType(EntityType<?> type) {
        for (ForgeSpawnEggItem egg : MOD_EGGS) if (egg.getDefaultType() == type) return egg;
        return null;
    }
}
