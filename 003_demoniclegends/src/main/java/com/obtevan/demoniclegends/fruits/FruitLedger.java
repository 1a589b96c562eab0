/*
 * Keeps one ledger entry per canonical fruit id in the overworld's saved data. Each entry holds a
 * token UUID stamped into the fruit item, the owner who consumed it and an optional entity UUID.
 * Mint stamps a new token; adopt checks an item's token against its entry and against
 * VoidFruitClaims, and consume adopts and then assigns the owner and claim. Each change marks the
 * data dirty so it is saved.
 */
package com.obtevan.demoniclegends.fruits;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/** Overworld-wide ledger of fruit tokens and their owners. */
public final class FruitLedger extends SavedData {
    /**
     * Item tag key under which the fruit's token UUID is stored.
     */
    public static final String TOKEN = "NewEraFruitToken190";
    public static final class Entry {
        public UUID token,owner,entity;
        public Entry(UUID token,UUID owner){this.token=token;this.owner=owner;}
    }
    /**
     * Keyed by canonical id, so minting another copy of a fruit replaces the earlier entry and
     * token.
     */
    public final Map<String,Entry> entries = new HashMap<>();

    public static FruitLedger get(ServerLevel level){
        var overworld = level.m_7654_().m_129783_();
        // Always read from the overworld, so every dimension shares one ledger.
        return overworld.m_8895_().m_164861_(FruitLedger::load,FruitLedger::new,"newera_fruit_ledger");
    }
    public static FruitLedger load(CompoundTag tag){
        var ledger = new FruitLedger();
        var list = tag.m_128437_("Entries",10);
        for (int i=0;i<list.size();i++){
            var value = list.m_128728_(i);
            // Records without a token are skipped; a record missing "Fruit" is keyed by the empty
            // string.
            if (!value.m_128403_("Token")) continue;
            var entry = new Entry(value.m_128342_("Token"),value.m_128403_("Owner") ? value.m_128342_("Owner") : null);
            if (value.m_128403_("Entity")) entry.entity = value.m_128342_("Entity");
            ledger.entries.put(value.m_128461_("Fruit"),entry);
        }
        return ledger;
    }
    @Override public CompoundTag m_7176_(CompoundTag tag){
        var list = new ListTag();
        entries.forEach((fruit,entry)->{
            var value = new CompoundTag();
            value.m_128359_("Fruit",fruit);value.m_128362_("Token",entry.token);
            if (entry.owner != null) value.m_128362_("Owner",entry.owner);
            if (entry.entity != null) value.m_128362_("Entity",entry.entity);
            list.add(value);
        });
        tag.m_128365_("Entries",list);
        return tag;
    }
    // Reconciles the entry with VoidFruitClaims, which is authoritative, before reporting the fruit as free.
    public boolean available(ServerLevel level,String fruit){
        var entry = entries.get(fruit);
        var swallower = VoidFruitClaims.owner(level,fruit);
        if (entry != null && entry.owner != null){
            if (swallower == null){ entries.remove(fruit); m_77762_(); entry=null; }
            else if (!entry.owner.equals(swallower)){ entry.owner=swallower; m_77762_(); }
        }
        // An unowned entry, minted but not eaten, also makes the fruit unavailable.
        return entry == null && swallower == null;
    }
    public ItemStack mint(ItemStack fruit){
        var stack=fruit.m_41777_(); stack.m_41764_(1);
        UUID token=UUID.randomUUID(); stack.m_41784_().m_128362_(TOKEN, token);
        // Stored under the canonical id, so both Imu items share one entry.
        entries.put(FruitCatalog.canonical(stack),new Entry(token,null)); m_77762_(); return stack;
    }
    // Registers the item's token unless another owner still holds the fruit; a claim whose
    // online owner no longer wields the fruit is released.
    public boolean adopt(ServerLevel level,ItemStack item,UUID candidate){
        var key=FruitCatalog.canonical(item);
        var swallower=VoidFruitClaims.owner(level,key); var entry=entries.get(key);
        UUID token=item.m_41784_().m_128403_(TOKEN)?item.m_41784_().m_128342_(TOKEN):null;
        if (swallower!=null && !swallower.equals(candidate)){
            // Another player's claim can be broken only with an unowned entry whose token matches
            // this item.
            if (entry==null || entry.owner!=null || token==null || !entry.token.equals(token)) return false;
            var rival=level.m_7654_().m_6846_().m_11259_(swallower);
            // An offline rival reads as holding nothing, so their claim is released.
            var wielded=rival==null?ItemStack.f_41583_:rival.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(variables->variables.PlayerDevilFruit).orElse(ItemStack.f_41583_);
            if (FruitCatalog.fruit(wielded) && FruitCatalog.canonical(wielded).equals(key)) return false;
            VoidFruitClaims.release(level,key,swallower);
        }
        // An existing entry is valid only while unowned and only for the item carrying its token.
        if (entry!=null) return entry.owner==null && token!=null && entry.token.equals(token);
        // A tokenless fruit with no entry gets a new token written into the given stack.
        if (token==null){ token=UUID.randomUUID(); item.m_41784_().m_128362_(TOKEN,token); }
        entries.put(key,new Entry(token,null)); m_77762_(); return true;
    }
    public boolean consume(ServerLevel level,ItemStack item,UUID candidate){
        if (!adopt(level,item,candidate)) return false;
        // The entry exists here, since a successful adopt either found or created it.
        var entry=entries.get(FruitCatalog.canonical(item)); entry.owner=candidate; entry.entity=null;
        VoidFruitClaims.claim(level,FruitCatalog.canonical(item),candidate);
        m_77762_(); return true;
    }
    public void release(ServerLevel level,String fruit,UUID user){
        var entry=entries.get(fruit);
        // Only the recorded owner can release; a null user matches an unowned entry.
        if (entry!=null && Objects.equals(entry.owner,user)){ entries.remove(fruit); VoidFruitClaims.release(level,fruit,user); m_77762_(); }
    }
    // Releases an unowned entry when the given item carries its token.
    public void releaseToken(ItemStack item){
        var entry=entries.get(FruitCatalog.canonical(item));
        if (entry!=null && entry.owner==null && item.m_41784_().m_128403_(TOKEN) && entry.token.equals(item.m_41784_().m_128342_(TOKEN))){entries.remove(FruitCatalog.canonical(item)); m_77762_();}
    }
}
