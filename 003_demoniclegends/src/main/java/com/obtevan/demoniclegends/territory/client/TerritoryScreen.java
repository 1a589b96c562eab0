/*
 * Client-side territory panel that draws a 13x13 chunk grid or a crew roster from one tag and
 * turns button presses into text actions sent to the server over the territory channel. The static
 * accept method swaps fresh tags into an open screen or opens a new one. Init creates the buttons
 * that permissions later checks for null. After every change to the tag, tab or selection,
 * permissions recomputes each button's flag from the tag's captain, count, limit and cell values.
 * A key binding and a client tick handler ask the server to open the panel, and an open panel
 * sends a refresh every 40 ticks.
 */
package com.obtevan.demoniclegends.territory.client;

import com.obtevan.demoniclegends.territory.TerritoryNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

public final class TerritoryScreen extends Screen {
   /**
    * The tag is replaced whole on each update, so every value shown is read from it again at draw
    * time rather than cached.
    */
   private CompoundTag data; private EditBox input; private Button claim, release, nearby, conquer, invite, kick, rename, leave, accept;
   private final List<AbstractWidget> mapWidgets = new ArrayList<>(), crewWidgets = new ArrayList<>();
   /**
    * Layout fields are set by init from the window size. The selected coordinates are in chunks.
    * The tab field is 0 for the map and 1 for the crew. The refresh field counts ticks.
    */
   private int left, top, panelWidth, panelHeight, right, rightWidth, cell, selectedX, selectedZ, tab, scroll, inviteIndex; private long refresh;
   public TerritoryScreen(CompoundTag data){super(Component.m_237113_("Territories")); this.data=data; selectedX=data.m_128451_("X"); selectedZ=data.m_128451_("Z");}
   public static void accept(CompoundTag data,boolean open){
      Minecraft minecraft=Minecraft.m_91087_();
      if(minecraft.f_91080_ instanceof TerritoryScreen screen) {
         // The selection resets to the new view origin only when the origin moved, so a plain
         // refresh keeps the player's chosen chunk.
         if(screen.data.m_128451_("X")!=data.m_128451_("X") || screen.data.m_128451_("Z")!=data.m_128451_("Z")){screen.selectedX=data.m_128451_("X");screen.selectedZ=data.m_128451_("Z");}
         screen.data=data;
         // The buttons are re-evaluated against the new tag because claim limits or ownership may
         // have changed.
         screen.permissions();
      }else if(open&&minecraft.f_91074_!=null)minecraft.m_91152_(new TerritoryScreen(data));
   }
   private void send(String action,String text){TerritoryNetwork.CHANNEL.sendToServer(new TerritoryNetwork.Action(action,text));}
   /**
    * Button offsets are relative to the panel corner. Widgets added with a null group, such as the
    * tabs, Refresh and Close, are never tied to a tab.
    */
   private Button button(int x,int y,int width,String label,Runnable action,List<AbstractWidget> group){Button b=m_142416_(Button.m_253074_(Component.m_237113_(label),p->action.run()).m_252987_(left+x,top+y,width,18).m_253136_());if(group!=null)group.add(b);return b;}
   /**
    * Arrows pan by 6 chunks, which is half the grid, so the old edge lands in the centre column.
    */
   private String selected(){return selectedX+" "+selectedZ;} private void pan(int x,int z){send("view",(data.m_128451_("X")+x)+" "+(data.m_128451_("Z")+z));}
   // the grid is 13x13 chunks centred on the view origin (offset 6)
   private int selectedCell(){int x=selectedX-data.m_128451_("X")+6,z=selectedZ-data.m_128451_("Z")+6;return x<0||x>=13||z<0||z>=13?-1:z*13+x;} private int value(String key){int index=selectedCell(),values[]=data.m_128465_(key);return index<0||index>=values.length?-1:values[index];}
   // conquest needs the selected chunk within 8 chunks of the player
   private boolean eligible(){long dx=selectedX-(long)data.m_128451_("PlayerX"),dz=selectedZ-(long)data.m_128451_("PlayerZ");return data.m_128471_("CanConquer15")&&value("Conquerable")==1&&dx*dx+dz*dz<=64;}
   /**
    * For example, Claim needs the selected cell's Grid value to be 0 and Count below Limit.
    * Unclaim needs the value 1 and a negative SiegeSeconds. Claim 15 nearby only excludes the
    * value 2. An off-grid selection yields -1 and fails the first two tests.
    */
   private void permissions(){boolean captain=data.m_128471_("Captain");if(claim!=null){claim.f_93623_=captain&&value("Grid")==0&&data.m_128451_("Count")<data.m_128451_("Limit");release.f_93623_=captain&&value("Grid")==1&&data.m_128451_("SiegeSeconds")<0;nearby.f_93623_=captain&&value("Grid")!=2&&data.m_128451_("Count")<data.m_128451_("Limit");conquer.f_93623_=captain&&eligible();}
      if(invite!=null){invite.f_93623_=captain;kick.f_93623_=captain;rename.f_93623_=captain;leave.f_93623_=!captain;accept.f_93623_=!data.m_128437_("Invites",10).isEmpty();}
      // Each group's flag follows whether its tab is current.
      for(AbstractWidget w:mapWidgets)w.f_93624_=tab==0; for(AbstractWidget w:crewWidgets)w.f_93624_=tab==1;}
   /**
    * At a 412x276 panel, cell is 10 and right is 14+130+18=162, which leaves a rightWidth of
    * 412-162-14=236. Shorter panels use 8-pixel cells.
    */
   @Override protected void m_7856_(){panelWidth=Math.min(412,f_96543_-12);panelHeight=Math.min(276,f_96544_-12);left=(f_96543_-panelWidth)/2;top=(f_96544_-panelHeight)/2;cell=panelHeight>=256?10:8;right=14+13*cell+18;rightWidth=panelWidth-right-14;mapWidgets.clear();crewWidgets.clear();
   button(14,42,58,"Map",()->{tab=0;permissions();},null);button(78,42,58,"Crew",()->{tab=1;permissions();},null);
   int input_y=panelHeight>=256?84:78;
   // The input box is shared by both tabs: coordinates for View, or a name for Invite, Remove and
   // Rename.
   input=new EditBox(f_96547_,left+right,top+input_y,rightWidth,18,Component.m_237113_("Chunk coordinates, player name or crew name"));input.m_94199_(40);m_142416_(input);int half=(rightWidth-6)/2;int y=input_y+24;
   // Here moves the selection to the player's chunk before asking the server to re-centre on it.
   button(right,y,half,"View X Z",()->send("view",input.m_94155_()),mapWidgets);button(right+half+6,y,half,"Here",()->{selectedX=data.m_128451_("PlayerX");selectedZ=data.m_128451_("PlayerZ");permissions();send("view",selected());},mapWidgets);
   claim=button(right,y+24,half,"Claim",()->send("claim",selected()),mapWidgets);release=button(right+half+6,y+24,half,"Unclaim",()->send("unclaim",selected()),mapWidgets);nearby=button(right,y+48,rightWidth,"Claim 15 nearby",()->send("nearby",selected()),mapWidgets);conquer=button(right,y+72,rightWidth,"Conquer 15 chunks",()->send("conquer15",selected()),mapWidgets);
   // With 10-pixel cells the arrows sit at y 204, and each is max(18,(130-6)/4)=31 pixels wide
   // with 2-pixel gaps.
   int arrowY=68+13*cell+6,arrow=Math.max(18,(13*cell-6)/4);button(14,arrowY,arrow,"<",()->pan(-6,0),mapWidgets);button(16+arrow,arrowY,arrow,"^",()->pan(0,-6),mapWidgets);button(18+2*arrow,arrowY,arrow,"v",()->pan(0,6),mapWidgets);button(20+3*arrow,arrowY,arrow,">",()->pan(6,0),mapWidgets);
   invite=button(right,y,half,"Invite",()->send("invite",input.m_94155_()),crewWidgets);kick=button(right+half+6,y,half,"Remove",()->send("kick",input.m_94155_()),crewWidgets);rename=button(right,y+24,half,"Rename",()->send("rename",input.m_94155_()),crewWidgets);leave=button(right+half+6,y+24,half,"Leave",()->send("leave",""),crewWidgets);
   // Next invite only advances an unbounded index. floorMod wraps it to the list, so an index of 5
   // with 3 invites picks entry 2.
   button(right,y+48,half,"Next invite",()->{inviteIndex++;permissions();},crewWidgets);accept=button(right+half+6,y+48,half,"Accept",()->{ListTag list=data.m_128437_("Invites",10);if(!list.isEmpty())send("accept",list.m_128728_(Math.floorMod(inviteIndex,list.size())).m_128461_("Id"));},crewWidgets);
   // permissions runs last so the flags and tab state match the tag as soon as the widgets exist.
   button(right,panelHeight-24,half,"Refresh",()->send("refresh",""),null);button(right+half+6,panelHeight-24,half,"Close",this::m_7379_,null);permissions();}
   // shortens text with an ellipsis until it fits the given width
   private String fit(String text,int max){if(max<12)return"";if(f_96547_.m_92895_(text)<=max)return text;while(!text.isEmpty()&&f_96547_.m_92895_(text+"\u2026")>max)text=text.substring(0,text.length()-1);return text+"\u2026";}private void text(GuiGraphics g,String text,int x,int y,int color){g.m_280056_(f_96547_,text,left+x,top+y,color,false);}
   /**
    * A left click inside the grid maps pixels to chunks. With cell 10, a click 37 pixels right of
    * the grid edge gives column 3, so selectedX becomes X+3-6=X-3.
    */
   @Override public boolean m_6375_(double mx,double my,int b){if(tab==0&&b==0&&mx>=left+14&&mx<left+14+13*cell&&my>=top+68&&my<top+68+13*cell){selectedX=data.m_128451_("X")+(int)(mx-left-14)/cell-6;selectedZ=data.m_128451_("Z")+(int)(my-top-68)/cell-6;permissions();return true;}return super.m_6375_(mx,my,b);}
   /**
    * On the crew tab, scrolling over the left side moves the roster one row, down when the delta
    * is negative, never below 0. The upper bound is applied at draw time.
    */
   @Override public boolean m_6050_(double mx,double my,double d){if(tab==1&&mx<left+right){scroll=Math.max(0,scroll+(d<0?1:-1));return true;}return super.m_6050_(mx,my,d);}
   @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){g.m_280509_(0,0,f_96543_,f_96544_,0xC009111C);g.m_280509_(left+3,top+4,left+panelWidth+3,top+panelHeight+4,0x65000000);g.m_280509_(left,top,left+panelWidth,top+panelHeight,0xFA142636);g.m_280509_(left,top,left+panelWidth,top+3,0xFFFFC86B);text(g,"TERRITORIES",14,12,0xFFF4D5);text(g,fit(data.m_128461_("Name"),panelWidth-138),124,12,0xA7D6DD);
      text(g,"Land "+data.m_128451_("Count")+" / "+data.m_128451_("Limit"),14,29,0xFFD77D);text(g,fit("Crew "+data.m_128451_("People")+"  |  Recruited NPCs "+data.m_128451_("Npcs"),rightWidth),right,29,0xA7D6DD);g.m_280509_(left+14,top+62,left+panelWidth-14,top+63,0xFF345264);
      // Cells with value 1 and 2 get separate ownership colours. A selected or conquerable cell is
      // painted with a highlight, then refilled one pixel inside with its ownership colour, which
      // leaves a border. Missing array entries count as 0, and the player's chunk gets a small
      // white dot.
      if(tab==0){int[]grid=data.m_128465_("Grid"),can=data.m_128465_("Conquerable");for(int z=0;z<13;z++)for(int x=0;x<13;x++){int i=z*13+x,v=i<grid.length?grid[i]:0,px=left+14+x*cell,py=top+68+z*cell,wx=data.m_128451_("X")+x-6,wz=data.m_128451_("Z")+z-6;boolean sel=wx==selectedX&&wz==selectedZ,conq=i<can.length&&can[i]==1;int c=v==1?0xFF3F978B:v==2?0xFFB35D69:0xFF203C4D;g.m_280509_(px,py,px+cell-1,py+cell-1,sel?0xFFFFD77D:conq?0xFFD09B52:c);if(sel||conq)g.m_280509_(px+1,py+1,px+cell-2,py+cell-2,c);if(wx==data.m_128451_("PlayerX")&&wz==data.m_128451_("PlayerZ"))g.m_280509_(px+cell/2-1,py+cell/2-1,px+cell/2+1,py+cell/2+1,0xFFFFFFFF);}
         // The status line is chosen in priority order: ready capture, then any conquer right,
         // then captain, then non-captain. The siege timer appears only on tall panels with no
         // message. For example, 125 seconds shows as 2:05.
         text(g,fit("Chunk "+selectedX+", "+selectedZ,rightWidth),right,67,0xFFD77D);text(g,fit("Green: yours  Red: rival",right-24),14,panelHeight-19,0x91AAB6);String status=eligible()?"Captain defeated: capture is ready.":data.m_128471_("CanConquer15")?"Select highlighted nearby rival land.":data.m_128471_("Captain")?"Defeat a rival captain to conquer.":"Only your captain can claim land.";int status_y=panelHeight>=256?218:panelHeight-34;if(panelHeight>=228)text(g,fit(status,rightWidth),right,status_y,eligible()?0x86D4A5:0x91AAB6);if(panelHeight>=256){int rem=data.m_128451_("SiegeSeconds");String message=data.m_128461_("Message");if(!message.isBlank())text(g,fit(message,rightWidth),right,232,0xFFD77D);else if(rem>=0)text(g,fit("Full conquest: "+rem/60+":"+String.format("%02d",rem%60),rightWidth),right,232,0xFFB497);}}
      else{text(g,"CREW ROSTER",14,69,0xFFD77D);ListTag members=data.m_128437_("Members",10);int rows=Math.max(1,(panelHeight-116)/14);scroll=Math.min(scroll,Math.max(0,members.size()-rows));for(int i=0;i<rows&&i+scroll<members.size();i++){CompoundTag m=members.m_128728_(i+scroll);text(g,fit((m.m_128471_("Captain")?"\u2605 ":m.m_128471_("Npc")?"NPC ":"\u2022 ")+m.m_128461_("Name"),right-28),14,87+i*14,m.m_128471_("Captain")?0xFFE3A0:0xD4E3E6);}
         // With a panel height of 276, rows is (276-116)/14=11. Scroll was clamped just before to
         // size minus rows, so the last page stays full.
         if(members.isEmpty())text(g,"Claim land to begin.",14,89,0x91AAB6);text(g,fit("15 chunks per crew person",right-24),14,panelHeight-33,0x91AAB6);text(g,"Scroll roster for more",14,panelHeight-19,0x91AAB6);text(g,fit("Player / crew name",rightWidth),right,67,0xFFD77D);ListTag invites=data.m_128437_("Invites",10);int invite_y=panelHeight>=256?194:180;text(g,fit(invites.isEmpty()?"No pending invitations":"Invite: "+invites.m_128728_(Math.floorMod(inviteIndex,invites.size())).m_128461_("Name"),rightWidth),right,invite_y,0xFFD77D);if(panelHeight>=256){text(g,fit("Native recruits use MinePiece's crew menu.",rightWidth),right,212,0x91AAB6);text(g,fit(data.m_128461_("Message"),rightWidth),right,232,0xA7D6DD);}}
      super.m_88315_(g,mx,my,pt);}
   /**
    * Every 40th tick asks the server for fresh data, which then arrives through accept.
    */
   @Override public void m_86600_(){if((++refresh)%40==0)send("refresh","");}@Override public boolean m_7043_(){return false;}
   /**
    * Registers the panel key on the mod bus, bound by default to O.
    */
   @Mod.EventBusSubscriber(modid="demoniclegends",bus=Mod.EventBusSubscriber.Bus.MOD,value=Dist.CLIENT) public static final class Registration{public static final KeyMapping KEY=new KeyMapping("key.demoniclegends.territory",GLFW.GLFW_KEY_O,"key.categories.demoniclegends");@SubscribeEvent public static void keys(RegisterKeyMappingsEvent e){e.register(KEY);}}
   /**
    * All queued presses are drained each tick end. The open request is only sent when a client
    * field is non-null and no screen is currently shown.
    */
   @Mod.EventBusSubscriber(modid="demoniclegends",value=Dist.CLIENT) public static final class Controls{@SubscribeEvent public static void tick(TickEvent.ClientTickEvent e){if(e.phase!=TickEvent.Phase.END)return;Minecraft m=Minecraft.m_91087_();while(Registration.KEY.m_90859_())if(m.f_91074_!=null&&m.f_91080_==null)TerritoryNetwork.CHANNEL.sendToServer(new TerritoryNetwork.Action("open",""));}}
}
