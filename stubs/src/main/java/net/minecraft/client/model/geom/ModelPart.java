// Stand-in for Minecraft: net.minecraft.client.model.geom.ModelPart (a plain shell; members are added from the project's callers).
package net.minecraft.client.model.geom;

public class ModelPart {
}
