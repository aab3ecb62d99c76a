/**
 * Abstract strategy that computes an int from glyph info, a short and three flags.
 */
public abstract class Handler {
	public abstract int compute(GlyphInfo context, short value, boolean firstFlag, boolean secondFlag, boolean thirdFlag);
}
