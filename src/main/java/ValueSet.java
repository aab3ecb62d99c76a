/**
 * Fixed list of five allowed codes with a selected code and a mode, defaulting to 3 and 2.
 */
public final class ValueSet
{
	public short[] allowed;
	public short selected;
	public short mode;

	public ValueSet()
	{
		this.allowed = null;
		// The default selection 3 is itself in allowed, so it passes indexOf.
		this.selected = 3;
		this.mode = 2;
		short[] values = new short[5];
		values[0] = 3;
		values[1] = 17;
		values[2] = 18;
		values[3] = 20;
		values[4] = 23;
		this.allowed = new short[values.length];
		int i = 0;
		while (i < this.allowed.length)
		{
			this.allowed[i] = values[i];
			i++;
		}
	}

	public final int indexOf(short value) {
		int i = 0;
		// Scans exactly five entries, so allowed must keep at least five; indexOf(20) returns 3.
		while (i < 5)
		{
			if (value == this.allowed[i])
			{
				return i;
			}
			i++;
		}
		return -1;
	}
}
