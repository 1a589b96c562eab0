/*
 * Keeps a client-side cache of visual packets for the current level and draws them each frame.
 * receive() appends packets, keeping at most 24. render() drops expired entries, keeps those
 * within 256 blocks of the camera, and draws the three nearest, rebuilding a mesh at most once
 * every two ticks. Changing the level discards everything, and clear() resets the cache on unload.
 */
package com.obtevan.demoniclegends.davy19519;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class DavyClientState19519 {
    /**
     * Compared by reference. Any different level object counts as a level change.
     */
    private static Object level;
    private static final List<Entry> EVENTS = new ArrayList<Entry>();

    private DavyClientState19519() {
    }

    public static void receive(Object value, VisualPacket19519 packet) {
        if (value == null || !packet.valid()) {
            return;
        }

        if (level != value) {
            EVENTS.clear();
            level = value;
        }

        // Entries are appended in arrival order, so index 0 is the oldest, and it is dropped to
        // hold the cap at 24.
        if (EVENTS.size() >= 24) {
            EVENTS.remove(0);
        }

        EVENTS.add(new Entry(packet));
    }

    public static void render(
            Object value,
            long tick,
            float partial,
            double camX,
            double camY,
            double camZ,
            Draw draw
    ) {
        // On a level change this frame draws nothing; drawing resumes with packets received
        // afterwards.
        if (level != value) {
            EVENTS.clear();
            level = value;
            return;
        }

        // With start 100 and duration 20, an entry survives through tick 124 and is removed at
        // tick 125. It is also removed while its start is more than 10 ticks ahead: at tick 89,
        // the difference is −11.
        EVENTS.removeIf(item ->
                tick - item.packet.start > item.packet.duration + 4
                        || tick - item.packet.start < -10
        );

        List<Entry> ready = new ArrayList<Entry>();

        for (Entry item : EVENTS) {
            double distance =
                    (item.packet.tx - camX)
                            * (item.packet.tx - camX)
                            + (item.packet.ty - camY)
                            * (item.packet.ty - camY)
                            + (item.packet.tz - camZ)
                            * (item.packet.tz - camZ);

            // 65536 is 256 squared, so only targets within 256 blocks of the camera are drawn.
            if (distance < 65536.0) {
                ready.add(item);
            }
        }

        ready.sort(
                Comparator.comparingDouble(item ->
                        Math.pow(item.packet.tx - camX, 2.0)
                                + Math.pow(item.packet.ty - camY, 2.0)
                                + Math.pow(item.packet.tz - camZ, 2.0)
                )
        );

        for (int i = 0; i < Math.min(ready.size(), 3); i++) {
            Entry item = ready.get(i);
            // Integer division groups elapsed ticks in pairs (4 and 5 both give step 2), so the
            // mesh is rebuilt about every two ticks. The partial tick at rebuild time stays baked
            // in until the next step.
            long step = (tick - item.packet.start) / 2L;

            if (item.sampled != step) {
                DavyVfx19519.build(
                        item.packet,
                        tick - item.packet.start + partial,
                        item.mesh
                );
                item.sampled = step;
            }

            draw.draw(
                    item.mesh.vertices,
                    item.mesh.used,
                    item.mesh.ox,
                    item.mesh.oy,
                    item.mesh.oz
            );
        }
    }

    public static void clear() {
        EVENTS.clear();
        level = null;
    }

    public interface Draw {
        void draw(float[] vertices, int used, double originX, double originY, double originZ);
    }

    private static final class Entry {
        final VisualPacket19519 packet;
        final DavyVfx19519.Mesh mesh = new DavyVfx19519.Mesh();
        /**
         * -1 differs from every step at elapsed time 0 or later, so the first such render builds
         * the mesh.
         */
        long sampled = -1L;

        Entry(VisualPacket19519 packet) {
            this.packet = packet;
        }
    }
}
