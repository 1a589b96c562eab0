/*
 * Stores a poneglyph's owner, revision and inscription in a PoneglyphRecord on the core block,
 * saving it with the block and marking the block changed on each write.
 */
package com.obtevan.demoniclegends.races1960;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class RoadPoneglyphEntity extends BlockEntity {
	private final PoneglyphRecord record = new PoneglyphRecord();
	public RoadPoneglyphEntity(BlockPos pos, BlockState state) { super(RaceContent.PONEGLYPH_ENTITY.get(), pos, state); }
	public long revision() { return record.revision(); }
	public UUID owner() { return record.owner(); }
	public String text() { return record.text(); }
	public void initialize(UUID owner) { record.initialize(owner); m_6596_(); }
	public void inscription(String text) { record.write(text); m_6596_(); }
	@Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); record.load(tag); }
	@Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); record.save(tag); }
	/**
	 * The update tag is empty, so the record is not sent to clients with the chunk.
	 */
	@Override public CompoundTag m_5995_() { return new CompoundTag(); }
	/**
	 * Spans 8 blocks from the core on each axis, covering the 0 to 7 offsets of its parts.
	 */
	@Override public AABB getRenderBoundingBox() { return new AABB(f_58858_, f_58858_.m_7918_(8, 8, 8)); }
}
