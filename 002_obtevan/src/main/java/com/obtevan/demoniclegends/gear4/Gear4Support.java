/*
 * Links spawned move entities to the entity that launched them through an OWNER_UUID string in
 * persistent data. bindOwner writes that string, and resolveOwner reads it back on the server.
 * resolveOwner accepts the owner only if it is a living JoyboyEntity or a Luffy in Gear Fourth.
 * clientClock adds one to a value only on the client side.
 */
package com.obtevan.demoniclegends.gear4;

import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class Gear4Support {
    public static void bindOwner(Entity entity, Entity owner) {
        if (owner != null) entity.getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
    }

    public static int clientClock(Entity entity, int value) {
        return entity.m_9236_().f_46443_ ? value + 1 : value;
    }

    public static Entity resolveOwner(Entity current, Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return current;
        String id = entity.getPersistentData().m_128461_("OWNER_UUID");
        if (id.isEmpty()) return current;
        // Reuses the current owner when its UUID matches, so the lookup runs only when needed.
        Entity owner = current != null && current.m_20149_().equals(id) ? current
                : GetEntityByUUIDProcedure.execute(level, id);
        // Any other owner, a Luffy whose sub-form is 0, or a dead owner gives null.
        return owner instanceof JoyboyEntity
                || owner instanceof LuffyWanoCountryEntity luffy && ElbaphGear4.form(luffy) != 0
                ? owner.m_6084_() ? owner : null : null;
    }

    private Gear4Support() {}
}
