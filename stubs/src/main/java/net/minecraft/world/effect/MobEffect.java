// Stand-in for Minecraft: net.minecraft.world.effect.MobEffect (an effect kind: category, colour, attribute modifiers, per-tick action).
package net.minecraft.world.effect;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.*;

public class MobEffect {
    private static final List<MobEffect> BY_ID = new ArrayList<>();
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;
    private final int id;
    private String descriptionId;

    /**
     * Numbers ids by construction order from 0, whereas Minecraft takes them from the effect
     * registry, so saved "Id" values need not match.
     */
    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; synchronized (BY_ID) { id = BY_ID.size(); BY_ID.add(this); } }
    public static MobEffect m_19453_(int id) { synchronized (BY_ID) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null; } }
    public static int m_19459_(MobEffect effect) { return effect.id; }

    public void m_6742_(LivingEntity entity, int amplifier) {}
    public boolean m_6584_(int duration, int amplifier) { return false; }
    /**
     * Gives "effect.unknown" for an unregistered effect, whereas Minecraft gives
     * "effect.unregistered_sadface". Slashes in the path are also kept here, whereas Minecraft
     * turns them into dots.
     */
    protected String m_19478_() { if (descriptionId == null) { var key = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(this); descriptionId = key == null ? "effect.unknown" : "effect." + key.m_135827_() + "." + key.m_135815_(); } return descriptionId; }
    public String m_19481_() { return m_19478_(); }
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) { attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), this::m_19481_, amount, operation)); return this; }
    public Map<Attribute, AttributeModifier> m_19485_() { return attributeModifiers; }
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) { AttributeInstance i = map.m_22146_(e.getKey()); if (i != null) i.m_22130_(e.getValue()); }
    }
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance i = map.m_22146_(e.getKey());
            if (i == null) continue;
            AttributeModifier m = e.getValue();
            i.m_22130_(m);
            i.m_22118_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m_7048_(amplifier, m), m.m_22217_()));
        }
    }
    public double m_7048_(int amplifier, AttributeModifier modifier) { return modifier.m_22218_() * (amplifier + 1); }
}
