// Stand-in for Minecraft: net.minecraft.server.packs.resources.Resource (a file of a resource pack).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier opener;
    public Resource(IoSupplier opener) { this.opener = opener; }
    public InputStream m_215507_() throws IOException { return opener.get(); }
    @FunctionalInterface public interface IoSupplier { InputStream get() throws IOException; }
}
