/*
 * Keeps the server's territory claims, mostly whole mapped islands plus older per-chunk claims, as
 * saved world data, and enforces them through Forge event handlers. Lookups go through at(), which
 * reads two lookup maps rebuilt lazily after each changed() call. Player menu actions arrive
 * through action() and act(), which charge Belly, create or edit domains and place flag blocks.
 * Bosses killed on an island open a conquest window, and breaking a rival's flag opens a takeover
 * window. A tick handler running once per second clears old flag blocks, expires unplanted
 * reservations, charges upkeep, pays income and ejects visitors.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.crew19525.CrewOrders19525;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19820.Flag79;
import com.obtevan.demoniclegends.update19823.HakiPolicy82;
import com.obtevan.demoniclegends.update19831.EconomyRules90;
import com.obtevan.demoniclegends.update19839.IslandClaims99;
import com.obtevan.demoniclegends.update19839.IslandPolicy99;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class Domains76 extends SavedData {
    /**
     * Upkeep is charged as one flat UPKEEP_PER_CHUNK per domain per 24000-tick period, not
     * multiplied by the chunk count. MOVE_FEE applies when a planted or fallen flag is placed
     * again, and HOME_FEE applies to each teleport to the flag.
     */
    public static final long CHUNK_PRICE=100_000L,UPKEEP_PER_CHUNK=500L,MOVE_FEE=25_000L,HOME_FEE=1_000L;
    /**
     * MAX_DOMAINS caps how many domains one owner may hold through claim and conquest. FLAG_HP is
     * both the starting flag health and the clamp used on load; at 50 damage per hit, a full flag
     * falls after 10 hits.
     */
    public static final int MAX_DOMAINS=3,MAX_CHUNKS=64,FLAG_HP=500; private static final Gson JSON=new Gson();
    /**
     * legacyBackup holds JSON copies of claims reported by migration, saved as-is. retiredFlags
     * holds flag positions whose blocks still have to be cleared once their chunk is loaded.
     */
    private final List<String> legacyBackup=new ArrayList<>(); private final List<OldFlag> retiredFlags=new ArrayList<>();
    /**
     * migrationChecked makes migrate() run once per instance, and abandoning a domain re-arms it.
     * indexed is false whenever the lookup maps may be stale.
     */
    private boolean migrationChecked; private boolean indexed; private final Map<String,Domain> islandIndex=new HashMap<>();
    /**
     * Maps dimension id to packed chunk key to domain, for claims found by chunk rather than by
     * island.
     */
    private final Map<String,Map<Long,Domain>> legacyIndex=new HashMap<>();
    /**
     * Serialized with Gson field by field. reserve is the game tick by which a flag must be
     * planted, and 0 once one is planted. upkeep and income are the next due ticks. conqueror is
     * the string UUID of whoever broke the flag, and vulnerable is the tick at which that takeover
     * chance ends.
     */
    public static final class Domain{public String island="";public String id=UUID.randomUUID().toString(),owner="",ownerName="",name="",dimension="";public LinkedHashSet<Long> chunks=new LinkedHashSet<>();public HashSet<String> allowed=new HashSet<>();public int x,y,z,hp=FLAG_HP;public boolean flag,visitors=true,build=false,pvp=true,guard;public long reserve,upkeep,income,treasury;public String conqueror="";public long vulnerable;}
    private static final class OldFlag{String dimension;int x,y,z;OldFlag(String d,int i,int j,int k){dimension=d;x=i;y=j;z=k;}}
    /**
     * Per-player tick before which further flag hits are ignored.
     */
    private final LinkedHashMap<String,Domain> domains=new LinkedHashMap<>(); private final HashMap<java.util.UUID,Long> hits=new HashMap<>();
    /**
     * Marks the data for saving and forces the next lookup to rebuild both indexes. Code that
     * edits domains must call this, or at() keeps answering from the old maps.
     */
    private void changed(){indexed=false;super.m_77762_();}
    /**
     * Rebuilds in insertion order with putIfAbsent, so when two domains name the same island or
     * chunk, the one inserted first wins the lookup.
     */
    private void ensureIndex(){if(indexed)return;islandIndex.clear();legacyIndex.clear();for(Domain d:domains.values()){if(d.island!=null&&!d.island.isBlank())islandIndex.putIfAbsent(IslandPolicy99.key(d.dimension,d.island),d);for(long k:d.chunks)legacyIndex.computeIfAbsent(d.dimension,x->new HashMap<>()).putIfAbsent(k,d);}indexed=true;}
    /**
     * The flag block is not removed here; the position is queued so cleanupFlags can clear it once
     * its chunk is loaded.
     */
    private void retire(Domain d){if(d.flag)retiredFlags.add(new OldFlag(d.dimension,d.x,d.y,d.z));d.flag=false;}
    /**
     * Entries whose level is missing or whose chunk is unloaded stay queued for a later tick. The
     * block is left in place if a current domain has its flag at the same position, and it is only
     * turned to air if it is still a flag block.
     */
    private void cleanupFlags(MinecraftServer server){var it=retiredFlags.iterator();while(it.hasNext()){OldFlag old=it.next();ServerLevel level=server.m_129880_(WorldAtlas76.dimension(old.dimension));BlockPos pos=new BlockPos(old.x,old.y,old.z);if(level==null||!level.m_46805_(pos))continue;boolean active=false;for(Domain d:domains.values())if(d.flag&&d.dimension.equals(old.dimension)&&d.x==old.x&&d.y==old.y&&d.z==old.z){active=true;break;}if(!active&&Flag79.isFlag(level.m_8055_(pos).m_60734_()))level.m_46597_(pos,Blocks.f_50016_.m_49966_());it.remove();changed();}}
    /**
     * The callbacks let IslandClaims99 check dimension support, back up reported claims as JSON
     * and retire their flags. The data is marked changed only when the returned count is positive.
     */
    private void migrate(MinecraftServer server){if(migrationChecked)return;migrationChecked=true;if(IslandClaims99.migrate(domains,d->supported(server,d),o->legacyBackup.add(JSON.toJson(o)),this::retire)>0)changed();}
    /**
     * Rejects entries with a missing id, owner, dimension or chunk set, or with more than 4096
     * chunks. Otherwise it fills null fields with defaults, clamps hp to 0..FLAG_HP and treasury
     * to at least 0, and turns the claim into a chunk claim if its island id is unknown or belongs
     * to another dimension.
     */
    private static boolean valid(Domain d){if(d==null||d.id==null||d.id.isBlank()||d.owner==null||d.owner.isBlank()||d.dimension==null||d.chunks==null||d.chunks.size()>4096)return false;if(d.island==null)d.island="";if(d.allowed==null)d.allowed=new HashSet<>();if(d.ownerName==null)d.ownerName="";if(d.name==null)d.name="Island territory";if(d.conqueror==null)d.conqueror="";d.hp=Math.max(0,Math.min(FLAG_HP,d.hp));d.treasury=Math.max(0,d.treasury);if(!d.island.isBlank()){WorldAtlas76.Site site=IslandPolicy99.site(d.island);if(site==null||!site.dimension().equals(d.dimension))d.island="";}return true;}
    /**
     * For an island it returns the first exit with no domain, or whose domain lets this player in,
     * and falls back to the first exit. For a chunk claim it starts at the column just west of the
     * player's chunk, for example x=37 gives chunk 2 and then x=31. It then steps 16 blocks west,
     * at most 4096 times, while that column at y=64 is still claimed. The height is never below
     * 64.
     */
    private BlockPos outside(ServerPlayer p,Domain d){WorldAtlas76.Site s=d.island==null?null:IslandPolicy99.site(d.island);if(s!=null){for(int[] e:IslandPolicy99.exits(s,p.m_20183_().m_123341_(),p.m_20183_().m_123343_())){BlockPos c=new BlockPos(e[0],Math.max(64,p.m_20183_().m_123342_()),e[1]);Domain at=at(dim(p),c);if(at==null||at.visitors||permitted(p,at))return c;}int[] e=IslandPolicy99.exits(s,p.m_20183_().m_123341_(),p.m_20183_().m_123343_())[0];return new BlockPos(e[0],Math.max(64,p.m_20183_().m_123342_()),e[1]);}int x=(p.m_20183_().m_123341_()>>4)*16-1,z=p.m_20183_().m_123343_();for(int i=0;i<4096&&at(dim(p),new BlockPos(x,64,z))!=null;i++)x-=16;return new BlockPos(x,Math.max(64,p.m_20183_().m_123342_()),z);}
    /**
     * Returns the map's live values view, not a copy.
     */
    public java.util.Collection<Domain> flags19820() { return domains.values(); }
    /**
     * Stored on the overworld's data storage and created empty on first use. migrate() is called
     * on every fetch but only works the first time.
     */
    public static Domains76 get(MinecraftServer server){Domains76 d=server.m_129783_().m_8895_().m_164861_(Domains76::load,Domains76::new,"newera_domains19817");d.migrate(server);return d;}
    /**
     * List type 8 selects string tags. Entries that fail to parse or validate are dropped
     * silently, and a repeated id overwrites the earlier entry.
     */
    public static Domains76 load(CompoundTag t){Domains76 d=new Domains76();for(Tag e:t.m_128437_("Domains",8)){try{Domain p=JSON.fromJson(e.m_7916_(),Domain.class);if(valid(p))d.domains.put(p.id,p);}catch(JsonParseException ignored){}}for(Tag e:t.m_128437_("LegacyChunkBackup19839",8))d.legacyBackup.add(e.m_7916_());for(Tag e:t.m_128437_("RetiredFlags19839",8))try{OldFlag p=JSON.fromJson(e.m_7916_(),OldFlag.class);if(p!=null&&p.dimension!=null)d.retiredFlags.add(p);}catch(JsonParseException ignored){}return d;}
    /**
     * Writes the same three string lists load() reads, plus a schema marker of 1.
     */
    @Override public CompoundTag m_7176_(CompoundTag t){ListTag l=new ListTag();for(Domain d:domains.values())l.add(StringTag.m_129297_(JSON.toJson(d)));t.m_128365_("Domains",l);ListTag b=new ListTag();for(String s:legacyBackup)b.add(StringTag.m_129297_(s));t.m_128365_("LegacyChunkBackup19839",b);ListTag r=new ListTag();for(OldFlag old:retiredFlags)r.add(StringTag.m_129297_(JSON.toJson(old)));t.m_128365_("RetiredFlags19839",r);t.m_128405_("ClaimSchema19839",1);return t;}
    // Packs chunk coordinates into one long: x in the high 32 bits, z in the low 32 bits.
    public static long key(int x,int z){return ((long)x<<32)^(z&0xffffffffL);} public static int cx(long k){return (int)(k>>32);} public static int cz(long k){return (int)k;}
    /**
     * A whole-island claim covering the position wins. Otherwise it falls back to the chunk index
     * using floor division, so block x=-1 maps to chunk -1.
     */
    public Domain at(String dimension,BlockPos p){ensureIndex();WorldAtlas76.Site site=IslandPolicy99.at(dimension,p.m_123341_(),p.m_123343_());if(site!=null){Domain island=islandIndex.get(IslandPolicy99.key(dimension,site.id()));if(island!=null)return island;}Map<Long,Domain> legacy=legacyIndex.get(dimension);return legacy==null?null:legacy.get(key(p.m_123341_()>>4,p.m_123343_()>>4));}
    /**
     * Creative players always qualify. The two stored rank strings are joined and lowercased, and
     * "admiral" only counts without "vice", so a vice admiral title is refused. Otherwise it needs
     * player level 100 or a bounty of at least 1.5e9 berries, and a missing capability gives
     * false.
     */
    public static boolean rank(ServerPlayer p){if(p.m_7500_())return true; CompoundTag d=Belly76.data(p); String title=(d.m_128461_("NewEraRank19817")+" "+d.m_128461_("voidcentury_rank")).toLowerCase(Locale.ROOT); if(title.contains("yonko")||(title.contains("admiral")&&!title.contains("vice"))||title.contains("chief"))return true; return p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(v->v.PlayerLevel>=100||HakiPolicy82.berries(v.PlayerBounty)>=1.5e9).orElse(false);}
    /**
     * Owners match by string UUID. Allowed names are compared lowercased, matching how allow
     * stores them. A player is also permitted when their scoreboard team lists the owner's
     * recorded name.
     */
    private boolean own(ServerPlayer p,Domain d){return d!=null&&d.owner.equals(p.m_20149_());} private boolean permitted(ServerPlayer p,Domain d){return own(p,d)||d.allowed.contains(p.m_36316_().getName().toLowerCase(Locale.ROOT))||(p.m_9236_().m_6188_().m_83500_(p.m_36316_().getName())!=null&&p.m_9236_().m_6188_().m_83500_(p.m_36316_().getName()).m_6809_().contains(d.ownerName));} private static String dim(Entity e){return e.m_9236_().m_46472_().m_135782_().toString();}
    /**
     * Builds one JSON row per domain for the menu, dropping the chunk set. The listed price is
     * computed for the asking player, not for the domain.
     */
    public JsonArray rows(ServerPlayer p){JsonArray a=new JsonArray();for(Domain d:domains.values()){JsonObject o=JSON.toJsonTree(d).getAsJsonObject();o.remove("chunks");o.addProperty("own",own(p,d));o.addProperty("permitted",permitted(p,d));o.addProperty("price",EconomyRules90.domain(p));o.addProperty("upkeepCost",UPKEEP_PER_CHUNK);o.addProperty("claimMode",d.island.isBlank()?"legacy":"island");WorldAtlas76.Site s=IslandClaims99.assigned(d);o.addProperty("islandName",s==null?"Legacy claim":s.name());o.addProperty("islandId",s==null?"":s.id());o.addProperty("wholeIsland",!d.island.isBlank());o.addProperty("coverage",d.island.isBlank()?"Existing claim — ownership conflict must be resolved":"Whole island");a.add(o);}return a;}
    /**
     * Stores the text as the player's latest notice and also sends it as a chat line rather than
     * an action-bar line.
     */
    private static void message(ServerPlayer p,String s){p.getPersistentData().m_128359_("VoyageNotice19818",s);p.m_5661_(Component.m_237113_(s),false);}
    /**
     * count scans every domain. free returns false when a different domain in the same dimension
     * holds chunk (x,z).
     */
    private long count(ServerPlayer p){return domains.values().stream().filter(d->own(p,d)).count();} private boolean free(String dim,int x,int z,String id){for(Domain d:domains.values())if(!d.id.equals(id)&&d.dimension.equals(dim)&&d.chunks.contains(key(x,z)))return false;return true;}
    /**
     * Checks only the four edge neighbours, not diagonals.
     */
    private static boolean adjacent(Set<Long> s,int x,int z){return s.contains(key(x-1,z))||s.contains(key(x+1,z))||s.contains(key(x,z-1))||s.contains(key(x,z+1));}
    /**
     * If the inventory cannot take the flag, it is dropped at the player instead.
     */
    private void giveFlag(ServerPlayer player){ItemStack flag=new ItemStack(Content76.FLAG.get());if(!player.m_150109_().m_36054_(flag))player.m_36176_(flag,false);}
    /**
     * Dead players and spectators are ignored. NumberFormatException is an
     * IllegalArgumentException, so malformed numbers also produce the generic message. The menu
     * state is re-sent even after a failure.
     */
    public static void action(ServerPlayer p,String a,String raw){if(!p.m_6084_()||p.m_5833_())return;Domains76 m=get(p.m_20194_());try{m.act(p,a,raw);}catch(IllegalArgumentException e){message(p,"Choose a valid value.");}Network76.send(p,false);}
    /**
     * raw is "id|argument", split at the first bar only. When the id is not a domain, the domain
     * under the player is used. Island actions require the id to equal the island underfoot. Map
     * actions take "cx,cz|name": chunk 3,-2 gives the centre block 56,-24, computed in long and
     * range-checked before the cast. Remaining actions require owning the selected domain.
     */
    private void act(ServerPlayer p,String a,String raw){String[]q=raw.split("\\|",2);String arg=q.length>1?q[1]:"";Domain d=domains.get(q[0]);if(d==null)d=at(dim(p),p.m_20183_());long now=p.m_20194_().m_129783_().m_46467_();WorldAtlas76.Site isle=currentIsland(p);if(a.equals("claimIsland")||a.equals("conquerIsland")){if(isle==null||!isle.id().equals(q[0])){message(p,"Stand on the selected island before claiming it.");return;}if(a.equals("claimIsland"))claim(p,isle,arg,now);else conquer(p,isle,now);return;}if(a.equals("mapReserve")||a.equals("mapClaim")){String[]part=arg.split("\\|",2),coords=part[0].split(",",-1);if(coords.length!=2)throw new IllegalArgumentException();long x=Integer.parseInt(coords[0])*16L+8,z=Integer.parseInt(coords[1])*16L+8;if(x<Integer.MIN_VALUE||x>Integer.MAX_VALUE||z<Integer.MIN_VALUE||z>Integer.MAX_VALUE)throw new IllegalArgumentException();WorldAtlas76.Site site=IslandPolicy99.at(dim(p),(int)x,(int)z);if(isle==null||site==null||!site.id().equals(isle.id())){message(p,"Stand on the island you want to claim.");return;}claim(p,isle,part.length>1?part[1]:"",now);return;}if(a.equals("reserve")||a.equals("expand")){claim(p,isle,arg,now);return;}if(a.equals("conquer")){conquer(p,isle,now);return;}if(d==null||!own(p,d)){message(p,"Select one of your domains.");return;}
        // Branches that finish normally reach changed() after the switch. Branches that return
        // early skip it and leave the data untouched.
        switch(a){
            case "visitors"->{d.visitors=!d.visitors;}case "build"->{d.build=!d.build;}case "pvp"->{d.pvp=!d.pvp;}
            // Names must be 1 to 16 letters, digits or underscores, with at most 64 entries,
            // stored lowercased. An invalid name is ignored without a message.
            case "allow"->{if(arg.matches("[A-Za-z0-9_]{1,16}")&&d.allowed.size()<64)d.allowed.add(arg.toLowerCase(Locale.ROOT));}case "deny"->d.allowed.remove(arg.toLowerCase(Locale.ROOT));
            // Standing outside the territory returns silently, and guard is left unchanged.
            case "guard"->{if(!IslandClaims99.covers(d,dim(p),p.m_20183_().m_123341_(),p.m_20183_().m_123343_()))return;CrewOrders19525.all(p,2);d.guard=true;}
            // The block at the player's feet must be air. The fee applies only when a flag already
            // stands or hp is 0, so the first plant after a claim is free. The old block is
            // removed before the new one is set. Setting reserve to 0 stops the tick handler from
            // expiring the domain.
            case "move","restore","plant"->{if(!IslandClaims99.covers(d,dim(p),p.m_20183_().m_123341_(),p.m_20183_().m_123343_())){message(p,"Stand inside this island territory.");return;}boolean held=p.m_21205_().m_150930_(Content76.FLAG.get());if(!held&&!p.m_7500_()){message(p,"Hold a Territory Flag.");return;}if(d.flag&&a.equals("plant")){message(p,"Your flag is already placed. Use Move flag.");return;}ServerLevel level=p.m_284548_();BlockPos pos=p.m_20183_();if(!level.m_8055_(pos).m_60795_()){message(p,"The flag needs a clear space.");return;}if((d.flag||d.hp<=0)&&!Belly76.debit(p,MOVE_FEE)){message(p,"Moving / restoring a flag costs 25000 Belly.");return;}removeFlag(p.m_20194_(),d);level.m_46597_(pos,Flag79.FLAG.get().m_49966_());d.x=pos.m_123341_();d.y=pos.m_123342_();d.z=pos.m_123343_();d.flag=true;d.hp=FLAG_HP;d.reserve=0;if(held&&!p.m_7500_())p.m_21205_().m_41774_(1);message(p,"Flag secured. The whole island is your territory.");}
            // The limit is written as amount > cap - treasury so the check itself cannot overflow
            // past the 9e12 treasury cap. The debit is tried last, so a failed payment leaves the
            // treasury unchanged.
            case "deposit"->{long amount=Long.parseLong(arg);if(amount<=0||amount>9_000_000_000_000L-d.treasury||!Belly76.debit(p,amount))return;d.treasury+=amount;}
            // A blank amount withdraws the whole treasury. The player's balance after the credit
            // may not exceed 9e12.
            case "withdraw"->{long amount=arg.isBlank()?d.treasury:Long.parseLong(arg);if(amount<=0||amount>d.treasury||amount>9_000_000_000_000L-Belly76.balance(p))return;d.treasury-=amount;Belly76.credit(p,amount);}
            // Paid from the treasury first, then from the wallet. The due tick extends from the
            // later of now and the current due tick, so prepaying stacks: due 10000 at now 5000
            // becomes 34000.
            case "upkeep"->{long cost=UPKEEP_PER_CHUNK;if(d.treasury>=cost)d.treasury-=cost;else if(!Belly76.debit(p,cost))return;d.upkeep=Math.max(now,d.upkeep)+24000L;}
            // Needs a planted flag, no active imprisonment and an expired cooldown. The fee is
            // taken before teleporting to the flag position, and the next use is allowed 1200
            // ticks later.
            case "home"->{if(!d.flag||Prison76.active(p)||now<Belly76.data(p).m_128454_("DomainHomeReady19817"))return;ServerLevel level=p.m_20194_().m_129880_(WorldAtlas76.dimension(d.dimension));if(level==null||!Belly76.debit(p,HOME_FEE))return;Prison76.travel(p,level,new BlockPos(d.x,d.y,d.z));Belly76.data(p).m_128356_("DomainHomeReady19817",now+1200L);}
            // The first press stores the domain id and a deadline 200 ticks ahead and returns
            // without saving. A second press before then retires the flag, removes the domain and
            // re-arms migration for the next get().
            case "abandon"->{CompoundTag data=Belly76.data(p);if(d.id.equals(data.m_128461_("Abandon19817"))&&now<=data.m_128454_("AbandonUntil19817")){retire(d);domains.remove(d.id);migrationChecked=false;message(p,"Island domain abandoned.");}else{data.m_128359_("Abandon19817",d.id);data.m_128356_("AbandonUntil19817",now+200L);message(p,"Press Abandon again within ten seconds to confirm.");return;}}default->{return;}}changed();
    }
    private WorldAtlas76.Site currentIsland(ServerPlayer p){return IslandPolicy99.at(dim(p),p.m_20183_().m_123341_(),p.m_20183_().m_123343_());}
    /**
     * Any loaded dimension qualifies except the overworld, which also has to pass
     * WorldAtlas76.onePiece.
     */
    private boolean supported(MinecraftServer server,String dimension){ServerLevel level=server.m_129880_(WorldAtlas76.dimension(dimension));return level!=null&&(!dimension.equals("minecraft:overworld")||WorldAtlas76.onePiece(level));}
    private boolean canClaim(ServerPlayer p,WorldAtlas76.Site site){if(site==null||!supported(p.m_20194_(),dim(p))){message(p,"Claim a mapped island in the One Piece world.");return false;}if(!rank(p)){message(p,"Requires Admiral, Yonko or Revolutionary Chief status (level 100 / 1.5B bounty), or creative.");return false;}return true;}
    /**
     * Checks run in order: eligibility, an existing island domain, conflicting older claims by
     * other owners, the domain limit, then payment. The domain is created only after the debit
     * succeeds. The reservation lasts 12000 ticks, the ten minutes named in the message.
     */
    private void claim(ServerPlayer p,WorldAtlas76.Site site,String name,long now){if(!canClaim(p,site))return;ensureIndex();Domain existing=islandIndex.get(IslandPolicy99.key(site.dimension(),site.id()));if(existing!=null){message(p,own(p,existing)?"You already own the whole "+site.name()+" territory.":site.name()+" is already owned. Defeat its flag before conquering.");return;}if(IslandClaims99.foreign(domains.values(),site,p.m_20149_())){message(p,"Different owners have old claims on this island. Resolve those claims before claiming the whole island.");return;}if(count(p)>=MAX_DOMAINS){message(p,"You may own three island domains.");return;}long price=EconomyRules90.domain(p);if(!Belly76.debit(p,price)){message(p,"Claiming the whole island costs "+price+" Belly.");return;}Domain d=create(p,site,name,now);domains.put(d.id,d);giveFlag(p);changed();message(p,"Reserved all of "+site.name()+". Plant a Territory Flag anywhere on the island within ten minutes.");}
    /**
     * A blank name becomes the site name plus " Territory", and longer names are cut to 32
     * characters. The flag position starts at the player but stays unplanted. Upkeep is first due
     * a full day (24000 ticks) later and income after 1200 ticks.
     */
    private Domain create(ServerPlayer p,WorldAtlas76.Site site,String name,long now){Domain d=new Domain();d.owner=p.m_20149_();d.ownerName=p.m_36316_().getName();d.name=name.isBlank()?site.name()+" Territory":name.substring(0,Math.min(32,name.length()));d.island=site.id();d.dimension=site.dimension();d.x=p.m_20183_().m_123341_();d.y=p.m_20183_().m_123342_();d.z=p.m_20183_().m_123343_();d.reserve=now+12000L;d.upkeep=now+24000L;d.income=now+1200L;return d;}
    /**
     * An owned island can only be taken while its flag is down, vulnerable has not passed and this
     * player broke the flag. The taker gets the domain with an empty allowed list, treasury 0 and
     * a new reservation. An unowned island needs the record left by conquerBoss for the same
     * dimension and island, still unexpired. Records without an island id are resolved from the
     * stored chunk centre, ((cx<<4)+8, (cz<<4)+8). The record is cleared once used.
     */
    private void conquer(ServerPlayer p,WorldAtlas76.Site site,long now){if(!canClaim(p,site))return;ensureIndex();Domain existing=islandIndex.get(IslandPolicy99.key(site.dimension(),site.id()));if(existing!=null&&own(p,existing)){message(p,"You already own this island.");return;}if(count(p)>=MAX_DOMAINS){message(p,"You may own three island domains.");return;}if(existing!=null){if(!existing.flag&&existing.vulnerable>=now&&existing.conqueror.equals(p.m_20149_())){existing.owner=p.m_20149_();existing.ownerName=p.m_36316_().getName();existing.allowed.clear();existing.reserve=now+12000L;existing.treasury=0;existing.conqueror="";existing.vulnerable=0;giveFlag(p);changed();message(p,"Conquered the whole "+site.name()+" territory. Plant your flag to secure it.");return;}message(p,"Break this island's flag before conquering it.");return;}if(IslandClaims99.foreign(domains.values(),site,p.m_20149_())){message(p,"Old claims with different owners must be resolved before island conquest.");return;}CompoundTag d=Belly76.data(p);String pendingIsland=d.m_128461_("ConquestIsland19839");if(pendingIsland.isEmpty()){WorldAtlas76.Site old=IslandPolicy99.at(d.m_128461_("ConquestDimension19817"),(d.m_128451_("ConquestX19817")<<4)+8,(d.m_128451_("ConquestZ19817")<<4)+8);if(old!=null)pendingIsland=old.id();}if(now>d.m_128454_("ConquestUntil19817")||!site.dimension().equals(d.m_128461_("ConquestDimension19817"))||!site.id().equals(pendingIsland)){message(p,"Defeat this island's ruler before conquering it.");return;}Domain domain=create(p,site,"",now);domains.put(domain.id,domain);d.m_128356_("ConquestUntil19817",0);d.m_128359_("ConquestIsland19839","");giveFlag(p);changed();message(p,"Conquered all of "+site.name()+". Plant a Territory Flag anywhere on the island.");}
    /**
     * The block is only cleared if its chunk is loaded and it is still a flag, but the domain's
     * flag state is cleared either way.
     */
    private static void removeFlag(MinecraftServer server,Domain d){if(!d.flag)return;ServerLevel level=server.m_129880_(WorldAtlas76.dimension(d.dimension));BlockPos p=new BlockPos(d.x,d.y,d.z);if(level!=null&&level.m_46805_(p)&&Flag79.isFlag(level.m_8055_(p).m_60734_()))level.m_46597_(p,Blocks.f_50016_.m_49966_());d.flag=false;}
    /**
     * Returns true when pos is this domain's flag, which makes callers cancel the break. Each
     * player can land a hit every 10 ticks, costing 50 hp. At 0 the flag is removed, the hitter
     * becomes conqueror for 6000 ticks (five minutes), and the owner has 12000 ticks to replant
     * before the tick handler deletes the domain.
     */
    private boolean flagHit(ServerPlayer p,Domain d,BlockPos pos){if(!d.flag||d.x!=pos.m_123341_()||d.y!=pos.m_123342_()||d.z!=pos.m_123343_())return false;if(own(p,d)){message(p,"Use Move flag or Abandon in the domain menu.");return true;}long now=p.m_9236_().m_46467_();if(now<hits.getOrDefault(p.m_20148_(),0L))return true;hits.put(p.m_20148_(),now+10);d.hp=Math.max(0,d.hp-50);message(p,"Flag: "+d.hp+" / "+FLAG_HP);if(d.hp==0){removeFlag(p.m_20194_(),d);d.conqueror=p.m_20149_();d.vulnerable=now+6000;d.reserve=now+12000;message(p,"Flag has fallen. Use Conquer here within five minutes.");}changed();return true;}
    /**
     * Returns whether the entity may alter the block. A mob tagged with a captain UUID acts for
     * that captain only if the captain is online and controls it. A malformed UUID leaves it
     * ownerless. Ownerless entities may alter blocks only when build is on.
     */
    public static boolean terrain(ServerLevel level,Entity entity,BlockPos pos){Domains76 data=get(level.m_7654_());Domain d=data.at(level.m_46472_().m_135782_().toString(),pos);if(d==null)return true;ServerPlayer p=entity instanceof ServerPlayer s?s:null;if(p==null&&entity instanceof Mob m&&m.getPersistentData().m_128441_("CrewCaptain19526")){try{p=level.m_7654_().m_6846_().m_11259_(UUID.fromString(m.getPersistentData().m_128461_("CrewCaptain19526")));if(p!=null&&!CrewOrders19525.controls(p,m))p=null;}catch(IllegalArgumentException ignored){}}if(p!=null&&data.flagHit(p,d,pos))return false;return d.build||p!=null&&data.permitted(p,d);}
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void nativeDestroy(LivingDestroyBlockEvent event){if(event.getEntity().m_9236_() instanceof ServerLevel level&&!terrain(level,event.getEntity(),event.getPos()))event.setCanceled(true);}
    /**
     * flagHit is checked first, so breaking a flag is always cancelled even where building is
     * allowed; the block goes only when hp reaches 0.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void breaking(BlockEvent.BreakEvent e){if(!(e.getPlayer() instanceof ServerPlayer p))return;Domains76 data=get(p.m_20194_());Domain d=data.at(dim(p),e.getPos());if(d!=null&&(data.flagHit(p,d,e.getPos())||!d.build&&!data.permitted(p,d)))e.setCanceled(true);}
    /**
     * Non-player placers are refused unless the domain has build enabled.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void placing(BlockEvent.EntityPlaceEvent e){if(!(e.getLevel() instanceof ServerLevel level))return;Domains76 data=get(level.m_7654_());Domain d=data.at(level.m_46472_().m_135782_().toString(),e.getPos());if(d!=null&&!d.build&&!(e.getEntity() instanceof ServerPlayer p&&data.permitted(p,d)))e.setCanceled(true);}
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void interact(PlayerInteractEvent.RightClickBlock e){if(!(e.getEntity() instanceof ServerPlayer p))return;Domains76 data=get(p.m_20194_());Domain d=data.at(dim(p),e.getPos());if(d!=null&&!d.build&&!data.permitted(p,d)){e.setCanceled(true);e.setCancellationResult(InteractionResult.FAIL);}}
    /**
     * Drops protected positions from the explosion's block list rather than cancelling the whole
     * explosion.
     */
    @SubscribeEvent public static void explosion(ExplosionEvent.Detonate e){if(!(e.getLevel() instanceof ServerLevel level))return;Domains76 data=get(level.m_7654_());String dim=level.m_46472_().m_135782_().toString();e.getAffectedBlocks().removeIf(pos->{Domain d=data.at(dim,pos);return d!=null&&!d.build;});}
    /**
     * Only players are protected, and only when Prison76.killer resolves a player from the damage
     * source.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void attack(LivingAttackEvent e){if(!(e.getEntity() instanceof ServerPlayer victim))return;Domain d=get(victim.m_20194_()).at(dim(victim),victim.m_20183_());if(d!=null&&!d.pvp&&Prison76.killer(e.getSource(),victim.m_20194_())!=null)e.setCanceled(true);}
    /**
     * Only listed boss ids killed by a resolved player on a mapped island count. The record gives
     * the killer 6000 ticks of overworld time, plus the dimension and chunk, for conquer() to
     * check.
     */
    @SubscribeEvent public static void conquerBoss(LivingDeathEvent e){if(e.getEntity() instanceof Player)return;ServerPlayer killer=Prison76.killer(e.getSource(),e.getEntity().m_20194_());if(killer==null)return;String id=Combat76.id(e.getEntity());if(!Set.of("arlong","crocodile","doflamingo","kaido","big_mom","killingham","imu","prime_ryuma","enel","enel2","blackbeard","magellan").contains(id))return;WorldAtlas76.Site site=IslandPolicy99.at(dim(e.getEntity()),e.getEntity().m_20183_().m_123341_(),e.getEntity().m_20183_().m_123343_());if(site==null)return;CompoundTag d=Belly76.data(killer);d.m_128359_("ConquestIsland19839",site.id());d.m_128356_("ConquestUntil19817",killer.m_20194_().m_129783_().m_46467_()+6000L);d.m_128359_("ConquestDimension19817",dim(e.getEntity()));d.m_128405_("ConquestX19817",e.getEntity().m_20183_().m_123341_()>>4);d.m_128405_("ConquestZ19817",e.getEntity().m_20183_().m_123343_()>>4);}
    /**
     * Runs at the end of every 20th server tick. Unplanted reservations past their deadline are
     * deleted. A planted flag whose loaded block is gone counts as fallen. Upkeep that the
     * treasury cannot cover drops the flag and starts a 12000-tick replant deadline. Income adds a
     * scaled 200 every 1200 ticks, capped at 9e12. Finally, players standing where visitors are
     * barred are moved outside unless they are permitted, in creative or spectating.
     */
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){if(event.phase!=TickEvent.Phase.END)return;MinecraftServer s=ServerLifecycleHooks.getCurrentServer();if(s==null||s.m_129921_()%20!=0)return;Domains76 data=get(s);long now=s.m_129783_().m_46467_();data.cleanupFlags(s);for(var it=data.domains.values().iterator();it.hasNext();){Domain d=it.next();if(!d.flag&&d.reserve>0&&now>d.reserve){it.remove();data.changed();continue;}if(d.flag){ServerLevel level=s.m_129880_(WorldAtlas76.dimension(d.dimension));BlockPos p=new BlockPos(d.x,d.y,d.z);if(level!=null&&level.m_46805_(p)&&!Flag79.isFlag(level.m_8055_(p).m_60734_())){d.flag=false;d.hp=0;d.reserve=now+12000;data.changed();}}if(d.flag&&now>=d.upkeep){long cost=UPKEEP_PER_CHUNK;if(d.treasury>=cost){d.treasury-=cost;d.upkeep=now+24000;}else{removeFlag(s,d);d.hp=0;d.reserve=now+12000;}data.changed();}if(d.flag&&now>=d.income){if(d.treasury<9_000_000_000_000L)d.treasury=Math.min(9_000_000_000_000L,d.treasury+EconomyRules90.scaled(200L,EconomyRules90.multiplier(s.m_129783_())));d.income=now+1200L;data.changed();}}for(ServerPlayer p:s.m_6846_().m_11314_()){Domain d=data.at(dim(p),p.m_20183_());p.getPersistentData();if(d!=null&&!d.visitors&&!data.permitted(p,d)&&!p.m_7500_()&&!p.m_5833_()){Prison76.travel(p,p.m_284548_(),data.outside(p,d));p.m_5661_(Component.m_237113_("Visitors are disabled in "+d.name),true);}}}
}
