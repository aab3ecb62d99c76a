/**
 * The font a label draws with. Kind 3 uses a device font (face, style and size as MIDP numbers)
 * and a text colour; kind 0 is a bitmap font described by a glyph map and its glyph info.
 */
public final class Font {
	public byte state;
	public GlyphMap glyphs;
	public GlyphInfo info;
	public byte face;
	public byte style;
	public byte size;
	public short[] color = new short[] { 255, 255, 255 };
	public byte leading;
	private javax.microedition.lcdui.Font device;

	public Font(int state) {
		this.state = (byte) state;
	}

	/**
	 * Kind 0: glyph map, glyph info, line height and leading.
	 */
	public final void readHeader(ObjectReader r) {
		this.glyphs = (GlyphMap) r.readObject((byte) 13, true, false);
		this.info = (GlyphInfo) r.readObject((byte) 20, true, false);
		this.size = r.stream.readByte();
		this.leading = r.stream.readByte();
	}

	/**
	 * Kind 3: face, style and size bytes, then the colour as three compact shorts.
	 */
	public final void readBody(ObjectReader r) {
		this.face = r.stream.readByte();
		this.style = r.stream.readByte();
		this.size = r.stream.readByte();
		Game.readTriple(r, this.color);
	}

	/**
	 * The device font used to draw and measure; a bitmap font falls back to the default font.
	 */
	public final javax.microedition.lcdui.Font device() {
		if (this.device == null) {
			this.device = this.state == 3 ? javax.microedition.lcdui.Font.getFont(this.face, this.style, this.size)
					: javax.microedition.lcdui.Font.getDefaultFont();
		}
		return this.device;
	}

	public final int getLineHeight() {
		return this.device().getHeight() + this.leading;
	}

	public final int stringWidth(String s) {
		return this.device().stringWidth(s);
	}
}
