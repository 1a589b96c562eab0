/*
 * Tracks which players carry which devil fruits, as world saved data on the overworld. Every 40
 * ticks each server player's inventory and ender chest are scanned, and the holder set is
 * reconciled. The data is written out only when an entry was added, removed or renamed. holders
 * lists the names of players who carry a given fruit.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.fruits.FruitCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class HeldFruits76 extends SavedData{
    public record Holder(String fruit,UUID player,String name){}
    /**
     * Keyed by the fruit plus "|" plus the player UUID, so a player holds at most one entry per
     * canonical fruit.
     */
    private final Map<String,Holder> holders=new HashMap<>();
    private HeldFruits76(){}
    /**
     * The data is always taken from the overworld's storage, so players in every dimension share
     * one record.
     */
    public static HeldFruits76 get(ServerLevel level){return level.m_7654_().m_129783_().m_8895_().m_164861_(HeldFruits76::load,HeldFruits76::new,"newera_held_fruits19817");}
    /**
     * List type 10 selects compound entries. Entries without a Player UUID are dropped. The map
     * key is rebuilt in the same form that observe uses.
     */
    public static HeldFruits76 load(CompoundTag tag){HeldFruits76 data=new HeldFruits76();for(var element:tag.m_128437_("Holders",10)){var entry=(CompoundTag)element;if(entry.m_128403_("Player")){Holder holder=new Holder(entry.m_128461_("Fruit"),entry.m_128342_("Player"),entry.m_128461_("Name"));data.holders.put(holder.fruit()+"|"+holder.player(),holder);}}return data;}
    public CompoundTag m_7176_(CompoundTag tag){var list=new ListTag();for(Holder holder:holders.values()){var entry=new CompoundTag();entry.m_128359_("Fruit",holder.fruit());entry.m_128362_("Player",holder.player());entry.m_128359_("Name",holder.name());list.add(entry);}tag.m_128365_("Holders",list);return tag;}
    private static void scan(Container container,Set<String> fruits){for(int i=0;i<container.m_6643_();i++){ItemStack stack=container.m_8020_(i);if(FruitCatalog.fruit(stack))fruits.add(FruitCatalog.canonical(stack));}}
    /**
     * Dead players are skipped, so death does not clear their entries. Entries for this player
     * whose fruit is gone are removed. put returns the previous record, and because records
     * compare by value, an unchanged holder leaves changed false while a new fruit or a renamed
     * player sets it.
     */
    public static void observe(ServerPlayer player){if(!player.m_6084_())return;HeldFruits76 data=get(player.m_284548_());Set<String> current=new HashSet<>();scan(player.m_150109_(),current);scan(player.m_36327_(),current);boolean changed=data.holders.values().removeIf(holder->holder.player().equals(player.m_20148_())&&!current.contains(holder.fruit()));for(String fruit:current){Holder holder=new Holder(fruit,player.m_20148_(),player.m_36316_().getName());if(!holder.equals(data.holders.put(fruit+"|"+player.m_20148_(),holder)))changed=true;}if(changed)data.m_77762_();}
    /**
     * The names are sorted alphabetically. A player shows up once for each entry that matches this
     * fruit.
     */
    public static List<String> holders(ServerPlayer viewer,String fruit){ArrayList<String> names=new ArrayList<>();for(Holder holder:get(viewer.m_284548_()).holders.values())if(holder.fruit().equals(fruit))names.add(holder.name()+" (has uneaten fruit)");Collections.sort(names);return names;}
    /**
     * Only the END phase on the server, every 40th player tick, triggers a scan, which limits how
     * often two containers are walked.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event){if(event.phase!=TickEvent.Phase.END||!(event.player instanceof ServerPlayer player)||player.f_19797_%40!=0)return;observe(player);}
}
