public final class ByteStream
{
	public boolean modified;
	public int position;
	public byte[] data;
	public int capacity;
	public boolean flag;

	public ByteStream(int bytelength)
	{
		this.data = null;
		this.capacity = bytelength;
		this.data = new byte[this.capacity];
	}

	public final byte readByte() {
		byte b = this.data[this.position];
		this.position++;
		return b;
	}

	public final void setFlag(boolean b)
	{
		// modified is only ever raised here, never cleared.
		this.modified = (this.flag != b) || (this.modified);
		this.flag = b;
	}

	/**
	 * modified is set only when a byte actually changes, so rewriting identical data leaves it
	 * unset. The array never grows past capacity.
	 */
	public final void writeByte(byte v) {
		int byteLength = this.position;
		if (this.data[byteLength] != v)
		{
			this.data[byteLength] = v;
			this.modified = true;
		}
		this.position = byteLength + 1;
	}

	/**
	 * Big-endian: 0x12345678 is written as 12 34 56 78.
	 */
	public final void writeInt(int val) {
		short half = (short)(val >> 16);
		this.writeByte((byte)(half >> 8));
		this.writeByte((byte)(half & 255));
		half = (short)(val & 65535);
		this.writeByte((byte)(half >> 8));
		this.writeByte((byte)(half & 255));
	}

	public final short readShort() {
		short high = this.readByte();
		// Big-endian with the high byte sign-extended, e.g. FF 80 reads as -128.
		return (short)((high << 8) | (this.readByte() & 255));
	}
}
