// Stand-in for Minecraft Forge: net.minecraftforge.event.entity.living.MobEffectEvent (a plain shell; members are added from the project's callers).
package net.minecraftforge.event.entity.living;

public class MobEffectEvent extends LivingEvent {
    public static class Added extends MobEffectEvent {
    }
    public static class Applicable extends MobEffectEvent {
    }
    public static class Expired extends MobEffectEvent {
    }
    public static class Remove extends MobEffectEvent {
    }
}
