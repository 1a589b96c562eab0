// Stand-in for Minecraft: net.minecraft.network.syncher.SynchedEntityData (an entity's synced values: define, get, set with change notice).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** Gives the next free id for a class, counting on from the ids its superclasses took (their classes set up first, as when the class itself defines them). */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // Unlike Minecraft, this forces the superclass to load first so that its ids are taken
        // before this class's, and it never rejects an id above 254 as Minecraft does.
        try { Class.forName(owner.getSuperclass().getName(), true, owner.getSuperclass().getClassLoader()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        int id;
        if (NEXT_ID.containsKey(owner)) id = NEXT_ID.get(owner) + 1;
        else { id = 0; for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) if (NEXT_ID.containsKey(c)) { id = NEXT_ID.get(c) + 1; break; } }
        NEXT_ID.put(owner, id);
        return serializer.m_135021_(id);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        values.put(key.m_135015_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Could not find key " + key.m_135015_() + " for " + entity.getClass().getSimpleName());
        return (T) values.get(key.m_135015_());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { m_276349_(key, value, false); }

    public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) {
        Object old = m_135370_(key);
        // The serializer's copy is stored at once here; Minecraft stores the value as given and
        // copies it only when it packs values to send.
        if (force || !java.util.Objects.equals(old, value)) { values.put(key.m_135015_(), key.m_135016_().m_7020_(value)); dirty = true; entity.m_7350_(key); }
    }

}
