package com.obtevan.demoniclegends.client;

import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.WorldWeaponPool;
import com.obtevan.neronaimu.client.ImuWeaponRenderer;

import org.joml.Vector3f;

/**
 * Grip offsets for world weapons held by an {@link ImuEntity}: swords are held {@link #LOWER} lower
 * than the shared hand pose.
 */
public final class ImuGripClient {

    /** How far a sword grip is lowered, in model units. */
    public static final float LOWER = 0.125f;

    /** The grip to render {@code held}'s weapon with: {@code grip} itself, or a lowered copy for a sword. */
    public static Vector3f held(ImuEntity held, Vector3f grip) {
        int index = ImuWeaponRenderer.heldIndex(held);
        // An out-of-range index, including the negative no-weapon case, leaves the grip unchanged.
        if (index < 0 || index >= WorldWeaponPool.IDS.size()) return grip;
        String id = WorldWeaponPool.IDS.get(index);
        if (id.contains("sword") || id.equals("honebami_toshiro")) {
            // Copies first so the caller's shared grip vector is not lowered for every later
            // weapon.
            return new Vector3f(grip).add(0f, -LOWER, 0f);
        }
        return grip;
    }

    /** Lowers {@code grip} in place by the same offset. */
    public static Vector3f guard(Vector3f grip) {
        // Unlike held, this mutates and returns the argument itself.
        return grip.add(0f, -LOWER, 0f);
    }

    private ImuGripClient() {}
}
