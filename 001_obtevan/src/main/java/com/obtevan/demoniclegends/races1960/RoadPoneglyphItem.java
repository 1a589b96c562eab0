/*
 * Item use handler that builds the structure through RoadPoneglyphs.place. It fails when there is
 * no player or the player fails m_7500_. On the f_46443_ side it returns SUCCESS without placing;
 * otherwise it hands the work to the server-side place call.
 */
package com.obtevan.demoniclegends.races1960;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Places one complete Road Poneglyph; creative mode only. */
public final class RoadPoneglyphItem extends Item {
    public RoadPoneglyphItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (context.m_43723_() == null || !context.m_43723_().m_7500_()) {
            return InteractionResult.FAIL;
        }
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // The m_8083_ position is shifted by m_121945_ toward m_43719_ and passed as place's
        // clicked argument, and the same m_43719_ value is passed as face; a true result gives
        // CONSUME and false gives FAIL.
        return RoadPoneglyphs.place(
            (ServerPlayer) context.m_43723_(),
            context.m_8083_().m_121945_(context.m_43719_()),
            context.m_43719_()
        ) ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }
}
