/*
 * Flood-fills one 16 by 16 chunk column slice between a bottom and a top height, in resumable
 * steps limited by an operation budget and a deadline. The caller supplies an Access that reports
 * a code for each cell, decides which cells seed the fill, and performs each fill. Job keeps all
 * of its progress in its own fields, so repeated step calls continue where the last one stopped.
 * Work runs in phases: read every cell's code, seed from surface and edge cells, spread
 * breadth-first through non-blocked cells while filling air, then scan edge air the fill never
 * reached and set needsBoundary where Access reports it missing.
 */
package com.obtevan.demoniclegends.update19846;

public final class Flood106 {

    /**
     * Cells are addressed by x and z from 0 to 15 and by an absolute y from bottom() to top()
     * inclusive; state() returns 0 for blocked, 1 for fillable and 2 for cells that spread without
     * being filled, and Job reads only the low two bits of it.
     */
    public interface Access {
        int bottom();

        int top();

        int state(int chunkX, int block, int chunkZ);

        boolean surface(int chunkX, int chunkZ);

        boolean boundary(int chunkX, int block, int chunkZ);

        boolean missing(int chunkX, int block, int chunkZ);

        boolean fill(int chunkX, int block, int chunkZ);

        default int surfaceTop(int chunkX, int chunkZ) {
            return top();
        }
    }

    public static final class Job {
        private final Access access;
        private final int bottom;
        private final int height;
        private final int total;
        /**
         * One byte per cell: the low two bits hold the Access code, and the bit with value 4 marks
         * a cell that is already queued, so no cell is queued twice.
         */
        private final byte[] state;
        /**
         * Each index enters the queue at most once, so total slots always suffice; head and tail
         * are the read and write cursors.
         */
        private final int[] queue;
        private int phase;
        private int scan;
        private int head;
        private int tail;

        public int changes;
        public int operations;
        public boolean needsBoundary;

        public Job(Access access) {
            this.access = access;
            this.bottom = access.bottom();
            this.height = access.top() - bottom + 1;
            // This caps total at 16*16*128 = 32768 cells; a top below bottom gives a height under
            // 1 and also fails here.
            if (height < 1 || height > 128) {
                throw new IllegalArgumentException("Water repair height");
            }
            this.total = 16 * 16 * height;
            this.state = new byte[total];
            this.queue = new int[total];
        }

        private void add(int index) {
            // Rejects indices outside the array, blocked cells and cells already marked, so a
            // filled cell is never queued again.
            if (index >= 0 && index < total && state[index] != 0 && (state[index] & 4) == 0) {
                state[index] |= 4;
                queue[tail++] = index;
            }
        }

        /** @return true when the calculation finished; cursor state is retained otherwise */
        public boolean step(int maxOperations, long deadlineNanos) {
            while (maxOperations > 0 && System.nanoTime() < deadlineNanos) {
                if (phase == 0) {
                    int index = scan++;
                    // The index packs x in bits 0-3, z in bits 4-7 and the layer above bottom in
                    // the remaining bits; index 300 gives x 12, z 2 and y bottom+1.
                    int x = index & 15;
                    int z = (index & 255) >> 4;
                    state[index] = (byte) access.state(x, bottom + (index >> 8), z);
                    if (scan == total) {
                        phase = 1;
                        scan = 0;
                    }
                } else if (phase == 1) {
                    int index = scan++;
                    int x = index & 15;
                    int z = (index & 255) >> 4;
                    int y = bottom + (index >> 8);
                    // A non-blocked cell seeds the fill when it sits at its column's surfaceTop in
                    // a surface column, or on an outer edge of the slice where boundary() holds.
                    if (state[index] != 0 && ((y == access.surfaceTop(x, z) && access.surface(x, z))
                            || ((x == 0 || x == 15 || z == 0 || z == 15) && access.boundary(x, y, z)))) {
                        add(index);
                    }
                    if (scan == total) {
                        phase = 2;
                        scan = 0;
                    }
                } else if (phase == 2) {
                    if (head == tail) {
                        phase = 3;
                        scan = 0;
                        continue;
                    }
                    int index = queue[head++];
                    int x = index & 15;
                    int z = (index & 255) >> 4;
                    int y = bottom + (index >> 8);
                    // Only code-1 cells are filled; a refused fill turns the cell blocked, it does
                    // not spread, and it still costs one operation.
                    if ((state[index] & 3) == 1) {
                        if (access.fill(x, y, z)) {
                            changes++;
                        } else {
                            state[index] = 0;
                            maxOperations--;
                            operations++;
                            continue;
                        }
                    }
                    // Neighbours one step away in x, z and y lie 1, 16 and 256 indices away; the
                    // range checks stop a step from wrapping into the next row or layer.
                    if (x > 0) add(index - 1);
                    if (x < 15) add(index + 1);
                    if (z > 0) add(index - 16);
                    if (z < 15) add(index + 16);
                    if (y > bottom) add(index - 256);
                    if (y < access.top()) add(index + 256);
                } else if (phase == 3) {
                    int index = scan++;
                    int x = index & 15;
                    int z = (index & 255) >> 4;
                    // An exact value of 1 means air that was never queued, because queued cells
                    // carry the value-4 bit and refused cells were set to 0.
                    if (state[index] == 1 && (x == 0 || x == 15 || z == 0 || z == 15)
                            && access.missing(x, bottom + (index >> 8), z)) {
                        needsBoundary = true;
                    }
                    if (scan == total) {
                        // Returns as soon as the last cell is checked, without charging that final
                        // step to the budget.
                        phase = 4;
                        return true;
                    }
                } else {
                    return true;
                }
                maxOperations--;
                operations++;
            }
            // False means more calls are needed because the budget or the deadline ran out first.
            return phase == 4;
        }

        public boolean done() {
            return phase == 4;
        }

        public int queued() {
            return tail;
        }

        public int capacity() {
            return total;
        }
    }

    private Flood106() {
    }
}
