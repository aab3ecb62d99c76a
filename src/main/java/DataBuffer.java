/**
 * A fixed-size byte array with a single cursor for big-endian reads and writes. Writes set dirty
 * only when a byte actually changes.
 */
public final class DataBuffer {
	public boolean flag;
	public boolean dirty;
	public byte[] data = null;
	public int position;
	public int size;

	public final short readShort() {
		byte high = this.readByte();
		byte low = this.readByte();
		// Masking low stops sign extension: bytes 0x01 and 0xFF give 511.
		return (short) (high << 8 | low & 255);
	}

	public DataBuffer(int size) {
		this.size = size;
		this.data = new byte[size];
	}

	public final byte readByte() {
		return this.data[this.position++];
	}
	
	public final void setFlag(boolean value) {
		// Once dirty is true it stays true here. A change of flag also sets it.
		this.dirty = this.flag != value || this.dirty;
		this.flag = value;
	}

	
	public final void writeByte(byte value) {
		int pos = this.position;
		if (this.data[pos] != value) {
			this.data[pos] = value;
			this.dirty = true;
		}

		this.position = pos + 1;
	}

	
	/**
	 * Four writeByte calls, most significant byte first.
	 */
	public final void writeInt(int value) {
		short half = (short) (value >> 16);
		short high = (short) (half >> 8);
		this.writeByte((byte) high);
		byte low = (byte) (half & 255);
		this.writeByte(low);
		half = (short) (value & 0xffff);
		high = (short) (half >> 8);
		this.writeByte((byte) high);
		byte lowest = (byte) (half & 255);
		this.writeByte(lowest);
	}

}
