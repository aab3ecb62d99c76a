/**
 * Decodes one entry of a serialized object store. load seeks through the OffsetTable to the entry,
 * reads a header, then reads objectTotal top-level objects with readObject into objects.
 * readObject builds typed objects, often by handing this reader to the object's own read method.
 * It records each inline object in refs so that later codes can point back at it, or at objects of
 * parent readers. Sizes and codes use the compact encoding of readCompactShort.
 */
public final class ObjectReader
{
	/**
	 * Load stage: 0 is idle, 1 must seek to its table entry, 3 must read the header, 4 must read
	 * objects and 6 is loaded. A flag byte read in state 1 picks 2 or 3.
	 */
	public byte state;
	public Object[] objects;
	/**
	 * Every inline object read during loading, in the order its slot was taken; load drops it at
	 * the end.
	 */
	public Object[] refs;
	public DataInput stream;
	public int refIndex;
	public OffsetTable pool;
	public int objectTotal;
	public int refCount;
	public short tableIndex;
	public int readIndex;
	public int nextIndex;
	/**
	 * Readers whose objects are searched before refs when resolving a back-reference; null entries
	 * are skipped.
	 */
	public ObjectReader[] parents;
	public int parentCount;

	public ObjectReader()
	{
		this.state = 0;
	}

	public final short[] readShortArray(int count)
	{
		short[] result;
		result = new short[count];
		count = 0;
		while (count < result.length)
		{
			result[count] = this.readCompactShort();
			count++;
		}
		return result;
	}

	public final void load()
	{
		DataInput in;
		int i;
		int count;
		OffsetTable table;
		table = this.pool;
		table.load();
		in = table.stream;
		if (state == 1)
		{
			in.seek(table.offsets[this.tableIndex]);
		}
		stream = in;
		if (state == 1)
		{
			state = (byte)(this.stream.readByte() != 0 ? 2 : 3);
		}
		count = 0;
		if (state == 3)
		{
			// Header: a count of compact shorts that are skipped, then the object total, then the
			// inline reference count.
			i = this.stream.readInt();
			int j = 0;
			while (j < i)
			{
				this.readCompactShort();
				j++;
			}
			i = this.stream.readInt();
			count = i;
			objectTotal = i;
			objects = new Object[i];
			this.refCount = this.stream.readInt();
			this.refs = new Object[this.refCount];
			this.refIndex = 0;
			this.readIndex = 0;
			this.state = 4;
		}
		if (this.state == 4)
		{
			while (this.readIndex < count)
			{
				this.objects[this.readIndex] = this.readObject((byte)0, true, true);
				this.readIndex++;
			}
			this.nextIndex = 0;
			this.refs = null;
			this.state = 6;
		}
		this.stream = null;
		if (Game.alive)
		{
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Code 0 means an inline object whose type is the type argument or, when hasKey is set, a byte
	 * read first. Code 1 means null, and any higher code is a back-reference.
	 */
	public final Object readObject(byte type, boolean hasKey, boolean allowNew)
	{
		short code;
		int slot;
		Object[] refs;
		Object value;
		code = this.readCompactShort();
		if (code == 0)
		{
			if (hasKey)
			{
				type = this.stream.readByte();
			}
			// The slot is taken before the contents are read, so nested objects read inside the
			// switch get later slots than the object that holds them. The stream must number
			// objects in the same order.
			int n = this.refIndex;
			this.refIndex = n + 1;
			slot = n;
			refs = this.refs;
			switch (type) {
				case -4:
					value = new Short(this.readCompactShort());
					break;
				case -3:
					value = new Byte(this.stream.readByte());
					break;
				case -2:
					value = new Boolean(this.stream.readByte() != 0);
					break;
				case 1:
					value = new Sprite(1);
					if (((Sprite)value).mode != 1)
					{
						((Sprite)value).readHeader(this);
					}
					else
					{
						((Sprite)value).readBody(this);
					}
					break;
				case 2:
					value = new Script2();
					((Script2)value).readImage(this);
					break;
				case 3:
				{
					// Byte block of 3 bytes per counted entry plus 4, so a count of 2 reads 10
					// bytes.
					int size = (this.readCompactShort() * 3) + 4;
					DataInput in = this.stream;
					value = new byte[size];
					in.readFully((byte[])value, 0, size);
					break;
				}
				case 4:
					value = new Label(0);
					if (((Label)value).mode != 1)
					{
						((Label)value).readBody(this);
					}
					else
					{
						((Label)value).readHeader(this);
					}
					break;
				case 5:
					value = new ContainerNode();
					((ContainerNode)value).readFrom(this);
					break;
				case 6:
					value = new Label(1);
					if (((Label)value).mode != 1)
					{
						((Label)value).readBody(this);
					}
					else
					{
						((Label)value).readHeader(this);
					}
					break;
				case 7:
					value = new TextBox();
					((TextBox)value).readFrom(this);
					break;
				case 8:
					value = new Button();
					((Button)value).readFrom(this);
					break;
				case 9:
					value = new Sprite(0);
					if (((Sprite)value).mode != 1)
					{
						((Sprite)value).readHeader(this);
					}
					else
					{
						((Sprite)value).readBody(this);
					}
					break;
				case 10:
					value = new SelectionList();
					((SelectionList)value).loadState(this);
					break;
				case 11:
				{
					value = new Text();
					short length = this.readCompactShort();
					((Text)value).chars = null;
					DataInput in = this.stream;
					byte[] bytes = new byte[length];
					in.readFully(bytes, 0, length);
					((Text)value).chars = bytes;
					break;
				}
				case 12:
					value = new Font(0);
					if (((Font)value).state != 3)
					{
						((Font)value).readHeader(this);
					}
					else
					{
						((Font)value).readBody(this);
					}
					break;
				case 13:
					value = new GlyphMap();
					((GlyphMap)value).widths = (short[])this.readObject((byte)14, false, false);
					((GlyphMap)value).charTable = new short[this.stream.readInt()];
					((GlyphMap)value).pending[0] = this.stream.readByte();
					((GlyphMap)value).pending[1] = this.stream.readByte();
					break;
				case 14:
					// Eight shorts per counted entry, the same stride that measureGlyph reads.
					value = this.readShortArray(this.readCompactShort() << 3);
					break;
				case 15:
					value = new Integer(this.stream.readInt());
					break;
				case 16:
					value = new short[3];
					Game.readTriple(this, (short[])value);
					break;
				case 17:
					value = new Scene();
					((Scene)value).readFrom(this);
					break;
				case 18:
					value = new EventArgs(1);
					if (((EventArgs)value).kind != 0)
					{
						((EventArgs)value).readFrom(this);
						((EventArgs)value).values = (short[])this.readObject((byte)19, false, false);
					}
					else
					{
						((EventArgs)value).readFrom(this);
					}
					break;
				case 19:
					value = this.readShortArray(this.readCompactShort());
					break;
				case 20:
					value = new GlyphInfo();
					((GlyphInfo)value).widths = (short[])this.readObject((byte)14, false, false);
					((GlyphInfo)value).source = (Tiles)this.readObject((byte)-20, true, false);
					break;
				case 21:
					value = new ScrollBar();
					((ScrollBar)value).readFrom(this);
					break;
				case 22:
					value = new Font(3);
					if (((Font)value).state != 3)
					{
						((Font)value).readHeader(this);
					}
					else
					{
						((Font)value).readBody(this);
					}
					break;
				default:
					value = null;
					break;
			}
			refs[slot] = value;
			return value;
		}

		if (code == 1)
		{
			return null;
		}
		// Back-reference: index code-2 runs through each parent's objects, then refs. With parents
		// holding 10 and 5 objects, code 14 gives 12, which passes the first parent and reads
		// objects[2] of the second.
		short index = (short)(code - 2);
		int count = this.parentCount;
		int i = 0;
		while (i < count)
		{
			ObjectReader reader = this.parents[i];
			if (reader != null)
			{
				int total = reader.objectTotal;
				if (index < total)
				{
					return reader.objects[index];
				}
				index = (short)(index - total);
			}
			i++;
		}
		if (index < this.refCount)
		{
			return this.refs[index];
		}
		return null;
	}

	public final boolean isLoaded()
	{
		if (this.state == 6)
		{
			return true;
		}
		return false;
	}

	/**
	 * Slot -1 hands out objects in order by advancing nextIndex, which load resets to 0.
	 */
	public final Object getObject(int slot)
	{
		if (slot == -1)
		{
			slot = this.nextIndex;
			this.nextIndex = slot + 1;
		}
		return this.objects[slot];
	}

	/**
	 * Variable-length value in 1 to 3 bytes, where the low bit of the first and second byte marks
	 * that another byte follows. One byte holds -64 to 63. The bytes 3 and 4 give 1 | 2<<7 = 257.
	 */
	public final short readCompactShort() {
		byte flags;
		byte high;
		int value;
		flags = this.stream.readByte();
		value = flags >> 1;
		if ((flags & 1) != 0)
		{
			high = this.stream.readByte();
			value = (high << 6 & ~0x7f) | (value & 0x7f);
			if ((high & 1) != 0)
			{
				value = (this.stream.readByte() << 13 & ~0x3fff) | (value & 0x3fff);
			}
		}
		return (short)value;
	}
}
