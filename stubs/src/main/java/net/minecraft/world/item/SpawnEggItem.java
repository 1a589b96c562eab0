// Stand-in for Minecraft: net.minecraft.world.item.SpawnEggItem (an item that spawns its entity type).
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<? extends Mob>, SpawnEggItem> BY_ID = new ConcurrentHashMap<>();
    private final EntityType<?> defaultType; private final int background, highlight;
    public SpawnEggItem(EntityType<? extends Mob> type, int background, int highlight, Properties p) {
        super(p); defaultType = type; this.background = background; this.highlight = highlight;
        if (type != null) BY_ID.put(type, this);
    }
    public int m_43211_(int layer) { return layer == 0 ? background : highlight; }
    public static SpawnEggItem m_43213_(EntityType<?> type) { return BY_ID.get(type); }
    /**
     * Minecraft reads an entity id from the tag's EntityTag compound; this stub ignores the tag
     * and always gives the constructor's type.
     */
    public EntityType<?> m_43228_(CompoundTag tag) { return defaultType; }
    private static <T extends net.minecraft.world.entity.Entity> T spawn(EntityType<T> type, net.minecraft.server.level.ServerLevel level, ItemStack stack, net.minecraft.world.entity.player.Player player, net.minecraft.core.BlockPos at, net.minecraft.world.entity.MobSpawnType reason, boolean align, boolean invertY) {
        T e = type.m_262451_(level, stack.m_41783_(), EntityType.m_263562_(level, stack, player), at, reason, align, invertY);
        return e != null && level.m_7967_(e) ? e : null;
    }
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        // Minecraft first turns a clicked monster spawner to this egg's type; this stub has no
        // such case.
        if (!(context.m_43725_() instanceof net.minecraft.server.level.ServerLevel level)) return net.minecraft.world.InteractionResult.SUCCESS;
        ItemStack stack = context.m_43722_();
        net.minecraft.core.BlockPos pos = context.m_8083_(); net.minecraft.core.Direction face = context.m_43719_();
        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
        net.minecraft.core.BlockPos at = state.m_60812_(level, pos).m_83281_() ? pos : pos.m_121945_(face);
        EntityType<?> type = m_43228_(stack.m_41783_());
        if (type != null && spawn(type, level, stack, context.m_43723_(), at, net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, true, !java.util.Objects.equals(pos, at) && face == net.minecraft.core.Direction.UP) != null) {
            if (!(context.m_43723_() != null && context.m_43723_().m_150110_().f_35937_)) stack.m_41774_(1);
            level.m_220400_(context.m_43723_(), net.minecraft.world.level.gameevent.GameEvent.f_157810_, net.minecraft.world.phys.Vec3.m_82512_(at));
        }
        return net.minecraft.world.InteractionResult.CONSUME;
    }
}
