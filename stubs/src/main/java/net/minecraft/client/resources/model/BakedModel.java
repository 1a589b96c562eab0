// Stand-in for Minecraft: net.minecraft.client.resources.model.BakedModel (a plain shell; members are added from the project's callers).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
