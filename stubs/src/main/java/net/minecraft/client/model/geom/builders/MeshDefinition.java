// Stand-in for Minecraft: net.minecraft.client.model.geom.builders.MeshDefinition (a plain shell; members are added from the project's callers).
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
