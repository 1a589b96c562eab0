/*
 * An entity that, on the server, steers each tick toward a living target and, on reaching it,
 * deals the ScrambleDamage hit credited to the caster's owner and sets off a bounded
 * ImpactExplosion. bind() must run before the entity is spawned, because without caster, credit
 * and target the first server tick discards it. It is also discarded once spent, after LIFETIME
 * ticks, when a linked entity is gone or no longer an enemy, or when the next position fails
 * m_46805_. The three UUIDs, the age and the spent flag are saved and loaded with the entity.
 */
package com.obtevan.demoniclegends.cerberus;

import com.obtevan.demoniclegends.ImpactExplosion;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Homing Cerberus head that hits and explodes once on reaching its target. */
public final class ScrambleHead extends Entity{
    public static final int LIFETIME=400;
    /**
     * caster is the mob that launched the head, credit is its owner (or the mob itself when it has
     * none) and takes the damage credit, and target is the victim.
     */
    private UUID caster,credit,target;
    private int age;
    private boolean spent;
    public ScrambleHead(EntityType<? extends ScrambleHead> type,Level level){super(type,level);this.f_19794_=true;this.m_20242_(true);}
    public void bind(LivingEntity c,LivingEntity t,Vec3 start){caster=c.m_20148_();LivingEntity root=PetCerberus.owner(c);credit=(root==null?c:root).m_20148_();target=t.m_20148_();this.m_6034_(start.f_82479_,start.f_82480_,start.f_82481_);}
    protected void m_8097_(){}
    @Override
    public void m_8119_(){
        super.m_8119_();
        if(this.m_9236_().f_46443_)return;
        if(!(this.m_9236_() instanceof ServerLevel level)||spent||++age>LIFETIME||caster==null||credit==null||target==null){this.m_146870_();return;}
        Entity casterEntity=level.m_8791_(caster),creditEntity=level.m_8791_(credit),targetEntity=level.m_8791_(target);
        if(!(casterEntity instanceof LivingEntity casterLiving)||!casterLiving.m_6084_()
                ||!(creditEntity instanceof LivingEntity creditLiving)||!creditLiving.m_6084_()
                ||!(targetEntity instanceof LivingEntity victim)||!PetCerberus.enemy(casterLiving,victim)||this.m_20280_(casterLiving)>65536){
            this.m_146870_();return;
        }
        Vec3 now=this.m_20182_(),center=victim.m_20191_().m_82399_(),toward=center.m_82546_(now);
        // Speed rises with age: age 10 gives 0.65 + 0.35 = 1.0, and from age 28 the cap of 1.6
        // applies.
        double speed=Math.min(1.6D,0.65D+age*0.035D);
        // Blend with the previous velocity for a smoother turn.
        Vec3 next=toward.m_82541_().m_82490_(speed);
        // For example, a previous velocity of (1,0,0) and a new direction of (0,0,1) blend to
        // (0.3,0,0.7).
        if(this.m_20184_().m_82556_()>0.01D)next=this.m_20184_().m_82490_(0.3D).m_82549_(next.m_82490_(0.7D));
        Vec3 after=now.m_82549_(next);
        if(!level.m_46805_(BlockPos.m_274446_(after))){this.m_146870_();return;}
        AABB expanded=victim.m_20191_().m_82400_(0.6D);
        // Counts as a hit when the current position is already inside the victim's box grown by
        // 0.6, or when this step's segment crosses that box, so a fast head cannot pass through
        // without hitting.
        if(expanded.m_82390_(now)||expanded.m_82371_(now,after).isPresent()){
            // spent is set first, so any later tick of this entity discards it without a second
            // hit.
            spent=true;ScrambleDamage.hit(creditLiving,victim);
            ImpactExplosion.detonateBounded(level,creditLiving,null,center,2F,3.0F,true,true,2F,3.0F);
            this.m_146870_();return;
        }
        this.m_20256_(next);this.m_6034_(after.f_82479_,after.f_82480_,after.f_82481_);
        // Face the direction of travel.
        this.m_146922_((float)Math.toDegrees(Math.atan2(-next.f_82479_,next.f_82481_)));
        this.m_146926_((float)-Math.toDegrees(Math.atan2(next.f_82480_,Math.hypot(next.f_82479_,next.f_82481_))));
    }
    protected void m_7380_(CompoundTag tag){if(caster!=null)tag.m_128362_("Caster",caster);if(credit!=null)tag.m_128362_("Credit",credit);if(target!=null)tag.m_128362_("Target",target);tag.m_128405_("Age",age);tag.m_128379_("Spent",spent);}
    protected void m_7378_(CompoundTag tag){caster=tag.m_128403_("Caster")?tag.m_128342_("Caster"):null;credit=tag.m_128403_("Credit")?tag.m_128342_("Credit"):null;target=tag.m_128403_("Target")?tag.m_128342_("Target"):null;age=tag.m_128451_("Age");spent=tag.m_128471_("Spent");}
    public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
