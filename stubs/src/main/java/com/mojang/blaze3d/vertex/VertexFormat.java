// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.vertex.VertexFormat (a vertex layout name only).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }
}
