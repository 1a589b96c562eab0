// Stand-in for Minecraft: net.minecraft.world.effect.MobEffectInstance (an effect on an entity: duration, amplifier, flags).
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int f_267385_ = -1;
    private final MobEffect effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon; }
    public MobEffectInstance(MobEffectInstance other) { this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon); }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_267577_() { return duration == f_267385_; }
    public String m_19576_() { return effect.m_19481_(); }

    /** Takes the stronger or longer of the two, as an effect added again does. */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // Keeps no hidden effect. Minecraft stores the replaced longer, weaker instance and
        // restores it when the stronger one runs out, but here that instance is lost.
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; changed = true; }
        else if (other.amplifier == amplifier && (other.m_267577_() || !m_267577_() && other.duration > duration)) { duration = other.duration; changed = true; }
        if (other.ambient != ambient) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }
    public boolean m_19552_(LivingEntity entity, Runnable onChange) {
        if (m_267577_() || duration > 0) {
            // Tests an infinite effect with a duration of 1, whereas Minecraft passes the entity's
            // tick count. So infinite regeneration at amplifier 0 (k = 50, 1 % 50 != 0) never
            // heals here, and onChange is never run.
            if (effect.m_6584_(m_267577_() ? 1 : duration, amplifier)) m_19550_(entity);
            if (!m_267577_()) --duration;
        }
        return m_267577_() || duration > 0;
    }
    public void m_19550_(LivingEntity entity) { if (m_267577_() || duration > 0) effect.m_6742_(entity, amplifier); }

    public CompoundTag m_19555_(CompoundTag tag) {
        tag.m_128405_("Id", MobEffect.m_19459_(effect));
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient); tag.m_128379_("ShowParticles", visible); tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        MobEffect effect = MobEffect.m_19453_(tag.m_128451_("Id"));
        if (effect == null) return null;
        boolean visible = !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles");
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"), tag.m_128471_("Ambient"), visible, tag.m_128441_("ShowIcon") ? tag.m_128471_("ShowIcon") : visible);
    }
    /**
     * Orders by duration only, whereas Minecraft also compares the ambient and infinite flags and
     * the effect colour.
     */
    @Override public int compareTo(MobEffectInstance o) { return Integer.compare(duration, o.duration); }
    @Override public String toString() { return m_19576_() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration; }
}
