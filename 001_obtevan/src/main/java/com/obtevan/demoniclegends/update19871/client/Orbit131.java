/*
 * Keeps one client-side orbit camera angle pair in static state, tied to the world object and
 * entity id of the viewer it was last prepared for. prepare reseeds yaw from the viewer and pitch
 * to 12 whenever that world or id changes. turn applies scaled mouse deltas on top. active gates
 * use to the local player while FormClient127.watchCamera() is on, and clear forces the next
 * prepare to reseed.
 */
package com.obtevan.demoniclegends.update19871.client;

import com.obtevan.demoniclegends.update19867.client.FormClient127;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class Orbit131 {

    private Orbit131() {}


    /**
     * World and actor id together identify the viewer that the stored angles belong to. The world
     * is compared by identity, so a new level object reseeds the angles even when the entity id
     * repeats.
     */
    private static Object world;

    private static int actor =

            -1;

    private static float yaw;

    private static float pitch;


    public static boolean active(

            Entity viewer
    ) {

        Minecraft minecraft =

                Minecraft

                        .m_91087_();

        return viewer != null

                && viewer ==

                minecraft.f_91074_

                && FormClient127

                .watchCamera();
    }


    /**
     * Does nothing while world and id still match, so angles accumulated by turn survive across
     * frames for the same viewer.
     */
    public static void prepare(

            Entity viewer
    ) {

        if (world ==

                viewer.m_9236_()

                && actor ==

                viewer.m_19879_()) {

            return;
        }

        world =

                viewer

                        .m_9236_();

        actor =

                viewer

                        .m_19879_();

        yaw =

                viewer

                        .m_146908_();

        pitch =

                12F;
    }


    public static void turn(

            Entity viewer,

            double mouseX,

            double mouseY
    ) {

        prepare(viewer);

        // Mouse deltas are scaled by 0.15. For example, mouseX 100 adds 15 to yaw with no wrap,
        // while pitch 75 with mouseY 40 becomes 81 and is clamped to 80.
        yaw +=

                (float)

                        (mouseX

                                * 0.15D);

        pitch =

                Math.max(

                        -80F,

                        Math.min(

                                80F,

                                pitch

                                        + (float)

                                        (mouseY

                                                * 0.15D)
                        )
                );
    }


    public static float yaw() {

        return yaw;
    }


    public static float pitch() {

        return pitch;
    }


    /**
     * Only the identity is reset, leaving yaw and pitch in place until the next prepare overwrites
     * them.
     */
    public static void clear() {

        actor = -1;

        world = null;
    }
}
