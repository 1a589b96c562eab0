// Stand-in for Minecraft: net.minecraft.world.entity.ai.attributes.RangedAttribute (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
}
