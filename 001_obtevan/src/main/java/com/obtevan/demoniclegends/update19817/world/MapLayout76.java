package com.obtevan.demoniclegends.update19817.world;

/**
 * Layout of the onepiece map in block coordinates: 2000 x 1000 cells of 64 blocks from
 * (-64000, -25600), the grid Atlas100 and MapMask77 use. The Red Line is a north-south wall along
 * the west edge (columns 0 to 31), under the Marie platform (x -62368 to -61969, z 6592 to 7247).
 * The Grand Line band runs east-west across the middle rows from z grandLineTop() to
 * grandLineBottom(), with a Calm Belt along each of its edges.
 */
public final class MapLayout76 {
  public static final int CELL = 64;
  public static final int MIN_X = -64000;
  public static final int MIN_Z = -25600;
  public static final int MAX_Z = MIN_Z + 1000 * CELL;
  public static final int RED_EAST = MIN_X + 32 * CELL;
  public static final int TOP = MIN_Z + 468 * CELL;
  public static final int BOTTOM = MIN_Z + 532 * CELL;
  public static final int BELT = 8 * CELL;

  /**
   * Called at server start when the onepiece generator is selected. The layout is plain arithmetic
   * on the constants above, so there is nothing to read or build.
   */
  public static void initialize() {
  }

  /**
   * Continents density: 0.7 on the Red Line, -0.9 (deep sea) everywhere else, so it stays within
   * the -0.9 to 0.7 bounds WorldDensity76 declares.
   */
  public static double continents(int x, int z) {
    return redLine(x, z) ? 0.7D : -0.9D;
  }

  /** Whether the column lies on the Red Line. */
  public static boolean redLine(int x, int z) {
    return x >= MIN_X && x < RED_EAST && z >= MIN_Z && z < MAX_Z;
  }

  /** Top (northern) z of the Grand Line band, inclusive. */
  public static int grandLineTop() {
    return TOP;
  }

  /** Bottom (southern) z of the Grand Line band, exclusive. */
  public static int grandLineBottom() {
    return BOTTOM;
  }

  /** Inside the band, whether z lies in the Calm Belt along its top or bottom edge. */
  public static boolean calmBelt(double z) {
    return z < TOP + BELT || z >= BOTTOM - BELT;
  }

  private MapLayout76() {}
}
