// Stand-in for Minecraft: net.minecraft.network.FriendlyByteBuf (a growable byte buffer with reader/writer indices; Netty is not part of the stand-in).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private byte[] data; private int readerIndex, writerIndex;
    public FriendlyByteBuf() { data = new byte[64]; }
    public FriendlyByteBuf(byte[] bytes) { data = bytes.clone(); writerIndex = bytes.length; }
    public int readerIndex() { return readerIndex; }
    public int writerIndex() { return writerIndex; }
    public int readableBytes() { return writerIndex - readerIndex; }
    public boolean isReadable() { return readableBytes() > 0; }
    private void ensure(int n) { if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n)); }
    private void need(int n) { if (readableBytes() < n) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")"); }
    public FriendlyByteBuf writeByte(int v) { ensure(1); data[writerIndex++] = (byte) v; return this; }
    public byte readByte() { need(1); return data[readerIndex++]; }
    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeShort(int v) { writeByte(v >> 8); return writeByte(v); }
    public short readShort() { return (short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF); }
    public int readUnsignedShort() { return readShort() & 0xFFFF; }
    public FriendlyByteBuf writeInt(int v) { writeShort(v >> 16); return writeShort(v); }
    public int readInt() { return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF; }
    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >> 32)); return writeInt((int) v); }
    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }
    public FriendlyByteBuf writeBytes(byte[] b) { ensure(b.length); System.arraycopy(b, 0, data, writerIndex, b.length); writerIndex += b.length; return this; }
    public FriendlyByteBuf readBytes(byte[] b) { need(b.length); System.arraycopy(data, readerIndex, b, 0, b.length); readerIndex += b.length; return this; }
    public FriendlyByteBuf m_130130_(int v) { while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; } return writeByte(v); }
    public int m_130242_() {
        int v = 0, shift = 0; byte b;
        do { b = readByte(); v |= (b & 0x7F) << shift; shift += 7; if (shift > 35) throw new RuntimeException("VarInt too big"); } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf m_130103_(long v) { while ((v & ~0x7FL) != 0) { writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; } return writeByte((int) v); }
    public long m_130258_() {
        long v = 0; int shift = 0; byte b;
        do { b = readByte(); v |= (long) (b & 0x7F) << shift; shift += 7; if (shift > 70) throw new RuntimeException("VarLong too big"); } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf m_130087_(byte[] b) { m_130130_(b.length); return writeBytes(b); }
    public byte[] m_130052_() { return m_130101_(readableBytes()); }
    public byte[] m_130101_(int max) {
        int n = m_130242_();
        if (n > max) throw new RuntimeException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] b = new byte[n]; readBytes(b); return b;
    }
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }
    public FriendlyByteBuf m_130072_(String s, int max) {
        if (s.length() > max) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + max + ")");
        return m_130087_(s.getBytes(StandardCharsets.UTF_8));
    }
    public String m_130136_(int max) {
        byte[] b = m_130101_(max * 3);
        String s = new String(b, StandardCharsets.UTF_8);
        if (s.length() > max) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }
    public String m_130277_() { return m_130136_(32767); }
    public FriendlyByteBuf m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }
    public FriendlyByteBuf m_130064_(BlockPos p) { return writeLong(p.m_121878_()); }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }
    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> c) { return c.getEnumConstants()[m_130242_()]; }
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) return writeByte(0);
        try { ByteArrayOutputStream bo = new ByteArrayOutputStream(); NbtIo.m_128941_(tag, new DataOutputStream(bo)); return writeBytes(bo.toByteArray()); }
        catch (IOException e) { throw new RuntimeException(e); }
    }
    public CompoundTag m_130260_() {
        if (readableBytes() > 0 && data[readerIndex] == 0) { readerIndex++; return null; }
        try {
            ByteArrayInputStream bi = new ByteArrayInputStream(data, readerIndex, readableBytes());
            // Reads with no byte quota; Minecraft's readNbt caps the read at 2097152 bytes through
            // NbtAccounter.
            CompoundTag t = NbtIo.m_128928_(new DataInputStream(bi));
            readerIndex = writerIndex - bi.available();
            return t;
        } catch (IOException e) { throw new RuntimeException(e); }
    }
    public FriendlyByteBuf m_130055_(ItemStack s) {
        if (s.m_41619_()) return writeBoolean(false);
        // Writes the stack's whole saved compound, which the reader below expects; Minecraft sends
        // the item's registry id as a VarInt, a count byte, then an optional tag.
        writeBoolean(true); return m_130079_(s.m_41739_(new CompoundTag()));
    }
    public ItemStack m_130267_() { return readBoolean() ? ItemStack.m_41712_(m_130260_()) : ItemStack.f_41583_; }
}
