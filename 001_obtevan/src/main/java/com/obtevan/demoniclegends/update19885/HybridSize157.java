/*
 * Decides which players get enlarged bodies and computes the enlarged sizes. Size events for a
 * player whose fruit state has kind 8 and a true NidhoggPlayerHybrid152 flag get both dimensions
 * and the eye height doubled. giantBody accepts Giant-race players with no form state, kind 0,
 * kind 9 or that hybrid state. Width, height, eye and camera values multiply fixed base sizes by a
 * per-axis scale. That scale comes from Pehkui when its classes resolve by reflection and is 1
 * otherwise, and the Giant race raises it to at least 4.
 */
package com.obtevan.demoniclegends.update19885;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;

/** Exactly one Hybrid Form has double final size, not every Giant shape. */
public final class HybridSize157 {
    public static boolean active(Entity entity) {
        if (!(entity instanceof Player)) return false;
        FruitForms.State state = FruitForms.state(entity);
        return state != null && state.kind() == 8 && state.render().m_128471_("NidhoggPlayerHybrid152");
    }
    public static boolean giantBody(Entity entity) {
        if (!(entity instanceof Player) || RaceState.get(entity) != Race.GIANT) return false;
        FruitForms.State state = FruitForms.state(entity);
        return state == null || state.kind() == 0 || state.kind() == 9 || active(entity);
    }
    public static boolean size(EntityEvent.Size event) {
        // Returns true only when the doubling was applied to the event.
        if (!active(event.getEntity())) return false;
        doubleEvent(event);
        return true;
    }
    public static void doubleEvent(EntityEvent.Size event) {
        // Scales the size already on the event, so it compounds with earlier changes; applying it
        // twice gives four times the size.
        EntityDimensions current = event.getNewSize();
        event.setNewSize(EntityDimensions.m_20395_(current.f_20377_ * 2.0F, current.f_20378_ * 2.0F));
        event.setNewEyeHeight(event.getNewEyeHeight() * 2.0F);
    }
    /** Optional Pehkui scale lookup, resolved by reflection. */
    private static final class Optional {
        /**
         * Slots 0, 1 and 2 hold the width, height and eye scale types in the order of the names
         * below; external indexes them with i.
         */
        static final Object[] TYPES = new Object[3];
        static Method data, value;
        static {
            try {
                Class<?> types = Class.forName("virtuoel.pehkui.api.ScaleTypes");
                Class<?> type = Class.forName("virtuoel.pehkui.api.ScaleType");
                Class<?> data = Class.forName("virtuoel.pehkui.api.ScaleData");
                String[] names = new String[] {"HITBOX_WIDTH", "HITBOX_HEIGHT", "EYE_HEIGHT"};
                for (int i = 0; i < 3; i++) TYPES[i] = types.getField(names[i]).get(null);
                Optional.data = type.getMethod("getScaleData", Entity.class);
                // value is assigned last, so a non-null value means data and all three types
                // resolved, which is why external checks only value.
                Optional.value = data.getMethod("getScale", float.class);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                Optional.data = null;
                Optional.value = null;
            }
        }
    }
    private static float external(Entity entity, int i) {
        if (Optional.value == null) return 1.0F;
        try {
            Object data = Optional.data.invoke(Optional.TYPES[i], entity);
            float scale = ((Number) Optional.value.invoke(data, 1.0F)).floatValue();
            // A NaN, infinite, zero or negative scale falls back to 1.
            return Float.isFinite(scale) && scale > 0.0F ? scale : 1.0F;
        } catch (ReflectiveOperationException | LinkageError ignored) { return 1.0F; }
    }
    public static float baselineScale(Entity entity, int i) {
        float scale = external(entity, i);
        // The Giant race floors the scale at 4: a Pehkui scale of 1.5 becomes 4, while 6 stays 6.
        return RaceState.get(entity) == Race.GIANT ? Math.max(4.0F, scale) : scale;
    }
    public static EntityDimensions rigSize(Entity entity) {
        if (entity instanceof LegendEntity legend && legend.avatarOwner() instanceof Player player) {
            // A legend entity owned by a player takes that player's scaled width and height;
            // anything else gets the unscaled 1.2 by 3.6 base.
            return EntityDimensions.m_20395_(width(player), height(player));
        }
        return EntityDimensions.m_20395_(1.2F, 3.6F);
    }
    public static float width(Entity entity) { return 1.2F * baselineScale(entity, 0); }
    public static float height(Entity entity) { return 3.6F * baselineScale(entity, 1); }
    public static float eye(Entity entity) { return 3.24F * baselineScale(entity, 2); }
    /**
     * Camera follows the height scale; a Giant without Pehkui gets width 4.8, height 14.4, eye
     * 12.96 and camera 26.0.
     */
    public static double camera(Entity entity) { return 6.5D * baselineScale(entity, 1); }
    private HybridSize157() {}
}
