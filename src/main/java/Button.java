/**
 * A menu item or soft key. Child 0 is its label. checked enables it; focused follows the input
 * focus and the list selection. A press followed by a release fires it: -125 is sent with value
 * 0, and the screen runs the command. Left and right on a button with a target step the target
 * list and announce the change with -111.
 */
public final class Button extends ContainerNode {
	public byte command;
	public byte style;
	public boolean checked = true;
	public boolean focused;
	public boolean attached = true;
	public boolean pressed;
	public Widget target;
	public int keyCode = -1;

	/**
	 * Stream: the container fields, the target, then bytes checked, command, keyCode (-1 for
	 * none) and style.
	 */
	public final void readFrom(ObjectReader r) {
		super.readFrom(r);
		this.target = (Widget) r.readObject((byte) 10, true, false);
		this.checked = r.stream.readByte() != 0;
		this.command = r.stream.readByte();
		this.keyCode = r.stream.readByte();
		this.style = r.stream.readByte();
	}

	public final void setEnabled(boolean enabled) {
		this.checked = enabled;
		if (!enabled) {
			this.pressed = false;
		}
		this.highlight();
	}

	/**
	 * Marks the button selected or not. announce sends -128 with 1 for selected.
	 */
	public final void setState(boolean selected, boolean animate, boolean announce) {
		this.focused = selected;
		this.highlight();
		if (announce) {
			this.dispatch(this, -128, selected ? 1 : 0);
		}
	}

	/**
	 * Going up after going down fires the button.
	 */
	public final void setPressed(boolean down) {
		boolean wasDown = this.pressed;
		this.pressed = down && this.checked;
		this.dispatch(this, -126, this.pressed ? 1 : 0);
		if (wasDown && !down) {
			this.fire();
		}
	}

	public final void fire() {
		if (this.checked) {
			this.dispatch(this, -125, 0);
		}
	}

	public final void highlight() {
		this.refresh();
	}

	public final boolean handleEvent(Widget source, int code, int value) {
		if (code == -127 && source == this) {
			this.focused = value == 1;
			this.highlight();
			return false;
		}
		if (code == -120 && (value == 3 || value == 4) && this.target instanceof SelectionList && this.checked) {
			SelectionList list = (SelectionList) this.target;
			int index = list.selected + (value == 3 ? -1 : 1);
			if (index >= 0 && index < list.count) {
				list.select(index, false, true, true);
				list.dispatch(list, -111, 1);
			}
			return true;
		}
		return false;
	}
}
