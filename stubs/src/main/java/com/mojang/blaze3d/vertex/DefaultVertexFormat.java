// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.vertex.DefaultVertexFormat (vertex layouts by name).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat();
    public static final VertexFormat f_85814_ = new VertexFormat();
    public static final VertexFormat f_85815_ = new VertexFormat();
    public static final VertexFormat f_85817_ = new VertexFormat();
    public static final VertexFormat f_85818_ = new VertexFormat();
    public static final VertexFormat f_85819_ = new VertexFormat();
}
