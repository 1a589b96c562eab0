/*
 * Client-side hooks for the culverin entity. During renderer registration its entity type is bound
 * to OmenCulverinRenderer. state() applies a culverin packet to the matching entity in the current
 * client level: it replaces the entity's six waypoints and its tick count, then places it at the
 * first waypoint.
 */
package com.obtevan.demoniclegends.culverin.client;

import com.obtevan.demoniclegends.culverin.OmenCulverinEntity;
import com.obtevan.demoniclegends.culverin.OmenRegistry;
import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "demoniclegends",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class OmenClient {
    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                OmenRegistry.CULVERIN.get(),
                OmenCulverinRenderer::new
        );
    }

    public static void state(UpgradeNetwork.Culverin packet) {
        // With no client level loaded there is nothing to update, so the packet is dropped.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }

        Entity entity = level.m_6815_(packet.id());

        // The packet's id may resolve to no entity or to another kind of entity; both cases are
        // ignored.
        if (!(entity instanceof OmenCulverinEntity omen)) {
            return;
        }

        List<Vec3> points = omen.getWaypoints();
        // The list returned by getWaypoints() is cleared and refilled in place, so anything
        // holding that list sees the new points.
        points.clear();

        // Six points are read from packet.points() as x, y, z triples at offsets 0, 3, …, 15, so
        // the array must hold at least 18 values. For example, indexes 3 to 5 become the second
        // waypoint.
        for (int i = 0; i < 18; i += 3) {
            points.add(
                    new Vec3(
                            packet.points()[i],
                            packet.points()[i + 1],
                            packet.points()[i + 2]
                    )
            );
        }

        omen.setOmenTicks(packet.ticks());
        // The loop always adds six points, so index 0 exists here.
        omen.m_146884_(points.get(0));
    }
}
