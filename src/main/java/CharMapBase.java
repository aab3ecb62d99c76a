/**
 * Maps characters to glyphs and measures them.
 */
public abstract class CharMapBase {
	public abstract int measureGlyph(GlyphInfo info, byte c, boolean kerningEnabled, boolean explicitDimensions,
			boolean isLastChar);
}
