// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderDispatcher (a plain shell; members are added from the project's callers).
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
