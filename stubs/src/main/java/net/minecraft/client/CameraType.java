// Stand-in for Minecraft: net.minecraft.client.CameraType (first person or third person, behind or in front).
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true, false), THIRD_PERSON_BACK(false, false), THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson, mirrored;

    CameraType(boolean firstPerson, boolean mirrored) { this.firstPerson = firstPerson; this.mirrored = mirrored; }

    public boolean m_90612_() { return firstPerson; }
    public boolean m_90613_() { return mirrored; }
    public CameraType m_90614_() { return values()[(ordinal() + 1) % values().length]; }
}
