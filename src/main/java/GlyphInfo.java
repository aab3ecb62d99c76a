/**
 * Metrics of a bitmap font, eight shorts per glyph, and the image holding the glyphs.
 */
public final class GlyphInfo {
	public short[] widths;
	public Tiles source;
}
