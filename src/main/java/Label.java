import javax.microedition.lcdui.Graphics;

/**
 * Kind 0 draws text in its font, on one line or wrapped over several. Kind 1 fills its box with
 * a colour. A label inside a focused button draws a band of its colour behind its text, and one
 * inside a disabled button draws its text grey.
 */
public final class Label extends Widget {
	public byte mode;
	public Text text;
	public Font font;
	public byte align;
	public boolean multiline;
	public short[] color;
	/** Start and length of each wrapped line, two ints per line. */
	private int[] lines = new int[0];

	public Label(int mode) {
		this.mode = (byte) mode;
	}

	public Label(ContainerNode parent, Font font, Text text, short x, short y, short width, short height, byte align,
			int flags) {
		this.mode = 0;
		this.font = font;
		this.align = align;
		this.multiline = (flags & 1) != 0;
		this.setBounds(x, y, width, height);
		this.setText(text);
		this.setParent(parent);
	}

	/**
	 * Kind 0 stream: widget fields, the text, the font, an alignment byte, a multi-line byte and
	 * the colour of the focus band.
	 */
	public final void readBody(ObjectReader r) {
		super.readFrom(r);
		this.text = (Text) r.readObject((byte) 11, false, false);
		this.font = (Font) r.readObject((byte) 22, true, false);
		this.align = r.stream.readByte();
		this.multiline = r.stream.readByte() != 0;
		this.color = new short[3];
		Game.readTriple(r, this.color);
		this.wrap();
	}

	/**
	 * Kind 1 stream: widget fields and the colour.
	 */
	public final void readHeader(ObjectReader r) {
		super.readFrom(r);
		this.color = new short[3];
		Game.readTriple(r, this.color);
	}

	public final void setBounds(short x, short y, short width, short height) {
		super.setBounds(x, y, width, height);
		this.wrap();
	}

	public final void setText(Text text) {
		this.text = text;
		this.wrap();
		this.refresh();
	}

	public final void setFont(Font font) {
		this.font = font;
		this.wrap();
		this.refresh();
	}

	public final void setImage(short[] rgb) {
		this.color = rgb;
		this.refresh();
	}

	/**
	 * Height the wrapped text needs.
	 */
	public final int contentHeight() {
		return this.font == null ? 0 : (this.lines.length / 2) * this.font.getLineHeight();
	}

	/**
	 * Breaks the text into lines: at each newline, and, for a multi-line label, before the word
	 * that would pass the width.
	 */
	private void wrap() {
		if (this.text == null || this.font == null) {
			this.lines = new int[0];
			return;
		}
		byte[] chars = this.text.chars;
		int length = Game.length(chars);
		int[] found = new int[16];
		int count = 0;
		int start = 0;
		while (start <= length) {
			int end = start;
			int lastBreak = -1;
			int skip = 1;
			while (end < length && chars[end] != '\n') {
				if (this.multiline && chars[end] == ' ') {
					lastBreak = end;
				}
				if (this.multiline && end > start && this.width > 0
						&& this.font.stringWidth(Game.toText(this.text, start, end + 1 - start)) > this.width) {
					if (lastBreak > start) {
						end = lastBreak;
					} else {
						skip = 0;
					}
					break;
				}
				end++;
			}
			if (count + 2 > found.length) {
				int[] grown = new int[found.length * 2];
				System.arraycopy(found, 0, grown, 0, count);
				found = grown;
			}
			found[count++] = start;
			found[count++] = end - start;
			if (end >= length) {
				break;
			}
			start = end + skip;
		}
		this.lines = new int[count];
		System.arraycopy(found, 0, this.lines, 0, count);
	}

	public final void paint(Painter painter) {
		Graphics g = ((GraphicsCanvas) painter).graphics;
		int left = painter.originX + this.x;
		int top = painter.originY + this.y;
		g.setClip(painter.clipX, painter.clipY, painter.clipWidth, painter.clipHeight);
		g.clipRect(left, top, this.width, this.height);
		if (this.mode == 1) {
			if (this.color != null) {
				g.setColor(this.color[0] & 255, this.color[1] & 255, this.color[2] & 255);
				g.fillRect(left, top, this.width, this.height);
			}
			return;
		}
		if (this.font == null || this.text == null) {
			return;
		}
		Button owner = this.parent instanceof Button ? (Button) this.parent : null;
		if (owner != null && owner.focused && owner.checked) {
			g.setColor(this.color[0] & 255, this.color[1] & 255, this.color[2] & 255);
			g.fillRect(left, top, this.width, this.height);
		}
		g.setFont(this.font.device());
		if (owner != null && !owner.checked) {
			g.setColor(0x808080);
		} else {
			g.setColor(this.font.color[0] & 255, this.font.color[1] & 255, this.font.color[2] & 255);
		}
		int lineHeight = this.font.getLineHeight();
		for (int n = 0; n < this.lines.length; n += 2) {
			String line = Game.toText(this.text, this.lines[n], this.lines[n + 1]);
			if (line == null) {
				continue;
			}
			int lineTop = top + (n / 2) * lineHeight;
			if (this.align == 1) {
				g.drawString(line, left + this.width / 2, lineTop, Graphics.TOP | Graphics.HCENTER);
			} else if (this.align == 2) {
				g.drawString(line, left + this.width, lineTop, Graphics.TOP | Graphics.RIGHT);
			} else {
				g.drawString(line, left, lineTop, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
