package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.client.FruitFormClient;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.Possession;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Shared, side-agnostic resolution of the synthetic ids returned for
 * transformable players.
 */
public final class FormSupport {
    public static Entity resolve(ServerLevel level, UUID identifier) {
        Entity direct = level.m_8791_(identifier);
        if (direct != null)
            return direct;
        Entity styledForm = PlayerMorphs.find(level, identifier);
        return styledForm != null ? styledForm : Possession.find(level, identifier);
    }

    public static Entity resolveId(Level level, int id) {
        Entity exact = level.m_6815_(id);
        // Any id above -1000000 is returned exactly as looked up, even when that is null.
        if (exact != null || id > -1000000)
            return exact;
        if (level instanceof ServerLevel serverLevel) {
            // The band is picked from the id and the player id is recovered as base minus id. For
            // example, -2000005 gives base -2000000 and player id 5, which resolves to that
            // player's LokiStyle rig.
            int base = id <= -3000000 ? -3000000 : id <= -2000000 ? -2000000 : -1000000;
            Entity player = level.m_6815_(base - id);
            return player instanceof ServerPlayer serverPlayer
                    ? base == -3000000 ? Possession.form(serverPlayer)
                    : base == -2000000 ? LokiStyle.rig(serverPlayer)
                    : PlayerMorphs.avatar(serverPlayer) : null;
        }
        // Off the server, encoded ids are handed to the client-side form lookup.
        return FruitFormClient.find(level, id);
    }
}
