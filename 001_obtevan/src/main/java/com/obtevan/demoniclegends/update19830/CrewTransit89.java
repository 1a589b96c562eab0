/*
 * Keeps a saved map from each crew mob's UUID to its last dimension and chunk, refreshed as crew
 * mobs tick, join and leave their level. When an imprisoned player asks for their crew, request
 * queues one load per remembered member. The end-of-tick handler then starts at most one chunk
 * load at a time. When that load completes, back on the server thread, Prison89.bringCrew is
 * called if the player's prison state still matches. The queue, the pending map and the loading
 * flag are static and unsaved, and they are cleared when the server stops.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.crew19525.CrewOrders19525;
import com.obtevan.demoniclegends.crew19525.CrewUnique19525;
import com.obtevan.demoniclegends.update19521.CrewLimits19521;
import com.obtevan.demoniclegends.update19817.Prison76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Remembers the chunks of crew members and loads them one per server tick so crews can be brought to imprisoned players. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CrewTransit89 extends SavedData {
    /**
     * Holds chunk coordinates, not block coordinates, plus the dimension id as text.
     */
    private record Spot(String dimension,int x,int z){}
    /**
     * active and sentence are snapshots taken when the load is queued. They are compared again
     * both before and after the chunk load.
     */
    private record Load(java.util.UUID player,java.util.UUID sentence,java.util.UUID member,Spot spot,boolean active){}
    /**
     * PENDING holds the newest Load for each member. A queued Load that is no longer the one in
     * PENDING is stale and gets skipped.
     */
    private final Map<java.util.UUID,Spot> positions=new HashMap<>(); private static final ArrayDeque<Load> QUEUE=new ArrayDeque<>(); private static final Map<java.util.UUID,Load> PENDING=new HashMap<>(); private static boolean loading;
    public static CrewTransit89 get(MinecraftServer s){return s.m_129783_().m_8895_().m_164861_(CrewTransit89::read,CrewTransit89::new,"newera_crew_transit19830");}
    /**
     * Entries that are not compounds, or that lack a UUID, are ignored.
     */
    public static CrewTransit89 read(CompoundTag tag){var s=new CrewTransit89(); for(var e:tag.m_128437_("Locations",10)) if(e instanceof CompoundTag t&&t.m_128403_("UUID")) s.positions.put(t.m_128342_("UUID"),new Spot(t.m_128461_("Dimension"),t.m_128451_("X"),t.m_128451_("Z"))); return s;}
    @Override public CompoundTag m_7176_(CompoundTag tag){var list=new ListTag(); positions.forEach((id,p)->{var t=new CompoundTag(); t.m_128362_("UUID",id);t.m_128359_("Dimension",p.dimension);t.m_128405_("X",p.x);t.m_128405_("Z",p.z);list.add(t);}); tag.m_128365_("Locations",list); return tag;}
    /**
     * Block coordinates shift right by 4 into chunk coordinates, so x = -17 gives chunk -2. The
     * data is marked dirty only when put returns a different spot, which includes null the first
     * time a mob is seen.
     */
    public static void remember(Mob mob){if(!(mob.m_9236_() instanceof ServerLevel level)||CrewUnique19525.team(mob)==null)return; var s=get(level.m_7654_()); var spot=new Spot(level.m_46472_().m_135782_().toString(),mob.m_20183_().m_123341_()>>4,mob.m_20183_().m_123343_()>>4); if(!spot.equals(s.positions.put(mob.m_20148_(),spot)))s.m_77762_();}
    /**
     * A member is skipped if its text fails UUID parsing, if it has no remembered spot, or if
     * CrewLimits19521.find returns something for it. An identical pending load is not queued
     * again, while a changed one replaces its older queue entry and goes to the back.
     */
    public static void request(ServerPlayer player){var tag=Prison76.data(player); if(!tag.m_128403_("Sentence"))return; var known=get(player.m_20194_()); for(var element:tag.m_128437_("Crew19830",8)) try{java.util.UUID id=java.util.UUID.fromString(element.m_7916_()); Spot s=known.positions.get(id); if(s==null||CrewLimits19521.find(player.m_20194_(),id.toString())!=null)continue; Load next=new Load(player.m_20148_(),tag.m_128342_("Sentence"),id,s,Prison76.active(player)); var old=PENDING.get(id); if(old!=null&&old.player.equals(next.player)&&old.sentence.equals(next.sentence)&&old.active==next.active&&old.spot.equals(next.spot))continue; PENDING.put(id,next); QUEUE.removeIf(entry->entry.member.equals(id)); QUEUE.addLast(next); } catch(IllegalArgumentException ignored){}}
    /**
     * Samples each mob once every 100 ticks of f_19797_, so a stored spot can lag by up to that
     * much.
     */
    @SubscribeEvent public static void living(LivingEvent.LivingTickEvent event){if(event.getEntity() instanceof Mob&&!event.getEntity().m_9236_().f_46443_&&event.getEntity().f_19797_%100==0)remember((Mob)event.getEntity());}
    /**
     * When the removal reason reports m_146965_, the spot is forgotten. Any other departure
     * records the mob's final position.
     */
    @SubscribeEvent public static void leave(EntityLeaveLevelEvent event){if(event.getEntity() instanceof Mob mob&&event.getLevel() instanceof ServerLevel level){if(mob.m_146911_()!=null&&mob.m_146911_().m_146965_()){var s=get(level.m_7654_()); if(s.positions.remove(mob.m_20148_())!=null)s.m_77762_();}else remember(mob);}}
    /**
     * The work is deferred through the server's execute. It then brings the crew for each active
     * prisoner who is not flagged Pending, controls this mob, and is in another level or past 1024
     * by m_20280_.
     */
    @SubscribeEvent public static void joined(EntityJoinLevelEvent event){if(event.getEntity() instanceof Mob mob&&event.getLevel() instanceof ServerLevel level&&CrewUnique19525.team(mob)!=null)level.m_7654_().execute(()->{remember(mob); for(ServerPlayer p:level.m_7654_().m_6846_().m_11314_())if(Prison76.active(p)&&!Prison76.data(p).m_128471_("Pending")&&(p.m_9236_()!=mob.m_9236_()||p.m_20280_(mob)>1024)&&CrewOrders19525.controls(p,mob))Prison89.bringCrew(p);});}
    /**
     * Before loading, the entry is dropped if the player is offline, the dimension is unknown, or
     * the active state or sentence has changed. remove(key, value) drops the entry only if a newer
     * load has not replaced it.
     */
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){if(event.phase!=TickEvent.Phase.END||loading||QUEUE.isEmpty())return; Load load=QUEUE.removeFirst(); if(PENDING.get(load.member)!=load)return; MinecraftServer server=event.getServer(); var player=server.m_6846_().m_11259_(load.player); var level=server.m_129880_(WorldAtlas76.dimension(load.spot.dimension)); if(player==null||level==null||Prison76.active(player)!=load.active||!load.sentence.equals(Prison76.data(player).m_128342_("Sentence"))){PENDING.remove(load.member,load);return;} loading=true; level.m_7726_().m_8431_(load.spot.x,load.spot.z,ChunkStatus.f_62326_,true).whenComplete((c,e)->server.execute(()->{loading=false; PENDING.remove(load.member,load); var live=server.m_6846_().m_11259_(load.player); if(e==null&&live!=null&&Prison76.active(live)==load.active&&load.sentence.equals(Prison76.data(live).m_128342_("Sentence")))Prison89.bringCrew(live);}));}
    /**
     * Without this, the static state would carry into the next server run in the same process.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event){QUEUE.clear(); PENDING.clear(); loading=false;}
}
