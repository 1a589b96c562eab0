/*
 * Keeps a client-side table of rain effects keyed by owner id, filled by state() from incoming
 * Gear4Network19529.Rain messages and drawn by render() at the AFTER_ENTITIES stage. Both methods
 * share the static world reference and empty the table whenever client.f_91073_ is a different
 * object, so entries never carry across a change of that object. logout() clears both on
 * disconnect. state() adds, replaces or removes entries, while render() drops expired ones and
 * draws at most eight per frame within 160 blocks of the camera.
 */
package com.obtevan.demoniclegends.gear419530.client;

import com.obtevan.demoniclegends.gear419529.Gear4Network19529;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.gear419529.client.Gear4Client19529;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class MambaRainClient19530 {
   /**
    * Keyed by owner id, so each owner holds at most one rain, and state() caps the table at 16
    * owners.
    */
   private static final Map<Integer, Gear4Network19529.Rain> ACTIVE = new HashMap<>();
   /**
    * Identity of the f_91073_ object the table was filled under, compared with != rather than
    * equals.
    */
   private static Object world;

   public static void state(Gear4Network19529.Rain rain) {
      Minecraft client = Minecraft.m_91087_();
      if (client.f_91073_ != null) {
         if (world != client.f_91073_) {
            ACTIVE.clear();
            world = client.f_91073_;
         }

         // A duration of zero is a stop message for that owner.
         if (rain.duration() == 0) {
            ACTIVE.remove(rain.owner());
         } else if (rain.duration() >= 1
            && rain.duration() <= 140
            && Double.isFinite(rain.x())
            && Double.isFinite(rain.y())
            && Double.isFinite(rain.z())
            && (ACTIVE.size() < 16 || ACTIVE.containsKey(rain.owner()))) {
            // Reached only for durations 1..140 and finite coordinates; once 16 owners are held,
            // only an existing owner may be updated, so a new 17th owner is dropped silently.
            ACTIVE.put(rain.owner(), rain);
         }
      }
   }

   @SubscribeEvent
   public static void render(RenderLevelStageEvent event) {
      if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
         Minecraft client = Minecraft.m_91087_();
         if (client.f_91073_ != null) {
            // A new level object discards every entry and skips drawing for this frame; the next
            // frame draws normally.
            if (world != client.f_91073_) {
               ACTIVE.clear();
               world = client.f_91073_;
            } else {
               // Adds the partial tick so age advances smoothly between game ticks.
               double time = (double)client.f_91073_.m_46467_() + (double)event.getPartialTick();
               // Entries live four ticks past their duration; e.g. start 1000 and duration 140 is
               // removed once time exceeds 1144.
               ACTIVE.values().removeIf(rain -> time - rain.start() > (double)(rain.duration() + 4));
               Vec3 camera = event.getCamera().m_90583_();
               int drawn = 0;

               for (Gear4Network19529.Rain active : ACTIVE.values()) {
                  double age = time - active.start();
                  // Only ages in [20, 100) are drawn, and once eight have been drawn the remaining
                  // entries, in HashMap iteration order, are skipped.
                  if (!(age < 20.0) && !(age >= 100.0) && drawn < 8) {
                     double dx = active.x() - camera.f_82479_;
                     double dy = active.y() - camera.f_82480_;
                     double dz = active.z() - camera.f_82481_;
                     // Squared distance; beyond 160 blocks (160² = 25600) nothing is drawn and the
                     // entry does not count toward the eight.
                     if (!(dx * dx + dy * dy + dz * dz > 25600.0)) {
                        drawn++;
                        PoseStack pose = event.getPoseStack();
                        // The matching m_85849_ sits in the finally block, so the pose stack is
                        // restored even if rendering throws.
                        pose.m_85836_();

                        try {
                           // Transforms apply in order: offset (dx, dy + 33.6, dz) from the
                           // camera, a -π/2 turn about X, a 1.2 scale, then -3 along the turned Y
                           // axis.
                           pose.m_85837_(dx, dy + 33.6, dz);
                           pose.m_252781_(new Quaternionf().rotationX(-1.5707964F));
                           pose.m_85841_(1.2F, 1.2F, 1.2F);
                           pose.m_85837_(0.0, -3.0, 0.0);
                           ResourceLocation venom = new ResourceLocation("demoniclegends", "gear419529/snakeman.png");
                           // The rig is sampled at age - 20, so its frame 0 shows when age reaches
                           // 20.
                           Gear4Client19529.renderFrame(
                              Gear4Rig19529.rain().rain(age - 20.0), venom, venom, pose, client.m_91269_().m_110104_(), 15728880, false
                           );
                        } finally {
                           pose.m_85849_();
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @SubscribeEvent
   public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
      // Dropping the level reference too means the next world starts with an empty table.
      ACTIVE.clear();
      world = null;
   }
}
