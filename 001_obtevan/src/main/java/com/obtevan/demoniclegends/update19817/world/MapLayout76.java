package com.obtevan.demoniclegends.update19817.world;

/**
 * Layout of the onepiece map in block coordinates. The Red Line is a north-south wall along the
 * west edge, under the Marie platform (x -62368 to -61969, z 6592 to 7247). The Grand Line band runs
 * east-west from z c() to d(), centred on Marie, with a Calm Belt along each of its edges.
 */
public final class MapLayout76 {
  public static final int RED_WEST = -64000;
  public static final int RED_EAST = -61952;
  public static final int TOP = 4864;
  public static final int BOTTOM = 8960;
  public static final int BELT = 512;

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
  public static double a(int x, int z) {
    return b(x, z) ? 0.7D : -0.9D;
  }

  /** Whether the column lies on the Red Line. */
  public static boolean b(int x, int z) {
    return x >= RED_WEST && x < RED_EAST;
  }

  /** Top (northern) z of the Grand Line band, inclusive. */
  public static int c() {
    return TOP;
  }

  /** Bottom (southern) z of the Grand Line band, exclusive. */
  public static int d() {
    return BOTTOM;
  }

  /** Inside the band, whether z lies in the Calm Belt along its top or bottom edge. */
  public static boolean e(double z) {
    return z < TOP + BELT || z >= BOTTOM - BELT;
  }

  private MapLayout76() {}
}
