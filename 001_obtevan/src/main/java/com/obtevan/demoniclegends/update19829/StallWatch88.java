/*
 * Detects when the client thread or the server tick thread stops advancing, and appends diagnostic
 * samples to logs/newera-stalls.log under the game directory. Each tracked thread owns a Slot
 * whose heartbeat is refreshed through client() or the server tick handlers; the first heartbeat
 * starts a single daemon watcher that polls every 250 ms. When a slot has been silent for 1.5 s
 * the watcher writes up to six reports at least 5 s apart, and when a late heartbeat finally
 * arrives it logs the length of the gap that just ended. Each sample includes GC, CPU and heap
 * figures, the last player swing, and up to 64 stack frames of each tracked thread. While the
 * integrated server is paused, its slot is not checked.
 */
package com.obtevan.demoniclegends.update19829;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

/** Cross-thread stall evidence for NewEra 1.98.29. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class StallWatch88 {
    /**
     * Both values are in nanoseconds: 1.5 s without a heartbeat counts as a stall, and REPEAT
     * spaces repeated reports of one stall 5 s apart.
     */
    public static final long THRESHOLD = 1_500_000_000L;
    public static final long REPEAT = 5_000_000_000L;

    /**
     * Heartbeat state for one thread. The volatile fields are written by the beating thread and
     * read by the watcher, while observed, lastReport and reports are touched only by due(), which
     * the watch loop calls.
     */
    public static final class Slot {
        public final String label;
        volatile Thread thread;
        volatile long beat;
        volatile boolean active;
        volatile String phase = "idle";
        long observed;
        long lastReport;
        int reports;
        /**
         * Hands a finished stall from the beating thread to the watcher. A newer recovery
         * overwrites one not yet reported, and the watcher takes it with getAndSet(null).
         */
        final AtomicReference<Recovery> recovered = new AtomicReference<>();
        public Slot(String label) { this.label = label; }

        /**
         * The gap is checked before the phase is replaced, so a recovery is recorded under the
         * phase the thread was stuck in. For example, beats at 0 s and 2.0 s record a 2000 ms
         * recovery.
         */
        public void touch(Thread thread, long now, String phase) {
            long previous = beat;
            if (active && previous != 0L && now - previous >= THRESHOLD)
                recovered.set(new Recovery(label, now - previous, this.phase));
            this.phase = phase;
            this.thread = thread;
            beat = now;
            active = true;
        }

        /**
         * Marks the thread idle so the watcher stops timing it, yet a gap that already passed
         * THRESHOLD is still recorded as a recovery. The next touch then records nothing, because
         * active is false.
         */
        public void quiet(long now) {
            long previous = beat;
            if (active && previous != 0L && now - previous >= THRESHOLD)
                recovered.set(new Recovery(label, now - previous, phase));
            active = false;
            beat = now;
            phase = "idle";
        }

        /**
         * Each new beat value resets the report counters, so every stall has its own limit. With
         * the beat fixed, the first poll past 1.5 s reports, each later report needs 5 s since the
         * previous one, and after six reports the stall stays silent until the thread beats again.
         */
        public boolean due(long now) {
            if (!active || thread == null || this.beat == 0L || now < this.beat) return false;
            // The volatile field is read once into a local, so the comparisons below see one value
            // even if the thread beats in the meantime.
            long beat = this.beat;
            if (beat != observed) {
                observed = beat;
                lastReport = 0L;
                reports = 0;
            }
            if (now - beat < THRESHOLD || reports >= 6) return false;
            if (reports > 0 && now - lastReport < REPEAT) return false;
            lastReport = now;
            reports++;
            return true;
        }

        /**
         * A full reset that also drops any unreported recovery; with thread null, the slot is
         * skipped until the next touch.
         */
        public void clear() {
            active = false;
            thread = null;
            beat = 0L;
            phase = "idle";
            recovered.set(null);
        }
    }

    public record Recovery(String label, long nanos, String phase) {}

    private static final Slot CLIENT = new Slot("client");
    private static final Slot SERVER = new Slot("server");
    /**
     * Guards against starting more than one watcher thread.
     */
    private static final AtomicBoolean STARTED = new AtomicBoolean();
    private static volatile boolean serverPaused;
    private static final ThreadMXBean CPU = ManagementFactory.getThreadMXBean();
    private static final List<GarbageCollectorMXBean> GC = ManagementFactory.getGarbageCollectorMXBeans();
    /**
     * Holds the last swing or attack with its time, written by the event handlers and printed by
     * the watcher; actionAt 0 means none has been recorded.
     */
    private static volatile String action = "no tracked swing";
    private static volatile long actionAt;

    /**
     * With active true, the client beats and makes sure the watcher is running; with false, the
     * client slot goes idle.
     */
    public static void client(boolean active, String phase) {
        if (active) {
            CLIENT.touch(Thread.currentThread(), System.nanoTime(), phase);
            start();
        } else CLIENT.quiet(System.nanoTime());
    }

    public static void clearClient() { CLIENT.clear(); }

    /** While the integrated server is paused its slot is not reported as stalled. */
    public static void pauseServer(boolean paused) {
        // Only a change of state has an effect, so repeated calls do not keep resetting the beat.
        if (paused == serverPaused) return;
        serverPaused = paused;
        // Any gap that spans the pause is discarded and the beat restarts now, so time spent
        // paused is never reported as a stall or a recovery.
        SERVER.recovered.set(null);
        SERVER.beat = System.nanoTime();
        SERVER.phase = paused ? "integrated server paused" : "server resuming";
        // On resume, the slot becomes active only if a server thread has beaten before.
        SERVER.active = !paused && SERVER.thread != null;
    }

    private static void start() {
        // Only the first caller starts the watcher, and it is never restarted, even after the
        // server stops.
        if (!STARTED.compareAndSet(false, true)) return;
        Thread watcher = new Thread(StallWatch88::watch, "NewEra-Stall-Watch");
        // As a daemon thread, the endless watch loop does not keep the JVM alive on exit.
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Beating at START with highest priority and at END with lowest brackets the other handlers of
     * the same tick. A stall shows the phase set by whichever beat came last before it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void begin(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) { SERVER.touch(Thread.currentThread(), System.nanoTime(), "server tick begin"); start(); }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void end(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) SERVER.touch(Thread.currentThread(), System.nanoTime(), "server tick end / queued tasks");
    }

    /**
     * Only the server slot and the last action are reset; the client slot and the watcher thread
     * keep running.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { SERVER.clear(); serverPaused = false; action = "no tracked swing"; actionAt = 0L; }

    private static void action(Player player, String kind) {
        // Stores the kind of action together with the registry key of the item the player holds.
        action = kind + "; held=" + ForgeRegistries.ITEMS.getKey(player.m_21205_().m_41720_());
        actionAt = System.nanoTime();
    }

    /**
     * receiveCanceled makes these handlers also record swings that other handlers have cancelled.
     */
    @SubscribeEvent(receiveCanceled = true) public static void attack(AttackEntityEvent event) { action(event.getEntity(), "entity attack"); }
    @SubscribeEvent(receiveCanceled = true) public static void air(PlayerInteractEvent.LeftClickEmpty event) { action(event.getEntity(), "air swing"); }
    @SubscribeEvent(receiveCanceled = true) public static void block(PlayerInteractEvent.LeftClickBlock event) { action(event.getEntity(), "block swing"); }

    private static long cpu(Thread thread) {
        // Returns -1 when the thread is unknown, CPU timing is unsupported or disabled, or access
        // is denied. Any CPU delta involving -1 is printed as -1.
        try { return thread == null || !CPU.isThreadCpuTimeSupported() || !CPU.isThreadCpuTimeEnabled() ? -1L : CPU.getThreadCpuTime(thread.getId()); }
        catch (SecurityException ignored) { return -1L; }
    }

    /**
     * Sums either collection counts or collection times in milliseconds over all collectors;
     * negative values, which these beans report when a figure is undefined, are skipped.
     */
    private static long gc(boolean time) {
        long total = 0;
        for (GarbageCollectorMXBean bean : GC) {
            long value = time ? bean.getCollectionTime() : bean.getCollectionCount();
            if (value > 0) total += value;
        }
        return total;
    }

    private static void watch() {
        // Baselines are taken before the loop, so even the first sample's deltas cover a single
        // poll.
        long previousNow = System.nanoTime();
        long previousCollections = gc(false);
        long previousCollectionTime = gc(true);
        long previousClientCpu = -1L;
        long previousServerCpu = -1L;
        for (;;) {
            // The actual interval can run longer than 250 ms, which is why it is measured and
            // printed in each sample.
            LockSupport.parkNanos(250_000_000L);
            long now = System.nanoTime();
            long collections = gc(false);
            long collectionTime = gc(true);
            long clientCpu = cpu(CLIENT.thread);
            long serverCpu = cpu(SERVER.thread);
            for (Slot slot : new Slot[] {CLIENT, SERVER}) {
                // While paused, a pending server recovery is thrown away and the stall check for
                // the server is skipped.
                if (slot == SERVER && serverPaused) {
                    slot.recovered.set(null);
                    continue;
                }
                boolean due = slot.due(now);
                // The recovery is taken only after due() has run, so a stall report and a recovery
                // can be printed together in one sample.
                Recovery recovery = slot.recovered.getAndSet(null);
                if (!due && recovery == null) continue;
                StringBuilder out = new StringBuilder(8192);
                out.append("\n=== New Era 1.98.29 stall sample ").append(Instant.now()).append(" ===\n");
                // Nanoseconds are converted to milliseconds: 1,600,000,000 ns since the last beat
                // prints as 1600 ms.
                if (due) out.append(slot.label).append(" has not advanced for ").append((now - slot.beat) / 1_000_000L).append(" ms; last phase=").append(slot.phase).append('\n');
                if (recovery != null) out.append("Recovered ").append(recovery.label()).append(" gap ").append(recovery.nanos() / 1_000_000L).append(" ms after ").append(recovery.phase()).append("; post-recovery stack is not the stalled stack.\n");
                out.append("Poll interval ms=").append((now - previousNow) / 1_000_000L)
                    .append("; GC collections since prior poll=").append(collections - previousCollections)
                    .append("; GC time delta ms=").append(collectionTime - previousCollectionTime).append('\n');
                out.append("CPU delta since prior poll ms: client=")
                    .append(clientCpu < 0 || previousClientCpu < 0 ? -1L : (clientCpu - previousClientCpu) / 1_000_000L)
                    .append(", server=")
                    .append(serverCpu < 0 || previousServerCpu < 0 ? -1L : (serverCpu - previousServerCpu) / 1_000_000L)
                    .append('\n');
                Runtime runtime = Runtime.getRuntime();
                out.append("Heap used/max MiB=").append((runtime.totalMemory() - runtime.freeMemory()) / 1_048_576L)
                    .append('/').append(runtime.maxMemory() / 1_048_576L).append('\n');
                out.append("Last tracked input: ").append(action).append("; age ms=")
                    .append(actionAt == 0L ? -1L : (now - actionAt) / 1_000_000L).append('\n');
                // An identity set ensures that a thread registered in both slots has its stack
                // dumped only once.
                Set<Thread> emitted = Collections.newSetFromMap(new IdentityHashMap<>());
                for (Slot item : new Slot[] {CLIENT, SERVER}) {
                    Thread thread = item.thread;
                    if (thread == null || !emitted.add(thread)) continue;
                    out.append('[').append(item.label).append("] ").append(thread.getName()).append(" state=").append(thread.getState()).append(" phase=").append(item.phase).append('\n');
                    int frame = 0;
                    for (StackTraceElement element : thread.getStackTrace()) {
                        // Stacks are cut off after 64 frames per thread.
                        if (frame++ == 64) break;
                        out.append("  at ").append(element).append('\n');
                    }
                }
                // Write failures are printed to stderr and the loop carries on; an exception
                // escaping this block would end the watcher for good, since start() never runs it
                // again.
                try {
                    write(FMLPaths.GAMEDIR.get().resolve("logs/newera-stalls.log"), out.toString());
                    LoggerFactory.getLogger("NewEraPerformance").warn(
                        "{} stall diagnostics saved to logs/newera-stalls.log", slot.label);
                } catch (IOException | RuntimeException e) {
                    System.err.println("NewEra stall diagnostic could not be written: " + e);
                }
            }
            // The baselines advance once per poll, after both slots, so two samples written in the
            // same poll show the same deltas.
            previousNow = now;
            previousCollections = collections;
            previousCollectionTime = collectionTime;
            previousClientCpu = clientCpu;
            previousServerCpu = serverCpu;
        }
    }

    /**
     * Once the log exceeds 512 KiB before an append, it replaces newera-stalls.previous.log in the
     * same directory, and the new text starts a fresh file. A file can therefore grow past 512 KiB
     * by one sample.
     */
    public static void write(Path path, String text) throws IOException {
        Files.createDirectories(path.toAbsolutePath().getParent());
        if (Files.exists(path) && Files.size(path) > 512L * 1024L)
            Files.move(path, path.resolveSibling("newera-stalls.previous.log"), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(path, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
    private StallWatch88() {}
}
