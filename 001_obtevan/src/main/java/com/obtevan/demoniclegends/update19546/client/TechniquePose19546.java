/*
 * Flips an entity's render pose about X during the first 24 ticks of an active kind-2 cast, and
 * drops the cast entry once its age leaves the 0..duration window.
 */
package com.obtevan.demoniclegends.update19546.client;

import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;
import com.obtevan.demoniclegends.update19528.client.UpdateClient19528;
import com.obtevan.demoniclegends.update1986.MoveRules1986;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public final class TechniquePose19546 {
    /**
     * The translate, rotate, translate-back order makes the flip turn around a point pivot units
     * up rather than the feet; m_20206_() of 1.8 gives 0.9, and anything under 1.2 is held at 0.6.
     * Ages past 24 but within duration keep the entry and add no rotation.
     */
    public static void spin(LivingEntity who, PoseStack pose, float partial){UpdateNetwork19528.Cast c=UpdateClient19528.CASTS.get(who.m_19879_());if(c==null||c.kind()!=2)return;double age=who.m_9236_().m_46467_()+partial-c.start();if(age<0||age>c.duration()){UpdateClient19528.CASTS.remove(who.m_19879_());return;}if(!(age<=24))return;double pivot=Math.max(0.6,who.m_20206_()*.5);pose.m_85837_(0,pivot,0);pose.m_252781_(new Quaternionf().rotationX((float)Math.toRadians(MoveRules1986.flipDegrees(age))));pose.m_85837_(0,-pivot,0);}
    private TechniquePose19546(){}
}
