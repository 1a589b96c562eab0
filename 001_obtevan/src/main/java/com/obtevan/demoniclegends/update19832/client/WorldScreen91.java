/*
 * Client-side world settings editor driven by server packets. receive opens, refreshes or closes
 * the screen by menu token, and decode turns the packet's JSON into a notice and setting rows.
 * Each edit goes back to the server as a Change keyed by that token and the row id. Layout runs in
 * order: init, then rebuildRows filters by tab and search text, then buildControls places the
 * current page's widgets. Row values only change when a new packet is decoded.
 */
package com.obtevan.demoniclegends.update19832.client;

import com.obtevan.demoniclegends.update19830.WorldMenu89;
import com.obtevan.demoniclegends.update19832.Network91;
import com.obtevan.demoniclegends.update19832.WorldSettings91;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WorldScreen91 extends Screen {
    /**
     * count is rows per page, set during layout; rowWidgets holds only per-page widgets, so
     * buildControls can remove them without touching the tabs and search box.
     */
    private Network91.Menu menu; private List<WorldSettings91.Row>rows=List.of(), visible=List.of(); private String section="Economy", query="", notice=""; private int page,x,y,w,h,count; private EditBox search; private final List<GuiEventListener>rowWidgets=new ArrayList<>();
    public WorldScreen91(Network91.Menu menu){super(Component.m_237113_("New Era • Captain's World Charter"));this.menu=menu; decode(menu);}
    /**
     * An empty JSON payload closes the screen, but only when the open screen carries the same
     * token. An open flag always replaces the screen, while a refresh re-decodes and reruns layout
     * in place, keeping section, query and page.
     */
    public static void receive(Network91.Menu value){var mc=Minecraft.m_91087_(); if(value.json().isEmpty()){if(mc.f_91080_ instanceof WorldScreen91 screen&&screen.menu.token().equals(value.token()))mc.m_91152_(null);return;} if(value.open())mc.m_91152_(new WorldScreen91(value)); else if(mc.f_91080_ instanceof WorldScreen91 screen&&screen.menu.token().equals(value.token())){screen.decode(value);screen.m_7856_();}}
    /**
     * Expects an object with a string "notice" and a "rows" array; a missing key or malformed text
     * fails with an exception instead of keeping the old rows.
     */
    private void decode(Network91.Menu value){menu=value;JsonObject object=JsonParser.parseString(value.json()).getAsJsonObject(); notice=object.get("notice").getAsString(); rows=Arrays.asList(new Gson().fromJson(object.get("rows"), WorldSettings91.Row[].class));}
    private void send(WorldSettings91.Row row,String value){Network91.CHANNEL.sendToServer(new Network91.Change(menu.token(),row.id(),value));}
    private void button(int X,int Y,int W,String L,Button.OnPress action){m_142416_(new CharterButton(X,Y,W,20,L,action));}

    /**
     * The panel is capped at 660 by 420 with at least 8 pixels of margin. Rows take 35 pixels
     * after 142 pixels of header and footer, so a 420-high panel gives (420-142)/35 = 7 rows,
     * never fewer than 1.
     */
    protected void m_7856_(){m_169413_(); w=Math.min(660,f_96543_-16); h=Math.min(420,f_96544_-16); x=(f_96543_-w)/2; y=(f_96544_-h)/2; count=Math.max(1,(h-142)/35);
        // Picking a tab resets to the first page and reruns the whole layout.
        int tabW=(w-28)/4; int col=0; for(var title:List.of("Economy","Haki","Spawns","Rules")){int tx=x+14+col++*tabW; button(tx,y+48,tabW-4,title,button->{section=title;page=0;m_7856_();});}
        // The box is refilled from query so a relayout keeps the typed text; typing resets to the
        // first page.
        search=m_142416_(new EditBox(f_96547_,x+16,y+76,w-32,18,Component.m_237113_("Search settings"))); search.m_94199_(100); search.m_257771_(Component.m_237113_("Search settings or NPC names…")); search.m_94144_(query); search.m_94151_(text->{query=text;page=0;rebuildRows();});
        rebuildRows();
    }
    private void rebuildRows(){if(search==null)return; var needle=query.toLowerCase(Locale.ROOT);
        // Matches case-insensitively against the id and name joined by a space, so a search can
        // hit either field.
        visible=rows.stream().filter(row->row.section().equals(section)&&(needle.isEmpty()||(row.id()+" "+row.name()).toLowerCase(Locale.ROOT).contains(needle))).toList();
        // Page count rounds up, e.g. 15 rows at 7 per page gives 3 pages. The clamp keeps Prev and
        // Next from moving page out of range.
        int pages=Math.max(1,(visible.size()+count-1)/count); page=Math.max(0,Math.min(page,pages-1)); buildControls();
    }
    /**
     * Old row widgets are removed first, or every rebuild would stack another set. Row y sits 2
     * pixels below the card that render draws.
     */
    private void buildControls(){for(var widget:rowWidgets)m_169411_(widget);rowWidgets.clear(); int start=page*count; for(int i=0;i<count&&start+i<visible.size();i++){var row=visible.get(start+i); int ry=y+103+i*35; int rx=x+w-191;
            // Sends the negation of the last decoded value, so the label only flips once a new
            // packet is decoded.
            if(row.kind().equals("bool"))rowButton(rx+55,ry+2,108,row.value().equals("true")?"ENABLED":"DISABLED",button->send(row,String.valueOf(!Boolean.parseBoolean(row.value()))));
            else{var box=new EditBox(f_96547_,rx+28,ry+3,86,18,Component.m_237113_(row.name())); box.m_94199_(32); box.m_94144_(row.value()); m_142416_(box); rowWidgets.add(box); rowButton(rx,ry+2,23,"−",button->adjust(row,box,-1)); rowButton(rx+118,ry+2,23,"+",button->adjust(row,box,1)); rowButton(rx+145,ry+2,30,"Set",button->send(row,box.m_94155_()));}}
        // The navigation buttons also go into rowWidgets, so they are rebuilt with each page.
        rowButton(x+16,y+h-29,50,"‹ Prev",button->{page--;rebuildRows();}); rowButton(x+71,y+h-29,50,"Next ›",button->{page++;rebuildRows();}); rowButton(x+w-76,y+h-29,60,"Done",button->m_7379_());
    }
    private void rowButton(int X,int Y,int W,String L,Button.OnPress action){var widget=new CharterButton(X,Y,W,20,L,action);m_142416_(widget);rowWidgets.add(widget);}
    /**
     * Colour rows step through the palette by index, wrapping at both ends; a hex not in the
     * palette starts from index 0. Numbers move by 0.25 for multipliers, or by the row's step
     * otherwise. Style wraps to 0–3, and form wraps to -1–7, so 7 + 1 becomes -1. Cap skips 0, so
     * -1 + 1 becomes 1. Other kinds stop at 0. Only the sent value changes, not the box text; a
     * non-number sets the notice instead.
     */
    private void adjust(WorldSettings91.Row row,EditBox box,int delta){try{if(row.kind().equals("color")){int selected=0; for(int i=0;i<WorldMenu89.COLORS.length;i++)if(String.format(Locale.ROOT,"%06X",WorldMenu89.COLORS[i]).equalsIgnoreCase(box.m_94155_()))selected=i; selected=Math.floorMod(selected+delta,WorldMenu89.COLORS.length); send(row,String.format(Locale.ROOT,"%06X",WorldMenu89.COLORS[selected]));}else{double number=Double.parseDouble(box.m_94155_())+delta*(row.kind().equals("multiplier")?0.25:row.step()); if(row.kind().equals("style"))number=Math.floorMod((int)number,4); if(row.kind().equals("form"))number=Math.floorMod((int)number+1,9)-1; if(row.kind().equals("cap")&&number==0)number=delta>0?1:-1; if(!row.kind().equals("cap")&&!row.kind().equals("form"))number=Math.max(0,number); send(row,row.kind().equals("multiplier")?String.format(Locale.ROOT,"%.2f",number):String.valueOf((long)number));}}catch(NumberFormatException e){notice="Enter a number, then select Set.";}}
    @Override public boolean m_7043_(){return false;}
    /**
     * Tells the server with a "close" change on the same token before the screen goes away.
     */
    @Override public void m_7379_(){Network91.CHANNEL.sendToServer(new Network91.Change(menu.token(),"close",""));super.m_7379_();}

    @Override public void m_88315_(GuiGraphics g,int mx,int my,float partial){
        g.m_280509_(0,0,f_96543_,f_96544_,0xDB050E17); g.m_280509_(x-2,y-2,x+w+2,y+h+2,0xFFAD8650); g.m_280509_(x,y,x+w,y+h,0xFF101F2B);
        for(int stripe=0;stripe<w;stripe+=24)g.m_280509_(x+stripe,y+1,x+stripe+1,y+h-1,0x062FC8D0);
        g.m_280509_(x+2,y+2,x+w-2,y+39,0xFF172B36); g.m_280488_(f_96547_,"NEW ERA  /  CAPTAIN'S CHARTER",x+15,y+10,0xFFE5BE7F); g.m_280488_(f_96547_,"World settings • Operator access",x+15,y+25,0xFFA7B4B8); compass(g,x+w-27,y+21);
        g.m_280488_(f_96547_,query.isEmpty()?"Search by name or rule ID":"",x+22,y+81,0xFF6A7F8C);
        // Uses the same start index and page size as buildControls, so the cards line up with the
        // widgets.
        int start=page*count; for(int i=0;i<count&&start+i<visible.size();i++){var row=visible.get(start+i); int ry=y+101+i*35; g.m_280509_(x+14,ry,x+w-14,ry+31,0xFF192E3A); g.m_280509_(x+14,ry,x+16,ry+31,0xFFB5925F);
            // The second line explains coded kinds, or shows the id for plain ones, trimmed to the
            // width left of the controls.
            String name=row.name(); int textW=w-220; g.m_280488_(f_96547_,f_96547_.m_92834_(name,Math.max(30,textW)),x+23,ry+5,0xFFEEE2CC); String sub=(row.kind().equals("style")?"0 Native / 1 Lightning / 2 Ring / 3 Burst":row.kind().equals("form")?"-1 Player choice / 0–7 Native styles":row.kind().equals("cap")?"-1 = unlimited; existing mobs are kept":row.kind().equals("color")?"Six hex digits • e.g. FF1830":row.id()); g.m_280488_(f_96547_,f_96547_.m_92834_(sub,Math.max(30,textW)),x+23,ry+18,0xFF8AA2AD);}
        if(visible.isEmpty())g.m_280137_(f_96547_,"No matching settings on this page.",x+w/2,y+115,0xFFB9C4C7);
        g.m_280488_(f_96547_,f_96547_.m_92834_(notice.isEmpty()?"Changes save immediately to this world.":notice,w-32),x+16,y+h-43,0xFFD3B07B);
        // The super call draws the widgets last, on top of the panel.
        int pages=Math.max(1,(visible.size()+count-1)/count); g.m_280137_(f_96547_,(page+1)+" / "+pages+"  •  "+visible.size()+" settings",x+w/2,y+h-23,0xFF91AAB4); super.m_88315_(g,mx,my,partial);
    }
    /**
     * Draws a diamond whose half-width shrinks by one per row from the centre, gold above and
     * blue-grey below, then a 27-pixel cross through it.
     */
    private void compass(GuiGraphics g,int cx,int cy){for(int dy=-10;dy<=10;dy++){int extent=10-Math.abs(dy); g.m_280509_(cx-extent,cy+dy,cx+extent+1,cy+dy+1,dy<0?0xFFCBA265:0xFF456575);} g.m_280509_(cx,cy-13,cx+1,cy+14,0xFFEEE2CC); g.m_280509_(cx-13,cy,cx+14,cy+1,0xFFEEE2CC);}

    /**
     * A button is highlighted when its label equals the current section, which marks the selected
     * tab. Hovering lightens it too.
     */
    private final class CharterButton extends Button {CharterButton(int X,int Y,int W,int H,String L,OnPress p){super(X,Y,W,H,Component.m_237113_(L),p,Button.f_252438_);} @Override protected void m_87963_(GuiGraphics g,int mx,int my,float partial){int X=m_252754_(),Y=m_252907_(),W=m_5711_(),H=m_93694_(); boolean active=m_6035_().getString().equals(section); g.m_280509_(X,Y,X+W,Y+H,!m_198029_()&&!active?0xFF263C46:0xFF3B4A48); g.m_280509_(X,Y+H-1,X+W,Y+H,active?0xFFE7BD78:0xFF7E704F); g.m_280137_(f_96547_,m_6035_().getString(),X+W/2,Y+6,0xFFF1DFC0);}}
}
