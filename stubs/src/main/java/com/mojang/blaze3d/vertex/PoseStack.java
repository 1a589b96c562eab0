// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.vertex.PoseStack (a plain shell; members are added from the project's callers).
package com.mojang.blaze3d.vertex;

import net.minecraft.world.entity.Pose;

public class PoseStack {
    public static class Pose {
    }
}
