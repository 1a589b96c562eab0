// Stand-in for Mojang's authlib: com.mojang.authlib.GameProfile (a player's id and name).
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id; private final String name;
    /**
     * Accepts a null id and a null name unchecked, while authlib's constructor rejects missing
     * values.
     */
    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }
    public UUID getId() { return id; }
    public String getName() { return name; }
    public boolean equals(Object o) { return o instanceof GameProfile g && Objects.equals(g.id, id) && Objects.equals(g.name, name); }
    public int hashCode() { return Objects.hash(id, name); }
    public String toString() { return "GameProfile[id=" + id + ",name=" + name + "]"; }
}
