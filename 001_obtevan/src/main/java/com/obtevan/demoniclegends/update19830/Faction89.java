/*
 * Decides whether an entity counts as a marine. Players are judged by their saved organization,
 * and other entities by their NPC faction or by marine-related words in their type id. marineKill
 * applies this test to the damage source's two entities. It follows part entities to their parent,
 * projectiles to their owner, and owner UUIDs stored in persistent data.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.races1960.Race;
import com.obtevan.demoniclegends.races1960.RaceState;
import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19814.Network73;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.entity.PartEntity;

public final class Faction89 {
    /** Returns the player's saved organization, or "celestial" for celestials. */
    public static String chosen(Player player) {
        return RaceState.get(player) == Race.CELESTIAL ? "celestial" : Factions73.saved(player).m_128461_("NewEraOrganization19814");
    }
    public static Optional<Race> selectable(Entity entity) {
        // Celestials have no selectable race; a server player is sent a prompt instead.
        if (RaceState.get(entity) == Race.CELESTIAL) { if (entity instanceof ServerPlayer p)Network73.prompt(p,new java.util.UUID(0,0)); return Optional.empty(); }
        // Non-celestials fall through to the race chosen in RaceState.
        return com.obtevan.demoniclegends.races1960.RaceState.chosen(entity);
    }
    public static boolean marine(Entity e){
        if(e==null)return false;
        if(e instanceof Player p)return chosen(p).equals("marine");
        if(Factions73.npc(e).equals("marine"))return true;
        // The type's registry path is lower-cased and matched by substring, so paths such as
        // "vice_admiral_captain" or "marine_soldier" both count.
        String id=EntityType.m_20613_(e.m_6095_()).m_135815_().toLowerCase(Locale.ROOT);
        return List.of("sakazuki","akainu","fujitora","issho","greenbull","green_bull","aramaki","ryokugyu","ryokugyuu","garp","sengoku","vice_admiral","marine").stream().anyMatch(id::contains);
    }
    public static boolean marineKill(DamageSource source,ServerLevel level){
        for(Entity second:new Entity[]{source.m_7639_(),source.m_7640_()}){
            if(second==null)continue;
            // Hits from one piece of a multipart entity are credited to its parent.
            Entity candidate=second instanceof PartEntity<?> part?part.getParent():second;
            if(marine(candidate))return true;
            if(candidate instanceof Projectile projectile&&marine(projectile.m_19749_()))return true;
            CompoundTag tag=candidate.getPersistentData();
            // Each key is read as a stored UUID if one is present, otherwise it is parsed from the
            // key's string. A string that doesn't parse throws, and that key is skipped. A UUID
            // with no matching entity in the level is simply not a marine, since marine returns
            // false for null.
            for(String key:new String[]{"OWNER_UUID","OwnerUUID","Owner","owner_uuid","SHOOTER_UUID","USER_UUID","CasterUUID","CONVENE_UUID"})
                try{if(marine(level.m_8791_(tag.m_128403_(key)?tag.m_128342_(key):java.util.UUID.fromString(tag.m_128461_(key)))))return true;}catch(IllegalArgumentException ignored){}
        }
        return false;
    }
    private Faction89(){}
}
