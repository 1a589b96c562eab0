// Stand-in for Minecraft: net.minecraft.ResourceLocationException (kept beside ResourceLocation).
package net.minecraft.resources;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
