/**
 * Fixed-size byte buffer with one position shared by reads and writes. Multi-byte values are
 * big-endian, and nothing checks position beyond the array's own bounds. writeByte sets modified
 * only when a byte really changes.
 */
public final class ByteStream
{
	public boolean modified;
	public int position;
	public byte[] data;
	public int capacity;
	public boolean flag;

	public ByteStream(int capacity)
	{
		this.data = null;
		this.capacity = capacity;
		this.data = new byte[this.capacity];
	}

	public final byte readByte() {
		byte b = this.data[this.position];
		this.position++;
		return b;
	}

	public final void setFlag(boolean value)
	{
		// Once true, modified stays true here, even if flag is set back to its old value.
		this.modified = (this.flag != value) || (this.modified);
		this.flag = value;
	}

	public final void writeByte(byte value) {
		int index = this.position;
		if (this.data[index] != value)
		{
			this.data[index] = value;
			this.modified = true;
		}
		this.position = index + 1;
	}

	public final void writeInt(int value) {
		short half = (short)(value >> 16);
		this.writeByte((byte)(half >> 8));
		this.writeByte((byte)(half & 255));
		half = (short)(value & 0xffff);
		this.writeByte((byte)(half >> 8));
		this.writeByte((byte)(half & 255));
	}

	public final short readShort() {
		short high = this.readByte();
		// The high byte keeps its sign, so the bytes 0xFF 0x00 read as -256.
		return (short)((high << 8) | (this.readByte() & 255));
	}
}
