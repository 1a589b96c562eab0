/*
 * Replaces the quads of a part whose reflected name field equals "Blade" with a darkening version
 * as a growth value runs from 0 to 1. select stores that growth in a static field, so it must run
 * before the quads calls it should affect, and it returns a location with _rising19827 appended
 * while active. Per original quad list, by identity, an Entry keeps the list's y range, a copy of
 * every face with one fixed uv, and the last partial result. Growth is quantized into 64 stages;
 * faces below the cut height take the fixed uv, and faces crossing it are split with Clip86. A
 * resource reload drops this cache, BladeGrowth86's wrappers and the growth.
 */
package com.obtevan.demoniclegends.update19827.client;

import com.obtevan.demoniclegends.update19827.Clip86;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AnimatedBlade86 {
    private static float growth;
    /**
     * Keyed by list identity and only emptied by the reload listener.
     */
    private static final Map<List<?>, Entry> CACHE = new IdentityHashMap<>();
    private static Field verticesField;
    private static Field uvField;
    private static Field nameField;
    private static Constructor<?> constructor;

    private static final class Entry {
        final List<?> original;
        final List<Object> black;
        final float min;
        final float max;
        /**
         * -1 means no partial list has been built yet, so the first mid-growth call always builds
         * one.
         */
        int stage = -1;
        List<?> partial;

        Entry(List<?> original) throws ReflectiveOperationException {
            this.original = original;
            this.black = new ArrayList<>(original.size());
            float low = Float.POSITIVE_INFINITY;
            float high = Float.NEGATIVE_INFINITY;
            for (Object quad : original) {
                float[][] vertices = vertices(quad);
                for (float[] vertex : vertices) {
                    low = Math.min(low, vertex[1]);
                    high = Math.max(high, vertex[1]);
                }
                black.add(face(quad, vertices, blackUv()));
            }
            min = low;
            max = high;
        }
    }

    private static float[][] blackUv() {
        return new float[][]{{0.75F, 0.50F}, {0.75F, 0.50F}, {0.75F, 0.50F}, {0.75F, 0.50F}};
    }

    private static float[][] vertices(Object quad) throws ReflectiveOperationException {
        if (verticesField == null) {
            // Fields and constructor are looked up once from the first quad's class and then used
            // for every later quad.
            verticesField = quad.getClass().getDeclaredField("vertices");
            verticesField.setAccessible(true);
            uvField = quad.getClass().getDeclaredField("uv");
            uvField.setAccessible(true);
            constructor = quad.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
        }
        return (float[][]) verticesField.get(quad);
    }

    private static Object face(Object source, float[][] vertices, float[][] uv)
            throws ReflectiveOperationException {
        Object face = constructor.newInstance();
        verticesField.set(face, vertices);
        uvField.set(face, uv);
        return face;
    }

    /** Remembers the growth for the following quads calls and picks the rising model while active. */
    public static ResourceLocation select(ResourceLocation model, float progress, boolean active) {
        growth = active ? progress : 0.0F;
        if (!active) {
            return model;
        }
        // Keeps m_135827_ and appends _rising19827 to m_135815_.
        return new ResourceLocation(model.m_135827_(), model.m_135815_() + "_rising19827");
    }

    public static List<?> quads(List<?> original, Object part) {
        if (growth <= 0.0F || original.isEmpty()) {
            return original;
        }
        try {
            if (nameField == null) {
                nameField = part.getClass().getDeclaredField("name");
                nameField.setAccessible(true);
            }
            if (!"Blade".equals(nameField.get(part))) {
                return original;
            }

            Entry entry = CACHE.get(original);
            if (entry == null) {
                entry = new Entry(original);
                CACHE.put(original, entry);
            }
            if (growth >= 1.0F) {
                return entry.black;
            }

            // Growth 0.01 truncates to 0 and is raised to 1; 0.999 gives 63; 0.5 gives 32, which
            // puts the cut halfway up the y range.
            int stage = Math.max(1, Math.min(63, (int) (growth * 64.0F)));
            // Only the latest stage is kept, so each new stage rebuilds the whole list.
            if (entry.stage == stage) {
                return entry.partial;
            }

            float cut = entry.min + (entry.max - entry.min) * (stage / 64.0F);
            List<Object> result = new ArrayList<>(original.size() + 24);
            for (int i = 0; i < original.size(); i++) {
                Object quad = original.get(i);
                float[][] vertices = vertices(quad);
                float low = Float.POSITIVE_INFINITY;
                float high = Float.NEGATIVE_INFINITY;
                for (float[] vertex : vertices) {
                    low = Math.min(low, vertex[1]);
                    high = Math.max(high, vertex[1]);
                }
                // A face wholly at or below the cut takes its fixed-uv copy, one wholly at or
                // above stays as is, and only a face crossing the cut is split.
                if (high <= cut) {
                    result.add(entry.black.get(i));
                } else if (low >= cut) {
                    result.add(quad);
                } else {
                    float[][] uv = (float[][]) uvField.get(quad);
                    // Packs x,y,z with u,v so Clip86 interpolates the texture coordinates together
                    // with the position.
                    float[][] union = new float[4][5];
                    for (int vertex = 0; vertex < 4; vertex++) {
                        System.arraycopy(vertices[vertex], 0, union[vertex], 0, 3);
                        System.arraycopy(uv[vertex], 0, union[vertex], 3, 2);
                    }
                    // The first pass keeps the part at or below the cut and gives it the fixed uv;
                    // the second keeps the part at or above with its interpolated uv. A pentagon
                    // piece comes back as three quads, each a triangle with a repeated vertex.
                    for (boolean preserve : new boolean[]{true, false}) {
                        for (float[][] clipped : Clip86.quads(Clip86.half(union, 1, cut, preserve))) {
                            float[][] geometry = new float[4][3];
                            float[][] texture = new float[4][2];
                            for (int vertex = 0; vertex < 4; vertex++) {
                                System.arraycopy(clipped[vertex], 0, geometry[vertex], 0, 3);
                                if (preserve) {
                                    texture[vertex][0] = 0.75F;
                                    texture[vertex][1] = 0.50F;
                                } else {
                                    System.arraycopy(clipped[vertex], 3, texture[vertex], 0, 2);
                                }
                            }
                            result.add(face(quad, geometry, texture));
                        }
                    }
                }
            }
            entry.stage = stage;
            // Stored as an immutable list, so the cached result is shared by later calls for the
            // same stage.
            entry.partial = List.copyOf(result);
            return entry.partial;
        } catch (ReflectiveOperationException exception) {
            // Any reflection failure surfaces as an unchecked exception from the render call.
            throw new IllegalStateException("Native blade growth metadata", exception);
        }
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            CACHE.clear();
            BladeGrowth86.clear();
            growth = 0.0F;
        });
    }

    private AnimatedBlade86() {
    }
}
