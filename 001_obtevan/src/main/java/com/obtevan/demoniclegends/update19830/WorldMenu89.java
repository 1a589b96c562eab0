/*
 * Builds a 54-icon menu through which a player edits the current level's gamerules, with the
 * player's own inventory below it. The constructor collects every boolean and integer gamerule
 * key, sorts them by name and draws the icons. refresh redraws every icon from live rule values,
 * showing up to 36 generic rules per page, and pushes the rules to the viewer through Network89.
 * Clicks arrive in m_150399_, which checks the player, applies one rule change for the clicked
 * icon, then redraws and sends the rules to every player in the server's list.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.update19521.SpawnMenu19521;
import com.obtevan.demoniclegends.update19823.Rules82;
import com.obtevan.demoniclegends.update19831.EconomyRules90;
import com.obtevan.demoniclegends.update19832.WorldSettings91;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.registries.ForgeRegistries;

/** Complete per-world gamerule workspace for server operators. */
public final class WorldMenu89 extends AbstractContainerMenu {
    /**
     * The opening player. Every rule read and write goes through this player's level.
     */
    private final ServerPlayer actor;
    private final SimpleContainer icons = new SimpleContainer(54);
    /**
     * Zero-based. Clicks may push it out of range; refresh clamps it back.
     */
    private int page;
    /**
     * Keys are captured once, while their values are read fresh on each refresh.
     */
    private final List<Entry> entries = new ArrayList<>();

    public WorldMenu89(int id, Inventory inv){
        // The cast means the inventory's owner must be a ServerPlayer.
        super(MenuType.f_39962_, id); actor = (ServerPlayer)inv.f_35978_;
        // Icon slots take container indices 0..53 in a 9-wide grid starting at x 8, y 18, spaced
        // 18 pixels apart. The overrides refuse both placing and taking stacks.
        for (int r=0;r<6;r++) for (int c=0;c<9;c++) m_38897_(new Slot(icons,r*9+c,8+c*18,18+r*18){
            @Override public boolean m_5857_(ItemStack stack){return false;}
            @Override public boolean m_8010_(Player player){return false;}
        });
        // Inventory indices 9..35 fill three rows from y 140, and the hotbar (0..8) sits at y 198,
        // so menu slots 54..89 belong to the player.
        for (int r=0;r<3;r++) for (int c=0;c<9;c++) m_38897_(new Slot(inv,c+r*9+9,8+c*18,140+r*18));
        for (int c=0;c<9;c++) m_38897_(new Slot(inv,c,8+c*18,198));
        // Visits every gamerule type and keeps the boolean and integer keys. The bool flag later
        // chooses between toggle handling and plus-or-minus-one handling.
        GameRules.m_46164_(new GameRules.GameRuleTypeVisitor(){
            @Override public void m_6891_(GameRules.Key<GameRules.BooleanValue> key, GameRules.Type<GameRules.BooleanValue> type){entries.add(new Entry(key.m_46328_(), key, true));}
            @Override public void m_6894_(GameRules.Key<GameRules.IntegerValue> key, GameRules.Type<GameRules.IntegerValue> type){entries.add(new Entry(key.m_46328_(), key, false));}
        });
        entries.sort(Comparator.comparing(e -> e.name));
        refresh();
    }
    private record Entry(String name, GameRules.Key<?> key, boolean bool){}
    /**
     * Delegates to WorldSettings91 rather than creating this menu.
     */
    public static void open(ServerPlayer player){ WorldSettings91.open(player); }
    /**
     * Resolves the item in the minecraft namespace and falls back to Items.f_42616_ on null. Each
     * lore line becomes a non-italic gray JSON text component, stored as a string under
     * display/Lore.
     */
    private void icon(int slot, String material, String name, String... lore){
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", material)); if(item==null)item=Items.f_42616_;
        ItemStack stack = new ItemStack(item); stack.m_41714_(Component.m_237113_(name));
        ListTag text=new ListTag(); for(String line:lore){JsonObject o=new JsonObject();o.addProperty("text",line);o.addProperty("italic",false);o.addProperty("color","gray");text.add(StringTag.m_129297_(o.toString()));}
        stack.m_41698_("display").m_128365_("Lore", text); icons.m_6836_(slot, stack);
    }
    private GameRules rules(){ return actor.m_9236_().m_46469_(); }
    private void refresh(){
        // Clearing first leaves slots past the last entry empty on a short final page.
        for(int i=0;i<54;i++)icons.m_6836_(i,ItemStack.f_41583_);
        // Ceiling division with at least one page: 0 entries give 1 page, 36 give 1 and 37 give 2.
        // page is then clamped into 0..pages-1, which undoes any overrun from the arrow buttons.
        int pages=Math.max(1,(entries.size()+35)/36); page=Math.max(0,Math.min(page,pages-1));
        icon(0,"spawner","NPC spawning and world caps","Open every supported mob's spawn settings.");
        icon(1,"gold_block","Uncapped bounty: "+rules().m_46207_(Rules82.EXTENDED),"When enabled: rewards and commands allow 50B.");
        icon(2,"red_dye","Bounty multiplier -0.25");
        icon(3,"lime_dye","Bounty multiplier +0.25");
        icon(4,"gold_ingot","Bounty multiplier: "+Rules89.multiplier(actor.m_9236_()),"0.25, 0.5, 0.75, 1, 1.25, 1.5, 1.75, 2...","Exact: /newera settings multiplier <value>","Rewards change; saved bounty stays the same.");
        icon(5,"nether_star","Conqueror visual: "+STYLES[Rules89.style(actor.m_9236_())],"Left: switch visual. Right: native Haki form.","Native form: "+rules().m_46215_(Rules89.FORM));
        icon(6,"firework_star","Haki color: #"+String.format(Locale.ROOT,"%06X",Rules89.color(actor.m_9236_())),"Click to cycle colors.","Exact: /newera haki color <RRGGBB>");
        icon(7,"iron_sword","MinePiece Haki hands: "+rules().m_46207_(Rules89.MINE_HANDS));
        icon(8,"diamond_sword","New Era Haki hands: "+rules().m_46207_(Rules89.ERA_HANDS));
        // Slot 9+i shows entry page*36+i, so on the second page with 40 entries only slots 9..12
        // are filled. Boolean rules pick lime or red dye from v.m_6855_().
        for(int i=0;i<36&&page*36+i<entries.size();i++){Entry e=entries.get(page*36+i);GameRules.Value<?> v=rules().m_46170_(e.key);
            icon(9+i,e.bool?(v.m_6855_()!=0?"lime_dye":"red_dye"):"repeater",e.name+": "+v.m_5831_(),e.bool?"Click to toggle.":"Left: +1 | Right: -1","Exact: /gamerule "+e.name+" <value>");}
        icon(45,"arrow","Previous page"); icon(46,"arrow","Next page");
        icon(49,"book","All world gamerules: "+entries.size(),"Page "+(page+1)+" / "+pages,"Changes save with this world.","Only operators can change settings.");
        icon(47,"red_dye","Belly multiplier -0.25"); icon(48,"lime_dye","Belly multiplier +0.25: "+EconomyRules90.multiplier(actor.m_9236_()));
        icon(50,"gold_nugget","Domain cost: "+EconomyRules90.domain(actor),"Left +10000, right -10000"); icon(51,"iron_nugget","Chunk cost: "+EconomyRules90.chunk(actor),"Left +10000, right -10000");
        icon(52,"paper","Exact economy settings","/newera settings bellymultiplier <value>","/newera settings domaincost <amount>","/newera settings chunkcost <amount>");
        // Every redraw also sends the current rules to this player.
        icon(53,"barrier","Close"); m_150429_(); Network89.rules(actor);
    }
    /**
     * Valid only for the opening player, only while this is still their open menu, and only if
     * actor.m_20310_(2) holds.
     */
    @Override public boolean m_6875_(Player p){return p==actor&&actor.f_36096_==this&&actor.m_20310_(2);}
    /**
     * Returning an empty stack makes quick-move do nothing.
     */
    @Override public ItemStack m_7648_(Player p,int s){return ItemStack.f_41583_;}
    @Override public void m_150399_(int slot,int button,ClickType type,Player p){
        // A player who fails the check is sent out with the same call the Close icon uses.
        if(!m_6875_(p)){actor.m_6915_();return;}
        // Only left or right PICKUP clicks on icon slots go further. Anything else, including
        // clicks in the player's inventory, just resyncs.
        if(slot<0||slot>=54||button<0||button>1||type!=ClickType.PICKUP){m_150429_();return;}
        MinecraftServer server=actor.m_20194_();
        // Slot 0 hands over to the spawn menu and returns before the redraw and broadcast.
        switch(slot){case 0->{SpawnMenu19521.open(actor,"");return;}case 1->(rules().m_46170_(Rules82.EXTENDED)).m_46246_(!rules().m_46207_(Rules82.EXTENDED),server);
            // Steps the percentage by 25 within 0..10000: 100 becomes 125, which the multiplier
            // icon shows as 1.25.
            case 2,3->(rules().m_46170_(Rules89.MULTIPLIER)).m_151489_(Math.max(0,Math.min(10000,rules().m_46215_(Rules89.MULTIPLIER)+(slot==2?-25:25))),server);
            // A right click advances the native form modulo 8, so the default -1 becomes 0 and 7
            // wraps to 0. A left click advances the normalised style, with 3 wrapping to 0.
            case 5->{if(button==1)(rules().m_46170_(Rules89.FORM)).m_151489_((rules().m_46215_(Rules89.FORM)+1)%8,server);else(rules().m_46170_(Rules89.STYLE)).m_151489_((Rules89.style(actor.m_9236_())+1)%4,server);}
            // next is one past the matching entry, or 0 when the current colour is not in COLORS.
            // The modulo wraps the last entry, 0x202020, back to the first.
            case 6->{int current=Rules89.color(actor.m_9236_());int next=0;for(int i=0;i<COLORS.length;i++)if(COLORS[i]==current)next=i+1;rules().m_46170_(Rules89.COLOR).m_151489_(COLORS[next%COLORS.length],server);}
            case 7,8->{GameRules.Key<GameRules.BooleanValue> k=slot==7?Rules89.MINE_HANDS:Rules89.ERA_HANDS;rules().m_46170_(k).m_46246_(!rules().m_46207_(k),server);}
            // These page changes are clamped only by the refresh below.
            case 45->page--;case 46->page++;
            // Uses the same 25 step and 0..10000 range as the bounty multiplier.
            case 47,48->{GameRules.Key<GameRules.IntegerValue>k=EconomyRules90.BELLY;rules().m_46170_(k).m_151489_(Math.max(0,Math.min(10000,rules().m_46215_(k)+(slot==47?-25:25))),server);}
            // Adds or subtracts 10000 in long arithmetic and clamps to 0..Integer.MAX_VALUE, so no
            // sum overflows and 5000 minus 10000 stores 0.
            case 50,51->{GameRules.Key<GameRules.IntegerValue>k=slot==50?EconomyRules90.DOMAIN:EconomyRules90.CHUNK;rules().m_46170_(k).m_151489_((int)Math.max(0L,Math.min((long)Integer.MAX_VALUE,(long)rules().m_46215_(k)+(button==0?10000:-10000))),server);}
            case 53->{actor.m_6915_();return;}
            // Generic entries: booleans toggle, and integers move by one within
            // 0..Integer.MAX_VALUE, so a negative rule such as -5 becomes 0 on either click. Slots
            // past the last entry, and fixed slots such as 4 or 49, change nothing.
            default->{if(slot>=9&&slot<45){int index=page*36+slot-9; if(index<entries.size()){Entry e=entries.get(index);GameRules.Value<?> v=rules().m_46170_(e.key); if(v instanceof GameRules.BooleanValue b)b.m_46246_(!b.m_46223_(),server); else if(v instanceof GameRules.IntegerValue i)i.m_151489_((int)Math.max(0L,Math.min((long)Integer.MAX_VALUE,(long)i.m_46288_()+(button==0?1:-1))),server);}}}
        }
        // The redraw already sends to the actor, and the loop then sends the rules to every listed
        // player, so the actor receives them twice.
        refresh();for(ServerPlayer viewer:server.m_6846_().m_11314_())Network89.rules(viewer);
    }
    /**
     * Indexed by Rules89.style, whose 0..3 range fits these four names.
     */
    public static final String[] STYLES={"Native","Lightning","Expanding ring","Burst and lightning"};
    /**
     * Sets the cycle order for slot 6. The values are 24-bit RGB, matching what Rules89.color
     * returns.
     */
    public static final int[] COLORS={0xFF1830,0x24AAFF,0xA136FF,0xFFD230,0x30FF82,0xFFFFFF,0x202020};
}
