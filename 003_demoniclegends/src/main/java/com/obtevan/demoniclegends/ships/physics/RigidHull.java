/*
 * Holds a ship's blocks as a fixed set of voxel cells inside an sx by sy by sz grid, each cell
 * pointing through a per-cell palette index into a shared list of state ids. The constructor
 * checks and copies the arrays, builds an open-addressing table from packed cell key to cell
 * index, and picks waterline probe cells; nothing changes afterwards. Local coordinates are
 * centred horizontally on the grid and vertically on the water level, and query walks a local box
 * through the table. write and read round-trip the same data in a fixed binary layout.
 */
package com.obtevan.demoniclegends.ships.physics;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class RigidHull {
    public static final int MAX_BLOCKS = 32768, MAX_AXIS = 192, MAX_PALETTE = 2048;
    public final int minX, minY, minZ, sx, sy, sz, water;
    public final int[] cells, states;
    public final short[] palette;
    private final int[] keys, indices;
    public final double cx,cz; public final int[] probes;
    /**
     * Arrays are cloned, so later changes by the caller do not reach the hull; sizes above
     * MAX_AXIS or counts outside the limits throw before any table is built.
     */
    public RigidHull(int minX,int minY,int minZ,int sx,int sy,int sz,int water,int[] cells,short[] palette,int[] states){if(cells.length<1||cells.length>MAX_BLOCKS||palette.length!=cells.length||states.length<1||states.length>MAX_PALETTE||sx<1||sy<1||sz<1||sx>MAX_AXIS||sy>MAX_AXIS||sz>MAX_AXIS)throw new IllegalArgumentException("Hull limits");this.minX=minX;this.minY=minY;this.minZ=minZ;this.sx=sx;this.sy=sy;this.sz=sz;this.water=water;this.cells=cells.clone();this.palette=palette.clone();this.states=states.clone();cx=sx*.5;cz=sz*.5;
    // Capacity is the smallest power of two at least twice the cell count, so the table is at most
    // half full and slot's probe loop always finds an empty slot; 5 cells give 16 slots.
    int c=1;while(c<cells.length*2)c<<=1; keys=new int[c]; indices=new int[c]; Arrays.fill(indices,-1);
    // Coordinates from the 10-bit fields are never negative, so only the upper bounds need
    // checking.
    for(int n=0;n<cells.length;n++){int k=cells[n];int x=x(k),y=y(k),z=z(k);if(x>=sx||y>=sy||z>=sz||(palette[n]&65535)>=states.length)throw new IllegalArgumentException("Invalid cell");int s=slot(k);if(indices[s]>=0)throw new IllegalArgumentException("Duplicate hull cell");keys[s]=k;indices[s]=n;}
    // Probes: in each of 16 angular sectors and 6 height bands around the waterline, the cell farthest from the centre.
    int[] best=new int[96]; double[] bd=new double[96]; Arrays.fill(best,-1); Arrays.fill(bd,Double.NEGATIVE_INFINITY);
    // Cells more than 3 above or 14 below the water are skipped. The sector comes from the angle
    // around the centre, with floorMod folding an angle of exactly pi back into sector 0; the band
    // is floor((h+14)/3) clamped to 0..5, so h=-14 gives band 0 and h=3 gives band 5. probes keeps
    // the chosen cell indices in bucket order, dropping empty buckets.
    for(int n=0;n<cells.length;n++){int k=cells[n]; double dx=x(k)-cx,dz=z(k)-cz,h=y(k)+minY-water;if(h>3||h<-14)continue;int b=Math.floorMod((int)Math.floor((Math.atan2(dz,dx)+Math.PI)*16/(Math.PI*2)),16)+16*Math.max(0,Math.min(5,(int)Math.floor((h+14)/3.0)));double d=dx*dx+dz*dz;if(d>bd[b]){bd[b]=d;best[b]=n;}}probes=Arrays.stream(best).filter(v->v>=0).toArray();}
    // Cell keys hold x in bits 0-9, z in bits 10-19 and y in bits 20-29.
    public static int pack(int x,int y,int z){return x|z<<10|y<<20;} public static int x(int k){return k&1023;} public static int z(int k){return k>>>10&1023;} public static int y(int k){return k>>>20&1023;}
    // Open-addressing hash table slot for a key, probing linearly.
    private int slot(int k){int h=k*-1640531527;int s=(h^h>>>16)&(keys.length-1);while(indices[s]>=0&&keys[s]!=k)s=(s+1)&(keys.length-1);return s;}
    /**
     * Returns -1 outside the grid or for an empty grid position.
     */
    public int index(int x,int y,int z){if(x<0||y<0||z<0||x>=sx||y>=sy||z>=sz)return -1;return indices[slot(pack(x,y,z))];}
    /**
     * The palette short is read as unsigned, so indices up to 65535 work.
     */
    public int state(int i){return states[palette[i]&65535];}
    public double lx(int i){return x(cells[i])-cx;} public double ly(int i){return y(cells[i])+minY-water;} public double lz(int i){return z(cells[i])-cz;}
    public interface CellConsumer{void accept(int i);}
    /**
     * lb is a local box given as min x, y, z then max x, y, z; the search range is padded by one
     * cell on each side and clamped to the grid. Only cells whose index is below shape reach the
     * consumer. The result counts grid positions visited; a value above budget means the walk
     * stopped early, e.g. budget 2 over a larger box returns 3.
     */
    public int query(double[] lb,int shape,int budget,CellConsumer consumer){
        int x0=Math.max(0,(int)Math.floor(lb[0]+cx)-1),y0=Math.max(0,(int)Math.floor(lb[1]+water-minY)-1),z0=Math.max(0,(int)Math.floor(lb[2]+cz)-1),x1=Math.min(sx-1,(int)Math.floor(lb[3+0]+cx)+1),y1=Math.min(sy-1,(int)Math.floor(lb[4]+water-minY)+1),z1=Math.min(sz-1,(int)Math.floor(lb[5]+cz)+1);
        int seen=0;for(int y=y0;y<=y1;y++)for(int z=z0;z<=z1;z++)for(int x=x0;x<=x1;x++){if(seen++>=budget)return seen;int i=index(x,y,z);if(i>=0&&i<shape)consumer.accept(i);}return seen;}
    /**
     * Layout: minX, minY, minZ and water as ints, the three sizes and the state count as shorts,
     * the state ints, the cell count, then each cell key followed by its palette short.
     */
    public void write(DataOutput o)throws IOException{o.writeInt(minX);o.writeInt(minY);o.writeInt(minZ);o.writeInt(water);o.writeShort(sx);o.writeShort(sy);o.writeShort(sz);o.writeShort(states.length);for(int v:states)o.writeInt(v);o.writeInt(cells.length);for(int i=0;i<cells.length;i++){o.writeInt(cells[i]);o.writeShort(palette[i]);}}
    /**
     * Counts are checked before arrays are allocated, and constructor rejections surface as
     * IOException.
     */
    public static RigidHull read(DataInput in)throws IOException{int minX=in.readInt(),minY=in.readInt(),minZ=in.readInt(),water=in.readInt(),sx=in.readUnsignedShort(),sy=in.readUnsignedShort(),sz=in.readUnsignedShort(),pc=in.readUnsignedShort();if(pc<1||pc>MAX_PALETTE)throw new IOException("Palette limit");int[] st=new int[pc];for(int i=0;i<pc;i++)st[i]=in.readInt();int n=in.readInt();if(n<1||n>MAX_BLOCKS)throw new IOException("Hull limit");int[] cells=new int[n];short[] pal=new short[n];for(int i=0;i<n;i++){cells[i]=in.readInt();pal[i]=in.readShort();}try{return new RigidHull(minX,minY,minZ,sx,sy,sz,water,cells,pal,st);}catch(IllegalArgumentException e){throw new IOException(e);}}
}
