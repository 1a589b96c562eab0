// Stand-in for Minecraft: net.minecraft.client.model.geom.EntityModelSet (the baked entity models: a shell).
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
