/*
 * Converts hulls and motion to and from compound tags. Hull state ids are written as block-state
 * tags rather than raw ids and resolved through the level's block registry on load, and every hull
 * read ends in RigidHull's own checks.
 */
package com.obtevan.demoniclegends.ships.physics;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class ShipNbt {
    /**
     * Palette entries are widened to unsigned ints, matching how RigidHull reads them.
     */
    public static void hull(CompoundTag t,RigidHull h){t.m_128405_("Version",1);t.m_128405_("MinX",h.minX);t.m_128405_("MinY",h.minY);t.m_128405_("MinZ",h.minZ);t.m_128405_("SizeX",h.sx);t.m_128405_("SizeY",h.sy);t.m_128405_("SizeZ",h.sz);t.m_128405_("Water",h.water);t.m_128385_("Cells",h.cells);int[] pal=new int[h.palette.length];for(int i=0;i<pal.length;i++)pal[i]=h.palette[i]&65535;t.m_128385_("PaletteIndices",pal);ListTag l=new ListTag();for(int s:h.states)l.add(NbtUtils.m_129202_(Block.m_49803_(s)));t.m_128365_("States",l);}
    /**
     * States must number 1..MAX_PALETTE and every palette index must fall inside them; the cell
     * count is capped before the shorts are built, and the constructor still rejects empty,
     * out-of-range or duplicate cells.
     */
    public static RigidHull hull(CompoundTag t,Level level){ListTag l=t.m_128437_("States",10);if(l.size()<1||l.size()>RigidHull.MAX_PALETTE)throw new IllegalArgumentException("Ship palette");int[] st=new int[l.size()];for(int i=0;i<st.length;i++)st[i]=Block.m_49956_(NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_),l.m_128728_(i)));int[] cells=t.m_128465_("Cells"),p=t.m_128465_("PaletteIndices");if(cells.length!=p.length||p.length>RigidHull.MAX_BLOCKS)throw new IllegalArgumentException("Ship cells");short[] pal=new short[p.length];for(int i=0;i<p.length;i++){if(p[i]<0||p[i]>=st.length)throw new IllegalArgumentException("Ship state index");pal[i]=(short)p[i];}return new RigidHull(t.m_128451_("MinX"),t.m_128451_("MinY"),t.m_128451_("MinZ"),t.m_128451_("SizeX"),t.m_128451_("SizeY"),t.m_128451_("SizeZ"),t.m_128451_("Water"),cells,pal,st);}
    /**
     * Keys M0 to M12 hold pose x, y, z, yaw, pitch, roll, then vx, vy, vz, wp, wr, wy and
     * targetWater, in that order.
     */
    public static void motion(CompoundTag t,RigidMotion m){double[] v={m.pose.x,m.pose.y,m.pose.z,m.pose.yaw,m.pose.pitch,m.pose.roll,m.vx,m.vy,m.vz,m.wp,m.wr,m.wy,m.targetWater};for(int i=0;i<v.length;i++)t.m_128347_("M"+i,v[i]);t.m_128405_("MotionAge",m.age);t.m_128379_("Sleeping",m.sleeping);}
    /**
     * Any non-finite value rejects the record. previous is set to the loaded pose so nothing reads
     * a stale previous pose before the next step, and a negative age loads as 0.
     */
    public static void motion(CompoundTag t,RigidMotion m,boolean load){double[] v=new double[13];for(int i=0;i<v.length;i++){v[i]=t.m_128459_("M"+i);if(!Double.isFinite(v[i]))throw new IllegalArgumentException("Invalid ship pose");}m.pose.set(v[0],v[1],v[2],v[3],v[4],v[5]);m.previous.set(m.pose);m.vx=v[6];m.vy=v[7];m.vz=v[8];m.wp=v[9];m.wr=v[10];m.wy=v[11];m.targetWater=v[12];m.age=Math.max(0,t.m_128451_("MotionAge"));m.sleeping=t.m_128471_("Sleeping");}
}
