/**
 * Drawing context: the origin that children paint from, and the clip rectangle in screen
 * coordinates. setClip takes local coordinates, relative to the origin. The model holds one
 * instance as its buttons, which keeps the highlight of registered buttons current.
 */
public class Painter {
	public short originX;
	public short originY;
	public short clipX;
	public short clipY;
	public short clipWidth;
	public short clipHeight;

	public Painter() {
	}

	/**
	 * values holds the clip: x, y, width and height.
	 */
	public Painter(int[] values) {
		this.clipX = (short) values[0];
		this.clipY = (short) values[1];
		this.clipWidth = (short) values[2];
		this.clipHeight = (short) values[3];
	}

	public final void setClip(short x, short y, short width, short height) {
		this.clipX = (short) (this.originX + x);
		this.clipY = (short) (this.originY + y);
		this.clipWidth = width;
		this.clipHeight = height;
	}

	/**
	 * Brings the button's highlight in line with its focus and checked state.
	 */
	public final void register(Button button) {
		button.highlight();
	}
}
