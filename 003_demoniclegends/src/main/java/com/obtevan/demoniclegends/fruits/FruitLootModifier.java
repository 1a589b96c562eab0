/*
 * A global loot modifier that keeps at most one devil fruit per loot roll. Non-fruit items pass
 * through in order; the first fruit is replaced by a FruitRolls result from the loot context, and
 * later fruits are dropped.
 */
package com.obtevan.demoniclegends.fruits;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public final class FruitLootModifier extends LootModifier {
    public static final Codec<FruitLootModifier> CODEC = RecordCodecBuilder.create(i -> codecStart(i).apply(i, FruitLootModifier::new));
    public FruitLootModifier(LootItemCondition[] conditions){super(conditions);}
    @Override public Codec<? extends IGlobalLootModifier> codec(){return CODEC;}
    @Override protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot,LootContext context){
        boolean rolled=false; var out=new ObjectArrayList<ItemStack>();
        // Loot [bread, fruitA, fruitB] becomes [bread, rolled]; an empty roll leaves just [bread].
        for (var item:loot){ if (!FruitCatalog.fruit(item)) out.add(item); else if (!rolled){ rolled=true; var fruit=FruitRolls.roll(context.m_78952_()); if(!fruit.m_41619_()) out.add(fruit); } }
        return out;
    }
}
