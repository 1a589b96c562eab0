package com.obtevan.demoniclegends.hak19525;

import com.obtevan.demoniclegends.hak19525.entity.RocksEntity;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Rocks' attack animations: the server picks a clip from the entity's
 * "skill" counter (skill % 50) and syncs it; clients apply the synced clip. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class RocksAnimations19525 {

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof RocksEntity rocks)) return;
        if (rocks.m_9236_().f_46443_) {
            // The server makes the choice and syncs the string; read and apply it on the client.
            String synced = rocks.getSyncedAnimation();
            // A synced value of "undefined" leaves the client's current clip in place instead of
            // overwriting it.
            if (!synced.equals("undefined")) rocks.animationprocedure = synced;
            return;
        }
        // 5 = swing, 6 = arm thrust, 10 = alternate swing, 15 = overhead slice.
        int skill = (int) rocks.getPersistentData().m_128459_("skill") % 50;
        // Any other remainder, including 0 and negatives from a negative counter, gives "empty".
        // For example, skill 65 gives 65 % 50 = 15, so "sword_overhead".
        String animation = skill == 10 ? "sword_to_left"
                : skill == 15 ? "sword_overhead"
                : skill == 6 ? "right_arm_front"
                : skill == 5 ? "sword_to_right"
                : "empty";
        // Only sync changes.
        if (!animation.equals(rocks.getSyncedAnimation())) rocks.setAnimation(animation);
    }
}
