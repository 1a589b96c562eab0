// Stand-in for Minecraft Forge: net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber (finds the @Mod.EventBusSubscriber
// classes beside the mod class and registers them on the bus and sides they name; notes the @GameTestHolder classes it sees).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import org.objectweb.asm.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

public class AutomaticEventSubscriber {
    private static final String DESC = Type.getDescriptor(Mod.EventBusSubscriber.class);
    private static final String HOLDER = "Lnet/minecraftforge/registries/ObjectHolder;";
    private static final String TESTS = Type.getDescriptor(net.minecraftforge.gametest.GameTestHolder.class);
    private static final Set<String> TEST_HOLDERS = new TreeSet<>();

    /** The @GameTestHolder classes seen in the mods' files scanned so far. */
    public static synchronized Set<String> gameTestHolders() { return Set.copyOf(TEST_HOLDERS); }

    /** A static field marked @ObjectHolder(registryName, value). */
    public record Holder(String className, String field, String registryName, String value) {}

    /** One annotated class: its name, modid ("" when absent), bus and sides. */
    public record Subscriber(String className, String modid, Mod.EventBusSubscriber.Bus bus, Set<Dist> sides) {}

    public static void inject(FMLModContainer mod, Class<?> modClass, Dist dist) {
        ClassLoader loader = modClass.getClassLoader();
        for (Subscriber s : scan(modClass)) {
            // An empty modid matches any mod scanned from the same location, so with several @Mod
            // classes there such a subscriber is registered once for each; Forge gives it to one
            // mod.
            if (!(s.modid().isEmpty() || s.modid().equals(mod.getModId())) || !s.sides().contains(dist)) continue;
            try {
                Class<?> cls = Class.forName(s.className(), true, loader);
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? mod.getEventBus() : s.bus().bus().get()).register(cls);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Failed to load mod class " + s.className() + " for @EventBusSubscriber annotation", e);
            }
        }
    }

    /** Reads the class files where modClass was loaded from (a directory or a jar) without loading them. */
    public static List<Subscriber> scan(Class<?> modClass) { return scan(modClass, new ArrayList<>()); }

    public static List<Holder> scanObjectHolders(Class<?> modClass) { List<Holder> holders = new ArrayList<>(); scan(modClass, holders); return holders; }

    /**
     * Forge takes these annotations from the scan data of each mod file; this stub rereads every
     * class file under modClass's code source on each call, so classes of any other mod in that
     * directory or jar are read too.
     */
    private static List<Subscriber> scan(Class<?> modClass, List<Holder> holders) {
        List<Subscriber> found = new ArrayList<>();
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
            try (Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
                    try (InputStream in = Files.newInputStream(p)) { read(in.readAllBytes(), found, holders); }
            } finally { if (jar != null) jar.close(); }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the classes of " + modClass.getName(), e);
        }
        found.sort(Comparator.comparing(Subscriber::className));
        return found;
    }

    private static void read(byte[] bytes, List<Subscriber> found, List<Holder> holders) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            String name;
            @Override public void visit(int v, int access, String name, String sig, String sup, String[] itf) { this.name = name.replace('/', '.'); }
            @Override public FieldVisitor visitField(int access, String field, String desc, String sig, Object value) {
                return new FieldVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String d, boolean visible) {
                        if (!HOLDER.equals(d)) return null;
                        Map<String, String> values = new HashMap<>();
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String key, Object v) { values.put(key, String.valueOf(v)); }
                            @Override public void visitEnd() { holders.add(new Holder(name, field, values.get("registryName"), values.get("value"))); }
                        };
                    }
                };
            }
            @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (TESTS.equals(desc)) synchronized (AutomaticEventSubscriber.class) { TEST_HOLDERS.add(name); }
                if (!DESC.equals(desc)) return null;
                String[] modid = { "" };
                Mod.EventBusSubscriber.Bus[] bus = { Mod.EventBusSubscriber.Bus.FORGE };
                Set<Dist> sides = EnumSet.noneOf(Dist.class);
                boolean[] sidesGiven = { false };
                found.add(null);
                int index = found.size() - 1;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public void visit(String key, Object value) { if ("modid".equals(key)) modid[0] = (String) value; }
                    @Override public void visitEnum(String key, String d, String value) { if ("bus".equals(key)) bus[0] = Mod.EventBusSubscriber.Bus.valueOf(value); }
                    @Override public AnnotationVisitor visitArray(String key) {
                        if (!"value".equals(key)) return null;
                        sidesGiven[0] = true;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visitEnum(String k, String d, String value) { sides.add(Dist.valueOf(value)); }
                        };
                    }
                    @Override public void visitEnd() {
                        found.set(index, new Subscriber(name, modid[0], bus[0], sidesGiven[0] ? sides : EnumSet.allOf(Dist.class)));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
