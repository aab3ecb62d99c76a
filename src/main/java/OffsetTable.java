/**
 * Parses the index of an object store once per open stream: two skipped ints, a compact count,
 * then that many int offsets, which ObjectReader.load seeks to.
 */
public final class OffsetTable
{
	public int[] offsets;
	public DataInput stream;

	public OffsetTable(Text data)
	{
		this.offsets = null;
		this.source = new Text(data);
		this.load();
	}

	public Text source;

	public final void load()
	{
		int offset;
		ObjectReader reader;
		short count;
		int i;
		// While stream is set, load does nothing, so repeated calls reuse the open stream and
		// offsets.
		if (this.stream == null)
		{
			this.stream = new DataInput(this.source);
			reader = new ObjectReader();
			reader.stream = this.stream;
			reader.stream.readInt();
			reader.stream.readInt();
			count = reader.readCompactShort();
			this.offsets = new int[count + 1];
			i = 0;
			while (i < count)
			{
				offset = reader.stream.readInt();
				this.offsets[i] = offset;
				i++;
			}
		}
	}
}
