/*
 * Runs a ship hull as an entity that moves by a `RigidMotion` pose. `setup` places the pose at the
 * hull's centre on its water line and seeds velocities. `applyPose` pushes the pose into the
 * entity's position, rotation, synced data and bounding box. The client gets the hull through
 * spawn data, slides its position toward server targets over three updates and eases rotation
 * toward the synced angles. `collisions` gives per-block world boxes for cells from `restored` up
 * to `removed`. NBT save and load keep the hull, motion, counters, anchor and cargo.
 */
package com.obtevan.demoniclegends.ships.physics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public final class FloatingShipEntity extends Entity implements IEntityAdditionalSpawnData {
private static final EntityDataAccessor<Integer> REMOVED=SynchedEntityData.m_135353_(FloatingShipEntity.class,EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Integer> MODE=SynchedEntityData.m_135353_(FloatingShipEntity.class,EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Integer> RESTORED=SynchedEntityData.m_135353_(FloatingShipEntity.class,EntityDataSerializers.f_135028_);
private static final EntityDataAccessor<Float> ROLL=SynchedEntityData.m_135353_(FloatingShipEntity.class,EntityDataSerializers.f_135029_);
private static final EntityDataAccessor<Float> YAW=SynchedEntityData.m_135353_(FloatingShipEntity.class,EntityDataSerializers.f_135029_);
private static final EntityDataAccessor<Float> PITCH=SynchedEntityData.m_135353_(FloatingShipEntity.class,EntityDataSerializers.f_135029_);
/**
 * Values stored in the synced `MODE` entry; `mode(int)` writes any int without checking it against
 * these.
 */
public static final int BUILDING=0,FLOATING=1,ANCHOR_CHECK=2,ANCHORING=3,ROLLBACK=4,PAUSED=5;
public RigidHull hull;
public final RigidMotion motion=new RigidMotion();
public UUID owner,pair;
public final Map<Integer,CompoundTag> cargo=new HashMap<>();
public int restored,checkAt,anchorX,anchorY,anchorZ;public boolean pairReady;
/**
 * Stays at `Long.MIN_VALUE` until the first client update stores the level's game time.
 */
public long movedAt=Long.MIN_VALUE;
/**
 * `lerp` counts the remaining client interpolation steps toward `tx`, `ty`, `tz`, and the client
 * angles hold the eased rotation. `shapeCache` is indexed by block state index.
 */
private int lerp;private double tx,ty,tz,clientYaw,clientPitch,clientRoll;private List<AABB>[] shapeCache;
public FloatingShipEntity(EntityType<FloatingShipEntity>type,Level level){super(type,level);f_19794_=true;m_20242_(true);}
public void setup(RigidHull h,UUID owner,UUID pair,double wx,double wz,int side){hull=h;this.owner=owner;this.pair=pair;
motion.pose.set(hull.minX+hull.cx,hull.water,hull.minZ+hull.cz,0,0,0);motion.previous.set(motion.pose);
getPersistentData().m_128359_("OWNER_UUID",owner.toString());motion.targetWater=h.water;
// Linear velocity is the wind scaled by 0.145, pitch rate follows `wz`, roll rate follows `-wx`,
// and `side` sets a small yaw spin. For example, `wx`=2, `wz`=0 gives `vx`=0.29 and `wr`=-0.0024.
motion.vx=wx*0.145;motion.vz=wz*0.145;motion.wp=0.0012*wz;motion.wr=-0.0012*wx;motion.wy=side*0.00014;
m_6034_(motion.pose.x,motion.pose.y,motion.pose.z);bounds();}
@Override protected void m_8097_(){f_19804_.m_135372_(REMOVED,0);f_19804_.m_135372_(MODE,BUILDING);f_19804_.m_135372_(RESTORED,0);f_19804_.m_135372_(ROLL,0F);f_19804_.m_135372_(YAW,0F);f_19804_.m_135372_(PITCH,0F);}
/**
 * The setter needs a non-null hull and clamps to 0..cell count; with 100 cells, 150 is stored as
 * 100 and -5 as 0.
 */
public int removed(){return f_19804_.m_135370_(REMOVED);}public void removed(int v){f_19804_.m_135381_(REMOVED,Math.max(0,Math.min(hull.cells.length,v)));}
public int mode(){return f_19804_.m_135370_(MODE);}public void mode(int v){f_19804_.m_135381_(MODE,v);}
/**
 * Collision only exists while the range `[restored, removed)` holds at least one cell.
 */
public boolean collidable(){return hull!=null&&removed()>restored;}
@Override public boolean m_5829_(){return false;}
@Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
/**
 * Only the target position is kept, and rotation arguments are ignored because rotation arrives
 * through the synced angles. Three steps are then set for the client to slide toward it.
 */
@Override public void m_6453_(double x,double y,double z,float yaw,float pitch,int steps,boolean teleport){tx=x;ty=y;tz=z;lerp=3;}
@Override public void m_8119_(){f_19854_=m_20185_();f_19855_=m_20186_();f_19856_=m_20189_();f_19859_=m_146908_();f_19860_=m_146909_();f_19797_++;
// A server entity that still has no hull after two updates is discarded.
if(hull==null){if(!m_9236_().f_46443_&&f_19797_>2)m_146870_();return;}FloatingShips.track(this);
if(m_9236_().f_46443_){restored=f_19804_.m_135370_(RESTORED);motion.previous.set(motion.pose);
// Divides by the steps left before decrementing, so the gap closes by 1/3, then 1/2, then fully.
// For x=0 and tx=9 this gives 3, 6, 9.
if(lerp>0){double d=lerp--;motion.pose.set(motion.pose.x+(tx-motion.pose.x)/d,motion.pose.y+(ty-motion.pose.y)/d,motion.pose.z+(tz-motion.pose.z)/d,motion.pose.yaw,motion.pose.pitch,motion.pose.roll);}
// Each angle moves 40% of the way to its synced value per update. A yaw of 0 chasing 1 gives 0.4,
// then 0.64.
clientYaw+=(f_19804_.m_135370_(YAW)-clientYaw)*.4;clientPitch+=(f_19804_.m_135370_(PITCH)-clientPitch)*.4;clientRoll+=(f_19804_.m_135370_(ROLL)-clientRoll)*.4;
motion.pose.set(motion.pose.x,motion.pose.y,motion.pose.z,clientYaw,clientPitch,clientRoll);movedAt=m_9236_().m_46467_();}applyPose();}
public void applyPose(){m_6034_(motion.pose.x,motion.pose.y,motion.pose.z);m_146922_((float)Math.toDegrees(motion.pose.yaw));m_146926_((float)Math.toDegrees(motion.pose.pitch));
// On the server, `RESTORED` is published on every call, but the angles only when the counter is a
// multiple of 3. Client easing covers the updates in between.
if(!m_9236_().f_46443_){f_19804_.m_135381_(RESTORED,restored);if(f_19797_%3==0){f_19804_.m_135381_(ROLL,(float)motion.pose.roll);f_19804_.m_135381_(YAW,(float)motion.pose.yaw);f_19804_.m_135381_(PITCH,(float)motion.pose.pitch);}}bounds();}
/**
 * Builds the hull's local box, centred on `cx`/`cz` with y measured from the water line. It maps
 * that box to the world with the pose (flag false) and uses the result as the entity bounding box.
 */
private void bounds(){if(hull==null)return;double[]c=motion.pose.bounds(new double[]{-hull.cx,hull.minY-hull.water,-hull.cz,hull.sx-hull.cx,hull.minY-hull.water+hull.sy,hull.sz-hull.cz},false);m_20011_(new AABB(c[0],c[1],c[2],c[3],c[4],c[5]));}
/**
 * The `palette` argument indexes cells: its low 16 bits of `hull.palette` pick the block state,
 * and the shape is computed once per state at the cell's original position.
 */
public List<AABB>shapes(int palette){int s=hull.palette[palette]&65535;if(shapeCache==null)shapeCache=new List[hull.states.length];
// shapes with many boxes fall back to a full cube
if(shapeCache[s]==null){List<AABB>raw=Block.m_49803_(hull.states[s]).m_60812_(EmptyBlockGetter.INSTANCE,original(palette)).m_83299_();shapeCache[s]=raw.size()>16?List.of(new AABB(0,0,0,1,1,1)):List.copyOf(raw);}return shapeCache[s];}
/**
 * Unpacks the cell's local coordinates and adds the hull's minimum corner to get the block
 * position it was taken from.
 */
public BlockPos original(int palette){int c=hull.cells[palette];return new BlockPos(hull.minX+RigidHull.x(c),hull.minY+RigidHull.y(c),hull.minZ+RigidHull.z(c));}
/**
 * The world query box is mapped into the hull frame with flag true. Each matching cell's shapes
 * are mapped back to the world with flag false and kept only if they still intersect the query.
 */
public void collisions(AABB query,List<VoxelShape>out,int limit){if(!collidable())return;double[]q=motion.pose.bounds(FloatingShips.array(query),true);
// Cells below `restored` are skipped, and `out` never grows past `limit`, even partway through one
// block's shapes.
hull.query(q,removed(),4096,i->{if(i<restored||out.size()>=limit)return;double lx=hull.lx(i),ly=hull.ly(i),lz=hull.lz(i);for(AABB base:shapes(i)){if(out.size()>=limit)break;double[]b=motion.pose.bounds(new double[]{lx+base.f_82288_,ly+base.f_82289_,lz+base.f_82290_,lx+base.f_82291_,ly+base.f_82292_,lz+base.f_82293_},false);AABB w=new AABB(b[0],b[1],b[2],b[3],b[4],b[5]);
if(w.m_82381_(query))out.add(Shapes.m_83064_(w));}});}
/**
 * The field order here must match `readSpawnData`: hull bytes, yaw, pitch, roll, removed, mode,
 * restored.
 */
@Override public void writeSpawnData(FriendlyByteBuf b){try{var buf=new ByteArrayOutputStream();hull.write(new DataOutputStream(buf));b.m_130087_(buf.toByteArray());}catch(IOException e){throw new IllegalStateException(e);}b.writeDouble(motion.pose.yaw);b.writeDouble(motion.pose.pitch);b.writeDouble(motion.pose.roll);b.writeInt(removed());b.writeInt(mode());b.writeInt(restored);}
/**
 * The hull is read first because `removed(int)` clamps against its cell count. Seeding the client
 * angles and synced values keeps the first eased update from swinging from zero.
 */
@Override public void readSpawnData(FriendlyByteBuf b){try(DataInputStream in=new DataInputStream(new ByteArrayInputStream(b.m_130101_(220_000)))){hull=RigidHull.read(in);}catch(IOException e){throw new IllegalArgumentException("Invalid floating ship packet",e);}motion.pose.set(m_20185_(),m_20186_(),m_20189_(),b.readDouble(),b.readDouble(),b.readDouble());motion.previous.set(motion.pose);clientYaw=motion.pose.yaw;clientPitch=motion.pose.pitch;clientRoll=motion.pose.roll;f_19804_.m_135381_(YAW,(float)clientYaw);f_19804_.m_135381_(PITCH,(float)clientPitch);f_19804_.m_135381_(ROLL,(float)clientRoll);removed(b.readInt());mode(b.readInt());restored=Math.max(0,Math.min(hull.cells.length,b.readInt()));bounds();FloatingShips.track(this);}
/**
 * An entity without a hull writes nothing of its own. Cargo is stored as a list of Cell and Data
 * pairs.
 */
@Override protected void m_7380_(CompoundTag tag){if(hull==null)return;ShipNbt.hull(tag,hull);ShipNbt.motion(tag,motion);if(owner!=null)tag.m_128362_("Owner",owner);if(pair!=null)tag.m_128362_("Pair",pair);
tag.m_128405_("Removed",removed());tag.m_128405_("Mode",mode());tag.m_128405_("Restored",restored);tag.m_128405_("AnchorX",anchorX);tag.m_128405_("AnchorY",anchorY);tag.m_128405_("AnchorZ",anchorZ);tag.m_128379_("PairReady",pairReady);
var list=new ListTag();for(var e:cargo.entrySet()){var c=new CompoundTag();c.m_128405_("Cell",e.getKey());c.m_128365_("Data",e.getValue().m_6426_());list.add(c);}tag.m_128365_("Cargo",list);}
/**
 * Any Version other than 1 discards the entity. `restored` is clamped to `removed`, so it never
 * exceeds it.
 */
@Override protected void m_7378_(CompoundTag tag){if(tag.m_128451_("Version")!=1){m_146870_();return;}hull=ShipNbt.hull(tag,m_9236_());ShipNbt.motion(tag,motion,true);owner=tag.m_128403_("Owner")?tag.m_128342_("Owner"):null;pair=tag.m_128403_("Pair")?tag.m_128342_("Pair"):null;
// More than 512 cargo entries throws. Entries whose cell index falls outside the hull are dropped
// silently.
removed(tag.m_128451_("Removed"));mode(tag.m_128451_("Mode"));restored=Math.max(0,Math.min(removed(),tag.m_128451_("Restored")));anchorX=tag.m_128451_("AnchorX");anchorY=tag.m_128451_("AnchorY");anchorZ=tag.m_128451_("AnchorZ");pairReady=tag.m_128471_("PairReady");checkAt=0;ListTag list=tag.m_128437_("Cargo",10);if(list.size()>512)throw new IllegalArgumentException("Ship cargo limit");for(int i=0;i<list.size();i++){var c=list.m_128728_(i);int cell=c.m_128451_("Cell");if(cell>=0&&cell<hull.cells.length)cargo.put(cell,c.m_128469_("Data"));}applyPose();FloatingShips.track(this);}
}
