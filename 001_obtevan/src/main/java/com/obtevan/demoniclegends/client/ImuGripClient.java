/*
 * Lowers grip points for an Imu's held weapon by 0.125 when the weapon id contains "sword" or
 * equals "honebami_toshiro". held leaves its argument untouched and returns a shifted copy, while
 * guard shifts its argument in place.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.WorldWeaponPool;
import com.obtevan.neronaimu.client.ImuWeaponRenderer;

import org.joml.Vector3f;

/** Grip offsets for held weapons. */
public final class ImuGripClient {
    public static final float LOWER = 0.125F;

    public static Vector3f held(ImuEntity imu, Vector3f source) {
        int index = ImuWeaponRenderer.heldIndex(imu);
        // An index with no weapon id, including a negative one, returns the source unchanged.
        if (index < 0 || index >= WorldWeaponPool.IDS.size()) return source;
        String id = WorldWeaponPool.IDS.get(index);
        if (id.contains("sword") || id.equals("honebami_toshiro")) {
            return new Vector3f(source).add(0, -LOWER, 0);
        }
        return source;
    }

    public static Vector3f guard(Vector3f source) {
        // Unlike held, this changes the caller's vector and returns that same instance.
        return source.add(0, -LOWER, 0);
    }

    private ImuGripClient() {}
}
