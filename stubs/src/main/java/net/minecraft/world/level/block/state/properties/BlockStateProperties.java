// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.BlockStateProperties (shared properties).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty f_61447_ = BooleanProperty.m_61465_("persistent");
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156021_("facing", Direction.values());
    public static final DirectionProperty f_61372_ = DirectionProperty.m_156021_("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final IntegerProperty f_61422_ = IntegerProperty.m_61631_("level", 0, 15);
    public static final IntegerProperty f_61390_ = IntegerProperty.m_61631_("rotation", 0, 15);
    public static final EnumProperty<ChestType> f_61392_ = EnumProperty.m_61587_("type", ChestType.class);
}
