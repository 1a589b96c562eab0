// Stand-in for Minecraft: net.minecraft.core.dispenser.DefaultDispenseItemBehavior (a plain shell; members are added from the project's callers).
package net.minecraft.core.dispenser;

public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
}
