// Stand-in for Minecraft: net.minecraft.resources.ResourceLocation (a namespaced id).
package net.minecraft.resources;

import com.mojang.brigadier.StringReader;
import net.minecraft.ResourceLocationException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;
    public ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace or path of location: " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }
    public ResourceLocation(String id) { this(split(id)[0], split(id)[1]); }
    private static String[] split(String id) { int i = id.indexOf(':'); return i < 0 ? new String[]{"minecraft", id} : new String[]{i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1)}; }
    private static boolean validNamespace(String s) { return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'); }
    private static boolean validPath(String s) { return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'); }
    public static ResourceLocation m_135820_(String id) { try { return new ResourceLocation(id); } catch (ResourceLocationException e) { return null; } }
    /**
     * The message is a literal here; Minecraft's is the translation key argument.id.invalid.
     */
    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(Component.m_237113_("Invalid ID"));
    public static ResourceLocation m_135818_(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isLetterOrDigit(reader.peek()) || "_-.:/".indexOf(reader.peek()) >= 0)) reader.skip();
        String s = reader.getString().substring(start, reader.getCursor());
        try { return new ResourceLocation(s); } catch (ResourceLocationException e) { reader.setCursor(start); throw ERROR_INVALID.createWithContext(reader); }
    }
    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }
    public String toString() { return namespace + ":" + path; }
    public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
