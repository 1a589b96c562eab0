/*
 * Gives server work a per-tick budget and loads structure blueprint files off the server thread.
 * deadline and packet give a 2 ms window and one packet per tick, and both reset at the start of
 * each tick. ready submits each file once to a single daemon thread and caches the future by file
 * name. The cache lives until the server stops.
 */
package com.obtevan.demoniclegends.update19880;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19824.StructureSafety83;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class StructureWork152 {
   private static final Map<String, CompletableFuture<Blueprint76>> FILES = new HashMap<>();
   private static ExecutorService io;
   private static long deadline;
   private static int packets;

   // Work budget for the current tick: 2 ms from the first request.
   public static long deadline() {
      // The first call in a tick fixes the deadline at now plus 2,000,000 ns; later calls in that
      // tick return the same value.
      if (deadline == 0L) {
         deadline = System.nanoTime() + 2000000L;
      }

      return deadline;
   }

   public static boolean packet() {
      // Returns true only for the first call each tick: the count goes from 0 to 1, and later
      // calls see 1 or more.
      return packets++ < 1;
   }

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void tick(TickEvent.ServerTickEvent event) {
      // Highest priority makes the reset run before other handlers in the same START phase.
      if (event.phase == TickEvent.Phase.START) {
         deadline = 0L;
         packets = 0;
      }
   }

   public static Blueprint76 ready(WorldAtlas76.Site site) {
      CompletableFuture<Blueprint76> future = FILES.get(site.file());
      if (future == null) {
         if (io == null || io.isShutdown()) {
            io = Executors.newSingleThreadExecutor(task -> {
               Thread thread = new Thread(task, "NewEra-blueprint-io");
               thread.setDaemon(true);
               return thread;
            });
         }

         // Each file is submitted once; until the future completes, ready returns null.
         future = CompletableFuture.<Blueprint76>supplyAsync(() -> StructureSafety83.open(site), io);
         FILES.put(site.file(), future);
      }

      if (!future.isDone()) {
         return null;
      } else {
         try {
            // A failed future stays cached, so it is not retried before stop and it is reported
            // again on each call.
            return future.getNow(null);
         } catch (CompletionException e) {
            StructureSafety83.failed("prepare", site.file(), e);
            return null;
         }
      }
   }

   public static boolean failed(WorldAtlas76.Site site) {
      CompletableFuture<Blueprint76> future = FILES.get(site.file());
      // False when the file was never requested or is still loading.
      return future != null && future.isDone() && (future.isCompletedExceptionally() || future.getNow(null) == null);
   }

   @SubscribeEvent
   public static void stop(ServerStoppedEvent event) {
      FILES.clear();
      if (io != null) {
         // Interrupts the worker and drops pending loads, so a later ready call starts a new
         // executor.
         io.shutdownNow();
      }

      io = null;
      deadline = 0L;
      packets = 0;
   }

   private StructureWork152() {
   }
}
