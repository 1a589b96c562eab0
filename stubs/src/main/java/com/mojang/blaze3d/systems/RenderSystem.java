// Stand-in for Mojang's Blaze3D (Minecraft's renderer): com.mojang.blaze3d.systems.RenderSystem (a plain shell; members are added from the project's callers).
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
