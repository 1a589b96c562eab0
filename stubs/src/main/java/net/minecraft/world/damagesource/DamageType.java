// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageType (a kind of damage: its message id and exhaustion).
package net.minecraft.world.damagesource;

public class DamageType {
    final String msgId;
    final float exhaustion;
    public DamageType(String msgId, float exhaustion) { this.msgId = msgId; this.exhaustion = exhaustion; }
    @Override public String toString() { return "DamageType[" + msgId + "]"; }
}
