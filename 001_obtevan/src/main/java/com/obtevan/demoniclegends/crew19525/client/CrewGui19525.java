/*
 * Adds crew-order buttons to two pirate settings screens on the client and keeps their captions in
 * step with incoming crew state. `init` runs after each matching screen is built. It swaps the
 * convene button for a narrower one and replaces the standby-order button with a stacked column of
 * follow, guard and patrol toggles. It then records the screen and its member flag in static
 * fields and sends order 5. `state` reads those same fields to decide whether a `State` still
 * belongs to the screen on show before relabelling the toggles.
 */
package com.obtevan.demoniclegends.crew19525.client;

import com.obtevan.demoniclegends.crew19525.CrewNetwork19525;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.minepiece.client.gui.GUIPiratesMemberSettingScreen;
import net.mcreator.minepiece.client.gui.GUIPiratesSetting2Screen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class CrewGui19525 {
   /**
    * Shared between `init`, which builds them, and `state`, which relabels them. They stay null
    * until a screen with a standby-order button has been opened.
    */
   private static Button followButton, guardButton, patrolButton;
   private static Screen current;
   private static boolean individual;

   /**
    * Ignores the state when the screen read from the client is not the one recorded by `init`,
    * when its member flag differs from `individual`, or when no buttons exist yet. Guard reads ON
    * only while patrol is off: guard=true with patrol=true shows "Guard 32: OFF" and "Patrol 5
    * chunks: ON".
    */
   public static void state(CrewNetwork19525.State s) {
      if (Minecraft.m_91087_().f_91080_ != current || s.member() != individual || followButton == null) return;
      followButton.m_93666_(Component.m_237113_(s.follow() ? "Following: ON" : "Following: OFF"));
      guardButton.m_93666_(Component.m_237113_(s.guard() && !s.patrol() ? "Guard 32: ON" : "Guard 32: OFF"));
      if (patrolButton != null)
         patrolButton.m_93666_(Component.m_237113_(s.patrol() ? "Patrol 5 chunks: ON" : "Patrol 5 chunks: OFF"));
   }

   @SubscribeEvent
   public static void init(ScreenEvent.Init.Post event) {
      Screen s = event.getScreen();
      // Member screens send `member`=true in every order and get wider follow and guard buttons
      // (92 instead of 88).
      boolean member = s instanceof GUIPiratesMemberSettingScreen;
      if (!member && !(s instanceof GUIPiratesSetting2Screen)) return;
      Button anchor = null;
      // The standby-order button is found by its translation key suffix, and its position becomes
      // the anchor for the new column.
      for (GuiEventListener l : event.getListenersList())
         if (l instanceof Button b && b.m_6035_().m_214077_() instanceof TranslatableContents c
               && c.m_237508_().endsWith("button_standby_order")) { anchor = b; break; }
      // Replace the convene button with one at the same position that has a short caption
      // and sends order 8.
      for (GuiEventListener l : new ArrayList<>(event.getListenersList()))
         if (l instanceof Button b && b.m_6035_().m_214077_() instanceof TranslatableContents c
               && c.m_237508_().contains("convene")) {
            int x = b.m_252754_(), y = b.m_252907_();
            event.removeListener(b);
            event.addListener(Button.m_253074_(Component.m_237113_("Convene"),
                  p -> CrewNetwork19525.CHANNEL.sendToServer(new CrewNetwork19525.Order(8, member)))
                  .m_252987_(x, y, 88, 20).m_253136_());
            break;
         }
      // The convene swap above still happens on screens without an anchor; only the toggle column
      // needs one.
      if (anchor == null) return;
      int x = anchor.m_252754_(), y = anchor.m_252907_();
      event.removeListener(anchor);
      // Recorded only after the anchor is found, so `state` never targets a screen whose buttons
      // were not replaced.
      current = s;
      individual = member;
      followButton = Button.m_253074_(Component.m_237113_("Following..."),
            p -> CrewNetwork19525.CHANNEL.sendToServer(new CrewNetwork19525.Order(3, member)))
            .m_252987_(x, y, member ? 92 : 88, 20).m_253136_();
      // Rows sit 22 pixels apart, a 20-pixel button plus a 2-pixel gap, so from y=100 the buttons
      // land at 100, 122 and 144.
      guardButton = Button.m_253074_(Component.m_237113_("Guard..."),
            p -> CrewNetwork19525.CHANNEL.sendToServer(new CrewNetwork19525.Order(4, member)))
            .m_252987_(x, y + 22, member ? 92 : 88, 20).m_253136_();
      patrolButton = Button.m_253074_(Component.m_237113_("Patrol 5 chunks"),
            p -> CrewNetwork19525.CHANNEL.sendToServer(new CrewNetwork19525.Order(7, member)))
            .m_252987_(x, y + 44, 116, 20).m_253136_();
      event.addListener(followButton); event.addListener(guardButton); event.addListener(patrolButton);
      // Sent after the buttons and fields are set, so any `State` passed to `state` afterwards
      // finds them in place.
      CrewNetwork19525.CHANNEL.sendToServer(new CrewNetwork19525.Order(5, member));
   }
}
