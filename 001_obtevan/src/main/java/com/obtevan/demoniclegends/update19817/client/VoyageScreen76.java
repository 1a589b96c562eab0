/*
 * Shows a three-tab voyage desk: an atlas for picking a site and travelling there, a domain tab
 * that switches between a map of claimable islands and domain controls, and a wallet for payments.
 * Data arrives only as JSON pushed through receive; update reparses it into the sites and domains
 * lists and, once the screen has a size, rebuilds the widgets. Buttons never change game state
 * locally: each sends an action name and a '|'-joined payload over Network76, and a refresh
 * request goes out every 40 ticks so the next server state replaces what is shown. Layout, list
 * filtering and map drawing are recomputed on every use from tab, domainMap, zoom and pan, so any
 * change that alters which widgets exist must be followed by rebuild.
 */
package com.obtevan.demoniclegends.update19817.client;

import com.obtevan.demoniclegends.update19817.Network76;
import com.obtevan.demoniclegends.update19831.MapProjection90;
import com.obtevan.demoniclegends.update19838.client.Atlas98;
import com.obtevan.demoniclegends.update19840.client.Atlas100;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class VoyageScreen76 extends Screen {
    /**
     * Texture drawn only on the detailed world map, sampled as a 2048 by 1024 image in map.
     */
    private static final ResourceLocation MAP = new ResourceLocation("demoniclegends", "textures/gui/onepiece_world19840.png");
    /**
     * tab is 0 for Atlas, 1 for Domains and 2 for Wallet; state is the last JSON received;
     * selectedIsland is the selection on the island map, while selected serves the atlas list and
     * domain management; value, recipient and amount hold typed text so it survives rebuilds, and
     * amount is sent exactly as typed.
     */
    private boolean worldMap=true; private JsonObject state; private int tab, page, scroll, clock; private String selectedIsland="", selected="", query="", value="", recipient="", amount="1000";
    private EditBox search, input, payTo, payAmount;
    /**
     * zoom stays between 1 and 24 through the scroll handler; panX and panY are written back by
     * viewport after every change; domainMap picks the island map over the management controls on
     * the Domains tab.
     */
    private double zoom=1.0,panX,panY; private boolean domainMap=true;
    private boolean chunkSelected; private int chunkX, chunkZ, radius=5, gridX, gridY, gridCell;
    /**
     * Both lists are cleared and refilled on every update, so stored JsonObject references go
     * stale after each refresh and selections are kept as id strings instead.
     */
    private final List<JsonObject> sites=new ArrayList<>(), domains=new ArrayList<>();

    /**
     * A screen already showing is refreshed in place and keeps its selections; otherwise a new
     * desk opens only when message.open() is true, and any other message is dropped.
     */
    public static void receive(Network76.State message){Minecraft minecraft=Minecraft.m_91087_(); if(minecraft.f_91080_ instanceof VoyageScreen76 screen)screen.update(message.json()); else if(message.open()) minecraft.m_91152_(new VoyageScreen76(message.json()));}

    /**
     * initialTab is clamped to 0..2, so 5 gives the Wallet tab and -1 the Atlas; update runs first
     * because state must exist before it is read.
     */
    public VoyageScreen76(String json){super(Component.m_237113_("New Era • Voyage desk")); update(json); tab=Math.max(0,Math.min(2,this.state.get("initialTab").getAsInt()));}
    /**
     * selectedIsland is filled from currentIsland only while empty, so a user's pick is not
     * overwritten by periodic refreshes; the f_96543_ > 0 check keeps widgets from being built
     * before the screen has a size.
     */
    private void update(String json){state=JsonParser.parseString(json).getAsJsonObject(); sites.clear(); domains.clear(); for(JsonElement e:state.getAsJsonArray("sites"))sites.add(e.getAsJsonObject()); for(JsonElement e:state.getAsJsonArray("domains"))domains.add(e.getAsJsonObject()); if(selectedIsland.isEmpty()&&state.has("currentIsland"))selectedIsland=state.get("currentIsland").getAsString(); if(f_96543_>0)rebuild();}

    private int left(){return 14;}
    /**
     * The list takes a third of f_96543_ clamped to 118..230, so 480 gives 160 and mapX becomes 14
     * + 160 + 8 = 182.
     */
    private int listWidth(){return Math.max(118,Math.min(230,f_96543_/3));}
    private int mapX(){return left()+listWidth()+8;}
    private int mapW(){return Math.max(60,f_96543_-mapX()-14);}
    /**
     * The island map leaves 186 pixels below instead of 139 to make room for its two rows of claim
     * buttons under the map.
     */
    private int mapH(){return Math.max(36,f_96544_-(tab==1&&domainMap?186:139));}
    private int rowHeight(){return tab==1&&f_96544_<280?14:24;}
    /**
     * Rows are always counted at 24 pixels here, even when rowHeight is 14; with f_96544_ 400 the
     * atlas fits (400 - 150) / 24 = 10 rows and domain management (400 - 250) / 24 = 6.
     */
    private int capacity(){int reserved=tab==0||(tab==1&&domainMap)?150:250;return Math.max(1,(f_96544_-reserved)/24);}
    /**
     * The atlas and island map list sites, management lists domains; on the island map only
     * claimable sites in the current dimension pass, and the search matches anywhere in the whole
     * JSON text of an entry, keys included, so an empty query keeps everything.
     */
    private List<JsonObject> rows(){List<JsonObject> result=new ArrayList<>(); for(JsonObject site:(tab==0||(tab==1&&domainMap)?sites:domains))if((tab!=1||!domainMap||site.get("dimension").getAsString().equals(dimension())&&site.has("claimable")&&site.get("claimable").getAsBoolean())&&site.toString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))result.add(site); return result;}

    /**
     * Called after any change of tab, page or map mode so m_7856_ lays the widgets out again for
     * the new state.
     */
    private void rebuild(){m_169413_(); m_7856_();}
    private Button button(String label,int x,int y,int width,Runnable action){return m_142416_(Button.m_253074_(Component.m_237113_(label),button->action.run()).m_252987_(x,y,width,20).m_253136_());}
    private void send(String action,String payload){Network76.CHANNEL.sendToServer(new Network76.Action(action,payload));}
    /**
     * Domain actions always carry the selected domain id and the top field text, so with nothing
     * selected the payload starts with a bare '|'.
     */
    private void domain(String action){send(action,selected+"|"+value);}

    @Override protected void m_7856_(){
        // Each tab button captures its own index in current, since the loop variable cannot be
        // used inside the lambda; switching tabs clears the scroll and the shared selected id.
        for(int index=0;index<3;index++){int current=index;button(new String[]{"Atlas","Domains","Wallet"}[index],14+index*86,34,80,()->{tab=current;scroll=0;selected="";rebuild();});}
        button("Close",f_96543_-76,12,62,this::m_7379_);
        if(tab==2){
            // The responders copy edits into recipient and amount, which is how the typed text
            // survives the rebuild at the next server update.
            payTo=m_142416_(new EditBox(f_96547_,28,112,Math.max(110,f_96543_/2-42),22,Component.m_237113_("Player name"))); payTo.m_94199_(16); payTo.m_94144_(recipient); payTo.m_94151_(value->recipient=value);
            payAmount=m_142416_(new EditBox(f_96547_,f_96543_/2+8,112,Math.max(80,f_96543_/2-38),22,Component.m_237113_("Belly amount"))); payAmount.m_94199_(13); payAmount.m_94144_(amount); payAmount.m_94151_(value->amount=value);
            // The wallet returns early, so it gets neither the search box nor any map controls.
            button("Send payment",28,146,140,()->send("pay",recipient+"|"+amount)); return;
        }
        // Changing the query resets scroll to 0 so a shorter result list is not left scrolled past
        // its end.
        search=m_142416_(new EditBox(f_96547_,left(),62,listWidth(),20,Component.m_237113_("Search"))); search.m_94199_(64); search.m_94144_(query); search.m_94151_(value->{query=value;scroll=0;});
        if(tab==0){
            if(state.has("fishFruit")&&state.get("fishFruit").getAsBoolean())button("Seiryu Form",280,34,100,()->send("fishform",""));
            // Sends the selected site id, which is empty when nothing has been picked.
            button("Voyage • 10,000 Belly",mapX(),f_96544_-48,Math.min(190,mapW()),()->send("travel",selected));
            // The three map buttons share the map width equally; the first shows the current mode
            // and toggling resets zoom and pan, while Reset keeps the mode.
            int buttonWidth=Math.max(30,(mapW()-8)/3); button(worldMap?"World map":"Chart",mapX(),62,buttonWidth,()->{worldMap=!worldMap;zoom=1;panY=panX=0;rebuild();}); button("Find me",mapX()+buttonWidth+4,62,buttonWidth,this::focusHere); button("Reset",mapX()+2*(buttonWidth+4),62,buttonWidth,()->{zoom=1;panY=panX=0;});
            return;
        }
        input=m_142416_(new EditBox(f_96547_,mapX(),62,mapW(),20,Component.m_237113_("Name / amount / player"))); input.m_94199_(64); input.m_94144_(value); input.m_94151_(value->this.value=value);
        // Claim and Conquer get f_93623_ from current, which ties both to the selected island
        // being the current one in an island world; Manage domains preselects the domain in this
        // dimension that owns the selected island, or nothing.
        if(domainMap){int columnWidth=Math.max(55,(mapW()-6)/2); int y=f_96544_-72; Button claim=button("Claim island • "+state.get("islandCost").getAsLong(),mapX(),y,columnWidth,()->send("claimIsland",selectedIsland+"|"+value)); Button conquer=button("Conquer island",mapX()+columnWidth+6,y,columnWidth,()->send("conquerIsland",selectedIsland+"|")); boolean current=!selectedIsland.isEmpty()&&state.has("currentIsland")&&selectedIsland.equals(state.get("currentIsland").getAsString())&&state.get("islandWorld").getAsBoolean(); conquer.f_93623_=current; claim.f_93623_=current; button("Manage domains",mapX(),y+23,columnWidth,()->{domainMap=false;scroll=0;JsonObject owned=owner(selectedIsland);selected=owned==null?"":owned.get("id").getAsString();rebuild();}); button("Current island",mapX()+columnWidth+6,y+23,columnWidth,()->{selectedIsland=state.get("currentIsland").getAsString();zoom=1;panX=panY=0;rebuild();}); return;}
        // Both domain control pages are laid out from y = f_96544_ - 113 in two columns, each half
        // the width less margins.
        button("Island map",14,Math.max(86,f_96544_-163),listWidth(),()->{domainMap=true;scroll=0;rebuild();}); int y=f_96544_-113,buttonWidth=Math.max(70,(f_96543_-36)/2);
        // floorMod makes Previous wrap from page 0 to 2, where plain % would give -1 and break the
        // label lookup.
        button("Previous controls",14,y-24,buttonWidth,()->{page=Math.floorMod(page-1,3);rebuild();}); button("Next controls",22+buttonWidth,y-24,buttonWidth,()->{page=(page+1)%3;rebuild();});
        // labels and actions are parallel arrays; the entry at the same page and index pair up,
        // with 7, 6 and 3 entries on the three pages.
        String[][] labels={{"Claim current island","Plant flag here","Move flag • 25k","Restore flag • 25k","Conquer here","Flag home • 1k","Abandon (confirm twice)"},{"Toggle visitors","Toggle public building","Toggle PvP","Allow named player","Remove named player","Order crew to guard"},{"Deposit amount","Withdraw amount / all","Prepay daily upkeep"}};
        String[][] actions={{"reserve","plant","move","restore","conquer","home","abandon"},{"visitors","build","pvp","allow","deny","guard"},{"deposit","withdraw","upkeep"}};
        // Buttons fill two columns row by row, so index 5 lands in the right column of the third
        // row at y + 46; action is copied per iteration so each button keeps its own name.
        for(int index=0;index<labels[page].length;index++){String action=actions[page][index];button(labels[page][index],14+(index%2)*(buttonWidth+8),y+(index/2)*23,buttonWidth,()->domain(action));}
    }

    /**
     * The counter is incremented first, so the first refresh goes out on the 40th call and then
     * every 40 after it; the reply returns through receive.
     */
    @Override public void m_86600_(){if(++clock%40==0)send("refresh","");}
    @Override public boolean m_7043_(){return false;}
    /**
     * Over the map, scrolling zooms by 1.2 around the cursor: the point under it is converted to
     * 2000 by 1000 map units, zoom changes, and pan shifts so that point maps back under the
     * cursor before viewport settles the pan. Elsewhere it moves the list one row, clamped so 15
     * rows with capacity 10 allow scroll 0..5.
     */
    @Override public boolean m_6050_(double mouseX,double mouseY,double direction){if((tab==0||(tab==1&&domainMap))&&mouseX>=mapX()&&mouseY>=87&&mouseY<87+mapH()){Atlas100.View before=viewport();double worldX=(mouseX-before.x())*2000.0/before.width(),worldZ=(mouseY-before.y())*1000.0/before.height();zoom=Math.max(1.0,Math.min(24.0,zoom*(direction>0?1.2:1/1.2)));Atlas100.View after=viewport();panX+=mouseX-after.sx(worldX);panY+=mouseY-after.sy(worldZ);viewport();return true;}scroll=Math.max(0,Math.min(Math.max(0,rows().size()-capacity()),scroll-(int)Math.signum(direction)));return true;}
    /**
     * Only left-button drags inside the map pan it; viewport then adjusts the new pan.
     */
    @Override public boolean m_7979_(double mouseX,double mouseY,int button,double moveX,double moveY){if((tab==0||(tab==1&&domainMap))&&button==0&&mouseX>=mapX()&&mouseY>=87&&mouseY<87+mapH()){panX+=moveX;panY+=moveY;viewport();return true;}return super.m_7979_(mouseX,mouseY,button,moveX,moveY);}
    /**
     * A map click that lands on a pin wins over the list; on the island map it rebuilds so Claim
     * and Conquer reflect the new island. A list click turns the y offset into a row index and
     * accepts it only if that row is both drawn and present.
     */
    @Override public boolean m_6375_(double mouseX,double mouseY,int button){if(button==0&&(tab==0||(tab==1&&domainMap))&&pin(mouseX,mouseY)){if(tab==1)rebuild();return true;}if(button==0&&tab!=2&&mouseX>=left()&&mouseX<left()+listWidth()&&mouseY>=87){int row=scroll+(int)((mouseY-87)/rowHeight());List<JsonObject> entries=rows();if(row>=scroll&&row<Math.min(entries.size(),scroll+capacity())){if(tab==1&&domainMap){selectedIsland=entries.get(row).get("id").getAsString();rebuild();}else selected=entries.get(row).get("id").getAsString();return true;}}return super.m_6375_(mouseX,mouseY,button);}

    @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float delta){
        graphics.m_280509_(0,0,f_96543_,f_96544_,0xF50A111B);
        graphics.m_280488_(f_96547_,"NEW ERA  /  VOYAGE DESK",14,14,0xFFE6CC98); graphics.m_280488_(f_96547_,"Belly: "+state.get("belly").getAsLong(),Math.max(14,f_96543_/2),39,0xFF99E0B7);
        if(tab==2){graphics.m_280488_(f_96547_,"PLAYER NAME",28,96,0xFFA9BACB);graphics.m_280488_(f_96547_,"AMOUNT",f_96543_/2+8,96,0xFFA9BACB);graphics.m_280554_(f_96547_,Component.m_237113_("Earn Belly by defeating enemies. Domain treasuries collect income and pay daily upkeep. Belly notes redeem 1,000 each."),28,182,f_96543_-56,0xFFA9BACB);}
        else{
            // Clipping the list stops long labels from drawing over the map to its right.
            List<JsonObject> entries=rows(); graphics.m_280588_(left(),86,left()+listWidth(),Math.max(88,87+capacity()*rowHeight()));
            // Text sits (rowHeight - 9) / 2 pixels down, which is 7 for 24-pixel rows and 2 for
            // 14-pixel rows.
            for(int visible=0;visible<capacity()&&scroll+visible<entries.size();visible++){JsonObject site=entries.get(scroll+visible);int y=87+visible*rowHeight();boolean active=site.get("id").getAsString().equals(selection());graphics.m_280509_(left(),y,left()+listWidth(),y+rowHeight()-2,active?0xFF304354:0xFF172535);graphics.m_280488_(f_96547_,label(site),left()+6,y+(rowHeight()-9)/2,active?0xFFFFDDA3:0xFFC4D2DF);}
            graphics.m_280618_();
            // Domain details appear only when f_96544_ is at least 320; the loop keeps the last
            // domain whose id matches selected.
            if(tab==0)map(graphics,mouseX,mouseY); else if(domainMap)islandMap(graphics,mouseX,mouseY); else if(f_96544_>=320){JsonObject site=null;for(JsonObject entry:domains)if(entry.get("id").getAsString().equals(selected))site=entry;if(site!=null){String details=site.get("name").getAsString()+"  /  "+site.get("ownerName").getAsString()+"\n"+site.get("islandName").getAsString()+" / "+site.get("coverage").getAsString()+" • Flag "+site.get("hp").getAsInt()+"/500 • "+(site.get("flag").getAsBoolean()?"Secured":"Flag needed")+"\nTreasury: "+site.get("treasury").getAsLong()+" • Daily upkeep: "+site.get("upkeepCost").getAsLong()+"\nVisitors: "+site.get("visitors")+" • Building: "+site.get("build")+" • PvP: "+site.get("pvp")+"\nAllowed: "+site.get("allowed");graphics.m_280554_(f_96547_,Component.m_237113_(details),mapX(),92,mapW(),0xFFBDCDDD);} else graphics.m_280554_(f_96547_,Component.m_237113_("Select a domain or claim the whole island where you stand. Use the top field for a name, amount or player. Maximum three island domains."),mapX(),92,mapW(),0xFFBDCDDD);}
        }
        graphics.m_280488_(f_96547_,tab==0?"Scroll to zoom • Drag to pan • World map / Chart switches views":tab==1?domainMap?"Select an island • Stand there to claim it • Scroll to zoom":"Name / amount / player goes in the top field  •  "+(page+1)+" / 3":"Payments require an online player",14,f_96544_-16,0xFF8DA6BD);
        // The notice is placed per tab; on the domain tab f_96544_ - 96 is exactly the spot under
        // the island map where islandMap writes its status line.
        if(state.has("notice")&&!state.get("notice").getAsString().isBlank())graphics.m_280554_(f_96547_,Component.m_237113_(state.get("notice").getAsString()),mapX(),tab==0?f_96544_-67:tab==1?f_96544_-96:210,mapW(),0xFFFFD99B);
        // Widgets are drawn last so buttons and fields sit above the map and list.
        super.m_88315_(graphics,mouseX,mouseY,delta);
    }

    /**
     * Picks which id counts as selected, so highlighting and label ordering follow the island map
     * or the shared selection.
     */
    private String selection(){return tab==1&&domainMap?selectedIsland:selected;}
    /**
     * Returns the first domain in the current dimension whose islandId equals site, or null when
     * none claims it.
     */
    private JsonObject owner(String site){for(JsonObject domain:domains)if(domain.get("dimension").getAsString().equals(dimension())&&domain.has("islandId")&&domain.get("islandId").getAsString().equals(site))return domain;return null;}

    /**
     * The status line is skipped while a notice is shown because both use the same position below
     * the map; an owning domain without wholeIsland is reported as a conflict rather than as an
     * owner.
     */
    private void islandMap(GuiGraphics graphics,int mouseX,int mouseY){map(graphics,mouseX,mouseY);if(state.has("notice")&&!state.get("notice").getAsString().isBlank())return;JsonObject visible=null;for(JsonObject site:sites)if(site.get("id").getAsString().equals(selectedIsland)){visible=site;break;}if(visible==null)graphics.m_280554_(f_96547_,Component.m_237113_("Select an island. One claim covers its entire territory."),mapX(),87+mapH()+3,mapW(),0xFFE6D3A1);else{JsonObject owned=owner(selectedIsland);String text=owned==null?"Unclaimed":owned.get("wholeIsland").getAsBoolean()?"Owned by "+owned.get("ownerName").getAsString()+" / whole island":"Legacy ownership conflict";graphics.m_280554_(f_96547_,Component.m_237113_(visible.get("name").getAsString()+" / "+text),mapX(),87+mapH()+3,mapW(),0xFFE6D3A1);}}

    // On the detailed world map, named locations use Atlas100's points; otherwise positions are projected from world coordinates.
    private boolean detailed(){return tab==0&&worldMap;}
    /**
     * A blank saved name falls back to the id, so an id east_reef would read Uncharted east reef.
     */
    private String label(JsonObject site){String saved=site.get("name").getAsString();return saved.isBlank()?"Uncharted "+site.get("id").getAsString().replace('_',' '):saved;}
    private double projectX(double localX){return MapProjection90.x(dimension(),localX);} private double projectZ(double localZ){return MapProjection90.z(dimension(),localZ);}
    /**
     * The live player position is preferred; the x and z sent in state are used only when no local
     * player exists.
     */
    private double liveX(){LocalPlayer player=Minecraft.m_91087_().f_91074_;return player!=null?player.m_20185_():state.get("x").getAsDouble();} private double liveZ(){LocalPlayer player=Minecraft.m_91087_().f_91074_;return player!=null?player.m_20189_():state.get("z").getAsDouble();}
    /**
     * Outside the detailed map, or when Atlas100 has no point for the id, a site is placed at the
     * centre of its box, so x 100 with width 40 projects 120.
     */
    private Atlas100.Point point(JsonObject site){if(detailed()){Atlas100.Point located=Atlas100.site(site.get("id").getAsString());if(located!=null)return located;}return new Atlas100.Point(projectX(site.get("x").getAsDouble()+site.get("width").getAsDouble()/2), projectZ(site.get("z").getAsDouble()+site.get("depth").getAsDouble()/2));}
    private Atlas100.Point playerPoint(){return detailed()?Atlas100.position(dimension(),liveX(),liveZ()):new Atlas100.Point(projectX(liveX()),projectZ(liveZ()));}
    /**
     * The pan returned by Atlas100.view is written back, so every caller that changes pan and then
     * calls this keeps only what the view accepted.
     */
    private Atlas100.View viewport(){Atlas100.View view=Atlas100.view(mapX(),87,mapW(),mapH(),zoom,panX,panY);panX=view.panX();panY=view.panY();return view;}
    /**
     * Zooms to at least 4 and computes the view with zero pan, then shifts pan so the player's
     * point lands at the centre of the map; the final viewport call settles that pan.
     */
    private void focusHere(){zoom=Math.max(zoom,4.0);panX=panY=0;Atlas100.View before=viewport();Atlas100.Point location=playerPoint();panX=mapX()+mapW()/2.0-before.sx(location.x());panY=87+mapH()/2.0-before.sy(location.z());viewport();}
    /**
     * bestDistance 81 is a squared distance, so only sites within 9 pixels of the click can be
     * picked and the nearest one wins; on the island map non-claimable sites are ignored.
     */
    private boolean pin(double mouseX,double mouseY){if(mouseX<mapX()||mouseX>=mapX()+mapW()||mouseY<87||mouseY>=87+mapH())return false;Atlas100.View view=viewport();JsonObject nearest=null;double bestDistance=81;for(JsonObject site:sites){boolean reachable=detailed()||site.get("dimension").getAsString().equals(dimension());if(!reachable||(tab==1&&domainMap&&(!site.has("claimable")||!site.get("claimable").getAsBoolean())))continue;Atlas100.Point location=point(site);double x=view.sx(location.x()),y=view.sy(location.z()),distance=(mouseX-x)*(mouseX-x)+(mouseY-y)*(mouseY-y);if(distance<bestDistance){bestDistance=distance;nearest=site;}}if(nearest==null)return false;if(tab==1&&domainMap)selectedIsland=nearest.get("id").getAsString();else selected=nearest.get("id").getAsString();return true;}
    /**
     * Draws the water colour and texture, island boxes on the island map (unclaimed, own, other or
     * selected, at least 2 pixels wide), then site markers and labels, and finally the player
     * marker. The selected site sorts first because its comparator key is false, so its label is
     * placed before others. Each label starts at sy - 11 and, while it overlaps one already
     * placed, tries sy + 11, sy - 11, sy + 22, sy - 22 and onward for up to 24 attempts before
     * being clamped inside the map. On the detailed map unselected sites show labels only when the
     * cursor is within 9 pixels.
     */
    private void map(GuiGraphics graphics,int mouseX,int mouseY){int x=mapX(),y=87,width=mapW(),height=mapH();graphics.m_280509_(x,y,x+width,y+height,0xFF102E3B);graphics.m_280588_(x,y,x+width,y+height);Atlas100.View view=viewport();if(detailed())graphics.m_280411_(MAP,view.x(),view.y(),view.width(),view.height(),0,0,2048,1024,2048,1024);else graphics.m_280411_(Atlas98.texture(dimension()),view.x(),view.y(),view.width(),view.height(),0,0,2000,1000,2000,1000);if(tab==1&&domainMap)for(JsonObject site:sites)if(site.get("dimension").getAsString().equals(dimension())&&site.get("claimable").getAsBoolean()){JsonObject owned=owner(site.get("id").getAsString());boolean active=site.get("id").getAsString().equals(selectedIsland);int fill=owned==null?0x404F746C:owned.get("own").getAsBoolean()?0x704C9C72:0x70AC4D49;if(active)fill=0x90D5AB60;int left=view.sx(projectX(site.get("x").getAsDouble())),top=view.sy(projectZ(site.get("z").getAsDouble())),right=view.sx(projectX(site.get("x").getAsDouble()+site.get("width").getAsDouble())),bottom=view.sy(projectZ(site.get("z").getAsDouble()+site.get("depth").getAsDouble()));graphics.m_280509_(left,top,Math.max(left+2,right),Math.max(top+2,bottom),fill);}List<int[]> labels=new ArrayList<>();List<JsonObject> sorted=new ArrayList<>(sites);sorted.sort(Comparator.comparing(site->!site.get("id").getAsString().equals(selection())));for(JsonObject site:sorted){boolean eligible=detailed()||site.get("dimension").getAsString().equals(dimension());if(!eligible)continue;Atlas100.Point location=point(site);int sx=view.sx(location.x()),sy=view.sy(location.z());if(sx<x||sx>=x+width||sy<y||sy>=y+height)continue;boolean active=site.get("id").getAsString().equals(selection());int markerColor=active?0xFFFFDF9B:0xFFD6E8D0;if(detailed()&&!active)graphics.m_280509_(sx-1,sy-1,sx+1,sy+1,0xBDF0CF86);else graphics.m_280509_(sx-2,sy-2,sx+3,sy+3,active?0xFFFFE4A5:0xFFAE543F);if(detailed()&&!active&&(mouseX-sx)*(mouseX-sx)+(mouseY-sy)*(mouseY-sy)>81)continue;String text=label(site);if(tab==1&&domainMap){JsonObject owner=owner(site.get("id").getAsString());if(owner!=null)text+=" / "+owner.get("ownerName").getAsString();}int labelWidth=f_96547_.m_92895_(text),labelX=Math.max(x+2,Math.min(x+width-labelWidth-2,sx+5)),labelY=sy-11;for(int attempt=0;attempt<24;attempt++){boolean overlaps=false;for(int[]box:labels)if(labelX<box[2]&&labelX+labelWidth>box[0]&&labelY<box[3]&&labelY+10>box[1]){overlaps=true;break;}if(!overlaps)break;labelY=sy+(attempt/2+1)*11*(attempt%2==0?1:-1);}labelY=Math.max(y+2,Math.min(y+height-10,labelY));labels.add(new int[]{labelX-1,labelY-1,labelX+labelWidth+2,labelY+10});graphics.m_280509_(labelX-1,labelY-1,labelX+labelWidth+2,labelY+9,0xB0102733);graphics.m_280488_(f_96547_,text,labelX,labelY,markerColor);}Atlas100.Point location=playerPoint();int sx=view.sx(location.x()),sy=view.sy(location.z());if(sx>=x&&sx<x+width&&sy>=y&&sy<y+height){graphics.m_280509_(sx-3,sy-3,sx+4,sy+4,0xFF65FFDC);graphics.m_280509_(sx-1,sy-1,sx+2,sy+2,0xFFFFFFFF);int labelX=Math.max(x+3,Math.min(x+width-73,sx+8)),labelY=Math.max(y+3,Math.min(y+height-13,sy-17));graphics.m_280509_(labelX-3,labelY-3,labelX+66,labelY+11,0xF00B1F2C);graphics.m_280488_(f_96547_,"You're Here",labelX,labelY,0xFF65FFDC);}graphics.m_280618_();}
    /**
     * Uses the local player's dimension id when a player exists, else the dimension stored in
     * state; rows, pins and owner lookups compare against this.
     */
    private String dimension(){LocalPlayer player=Minecraft.m_91087_().f_91074_;return player==null?state.get("dimension").getAsString():player.m_9236_().m_46472_().m_135782_().toString();}
}
