// Stand-in for Minecraft: net.minecraft.ResourceLocationException (an id with characters outside [a-z0-9_.-/]).
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
