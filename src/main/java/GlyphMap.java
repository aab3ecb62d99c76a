/**
 * Maps byte characters to glyph numbers through charTable. It measures advances from a GlyphInfo
 * width table of eight shorts per glyph, and characters without a glyph measure 0.
 */
public final class GlyphMap extends CharMapBase
{
	public byte[] pending;
	public short[] widths;
	public short[] charTable;

	public GlyphMap()
	{
		this.charTable = null;
		this.pending = new byte[2];
		int i = 0;
		while (i < 2)
		{
			this.pending[i] = 0;
			i++;
		}
	}

	public final int lookupGlyph(byte index) {
		// charTable[0] is the first mapped byte and charTable[1] the count. With 32 and 95, byte
		// 65 gives 33 and reads charTable[35]; a byte out of range returns 255.
		short adjusted = (short)((index & 255) - (this.charTable[0] & 255));
		if ((adjusted < 0) || (adjusted >= (this.charTable[1] & 255)))
		{
			return 255;
		}
		return this.charTable[2 + adjusted] & 255;
	}

	public final byte normalizeChar(byte b) {
		byte result;
		result = b;
		switch (b & 255) {
			case 13:
			case 255:
			case 10:
				result = 0;
				break;
			case 30:
			case 160:
				result = 32;
				break;
		}
		return result;
	}

	public final int measureGlyph(GlyphInfo parentInfo, byte charToMeasure, boolean kerningEnabled, boolean explicitDimensions, boolean isLastChar) {
		int result;
		short[] widths = parentInfo.widths;
		charToMeasure = this.normalizeChar(charToMeasure);
		int index = this.lookupGlyph(charToMeasure);
		if (index == 255)
		{
			result = 0;
		}
		else
		{
			// Glyph 3 starts at 24, so it reads widths[26] or widths[30], plus widths[28] when
			// kerning is off.
			index = index << 3;
			if (explicitDimensions && isLastChar)
			{
				result = widths[index + 2];
			}
			else
			{
				result = widths[index + 6];
			}
			if (!kerningEnabled)
			{
				result += widths[index + 4];
			}
		}
		return result;
	}
}
