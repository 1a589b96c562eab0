// Stand-in for Minecraft: net.minecraft.client.model.geom.PartPose (a plain shell; members are added from the project's callers).
package net.minecraft.client.model.geom;

public class PartPose {
}
