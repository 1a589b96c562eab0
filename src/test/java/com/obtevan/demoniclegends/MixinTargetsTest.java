package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/** Each built mixin listed in a config named by mods.toml finds its injectors' targets in its target classes. */
class MixinTargetsTest {
    private static final String PKG = "Lorg/spongepowered/asm/mixin/";
    private final List<String> problems = new ArrayList<>();

    @Test
    void everyInjectorFindsItsTargetMethod() throws IOException {
        Matcher config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"").matcher(read("META-INF/mods.toml"));
        int checked = 0;
        while (config.find()) {
            JsonObject json = JsonParser.parseString(read(config.group(1))).getAsJsonObject();
            for (String list : new String[] { "mixins", "client", "server" })
                if (json.has(list))
                    for (JsonElement name : json.getAsJsonArray(list)) {
                        ClassNode mixin = node(json.get("package").getAsString() + "." + name.getAsString());
                        if (mixin != null) { check(mixin); checked++; } // a mixin not built yet has no class to read
                    }
        }
        assertTrue(problems.isEmpty(), checked + " mixins checked; missing targets:\n" + String.join("\n", problems));
    }

    private void check(ClassNode mixin) {
        AnnotationNode info = annotation(mixin.invisibleAnnotations, PKG + "Mixin;");
        boolean pseudo = annotation(mixin.invisibleAnnotations, PKG + "Pseudo;") != null;
        List<String> names = new ArrayList<>();
        for (Object type : list(info, "value")) names.add(((Type) type).getClassName());
        for (Object target : list(info, "targets")) names.add((String) target);
        for (String name : names) {
            ClassNode target = node(name);
            if (target == null) { if (!pseudo) problems.add(mixin.name + ": class " + name); continue; } // @Pseudo: optional mod absent
            for (MethodNode method : mixin.methods)
                for (AnnotationNode a : all(method.visibleAnnotations, method.invisibleAnnotations)) {
                    String kind = a.desc.substring(a.desc.lastIndexOf('/') + 1, a.desc.length() - 1);
                    if (kind.equals("Shadow") && !inHierarchy(target, method.name, method.desc))
                        problems.add(mixin.name + ": @Shadow " + name + "." + method.name + method.desc);
                    else if (kind.equals("Invoker") || kind.equals("Accessor")) {
                        String member = (String) value(a, "value", method.name.replaceFirst("^(get|set|is|call|invoke)", ""));
                        boolean found = kind.equals("Invoker") ? declares(target, member, method.desc, null) : target.fields.stream().anyMatch(f -> f.name.equalsIgnoreCase(member));
                        if (!found) problems.add(mixin.name + ": @" + kind + " " + name + "." + member);
                    } else if (a.desc.startsWith(PKG + "injection/")) {
                        // require counts injections over all the names given, so one target found is enough
                        List<?> selectors = list(a, "method");
                        if (selectors.stream().noneMatch(selector -> declares(target, (String) selector, null, kind.equals("Inject") ? leading(method.desc) : null))
                                && !Integer.valueOf(0).equals(value(a, "require", 1))) // require = 0: a target may lack this overload
                            problems.add(mixin.name + "." + method.name + ": @" + kind + " " + name + "." + selectors);
                    }
                }
            for (FieldNode field : mixin.fields)
                if (annotation(field.visibleAnnotations, PKG + "Shadow;") != null || annotation(field.invisibleAnnotations, PKG + "Shadow;") != null)
                    if (!inHierarchy(target, field.name, null)) problems.add(mixin.name + ": @Shadow field " + name + "." + field.name);
        }
    }

    /** A selector with a descriptor must match exactly; a bare name needs a parameter list equal to the handler's leading ones. */
    private static boolean declares(ClassNode target, String selector, String desc, Type[] leading) {
        String s = selector.replaceFirst("^L[^;(]+;", "").replace("*", "");
        String name = s.contains("(") ? s.substring(0, s.indexOf('(')) : s;
        String wanted = s.contains("(") ? s.substring(s.indexOf('(')) : desc;
        return target.methods.stream().anyMatch(m -> m.name.equals(name) && (wanted != null ? m.desc.equals(wanted)
                : leading == null || leading.length == 0 || Arrays.equals(Type.getArgumentTypes(m.desc), leading)));
    }

    private boolean inHierarchy(ClassNode target, String name, String desc) {
        for (ClassNode c = target; c != null; c = c.superName == null ? null : node(c.superName.replace('/', '.')))
            if (desc == null ? c.fields.stream().anyMatch(f -> f.name.equals(name)) : declares(c, name, desc, null)) return true;
        return false;
    }

    /** The handler's parameters before its CallbackInfo. */
    private static Type[] leading(String desc) {
        Type[] args = Type.getArgumentTypes(desc);
        int i = 0;
        while (i < args.length && !args[i].getClassName().startsWith("org.spongepowered.asm.mixin.injection.callback.CallbackInfo")) i++;
        return Arrays.copyOf(args, i);
    }

    private static ClassNode node(String name) {
        try (InputStream in = MixinTargetsTest.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) return null;
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = MixinTargetsTest.class.getClassLoader().getResourceAsStream(resource)) {
            assertTrue(in != null, resource + " is not on the classpath");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        return annotations == null ? null : annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    private static List<AnnotationNode> all(List<AnnotationNode> a, List<AnnotationNode> b) {
        List<AnnotationNode> out = new ArrayList<>();
        if (a != null) out.addAll(a);
        if (b != null) out.addAll(b);
        return out;
    }

    private static Object value(AnnotationNode a, String key, Object fallback) {
        for (int i = 0; a != null && a.values != null && i < a.values.size(); i += 2)
            if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return fallback;
    }

    private static List<?> list(AnnotationNode a, String key) {
        Object v = value(a, key, List.of());
        return v instanceof List<?> l ? l : List.of(v);
    }
}
