/**
 * Base element of the screen tree: bounds, parent, visibility, events, painting and loading.
 * Events bubble from the element they are dispatched to up through its parents until one
 * handles them. The tick is dispatchAction, called for the elements registered in the host's
 * controls.
 */
public class Widget {
	public short x;
	public short y;
	public short width;
	public short height;
	public ContainerNode parent;
	public Widget next;
	public boolean visible = true;

	/**
	 * Moves the element from its current parent, if any, to the end of the new parent's children.
	 */
	public void setParent(ContainerNode newParent) {
		if (this.parent != null) {
			this.parent.removeChild(this);
		}
		this.parent = newParent;
		if (newParent != null) {
			newParent.appendChild(this);
		}
	}

	public void setVisible(boolean shown) {
		if (this.visible != shown) {
			this.visible = shown;
			this.refresh();
		}
	}

	public void setVisibleAll(boolean shown) {
		this.visible = shown;
		this.refresh();
	}

	/**
	 * Marks the screen for repainting.
	 */
	public final void refresh() {
		Game.dirty = true;
	}

	public void setBounds(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.refresh();
	}

	public final void setSize(short width, short height) {
		this.setBounds(this.x, this.y, width, height);
	}

	public final void setPosition(short x, short y) {
		this.setBounds(x, y, this.width, this.height);
	}

	/**
	 * The event hook: true when this element handled the event. The default handles nothing.
	 */
	public boolean handleEvent(Widget source, int code, int value) {
		return false;
	}

	/**
	 * Entry point for an event sent to this element. It bubbles up through the parents until one
	 * of them handles it.
	 */
	public final boolean dispatch(Widget source, int code, int value) {
		for (Widget node = this; node != null; node = node.parent) {
			if (node.handleEvent(source, code, value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Property exchange with an animation: 13 is the bounds. apply copies the values in, otherwise
	 * the current values are copied out.
	 */
	public void handleEvent(int property, boolean apply, EventArgs args) {
		if (property == 13) {
			if (apply) {
				short[] p = args.getBounds();
				this.setBounds(p[0], p[1], p[2], p[3]);
			} else {
				args.setBounds(this.x, this.y, this.width, this.height);
			}
		}
	}

	/**
	 * The element that takes the focus in place of this one.
	 */
	public Widget getCurrent() {
		return this;
	}

	public final boolean contains(Widget other) {
		for (Widget node = other; node != null; node = node.parent) {
			if (node == this) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the point, in screen coordinates, lies inside this element.
	 */
	public final boolean hitTest(short[] point) {
		int left = this.x;
		int top = this.y;
		for (ContainerNode p = this.parent; p != null; p = p.parent) {
			left += p.x - p.offsetX;
			top += p.y - p.offsetY;
		}
		return point[0] >= left && point[1] >= top && point[0] < left + this.width && point[1] < top + this.height;
	}

	/**
	 * Stream order: compact shorts x, y, width, height, then a visibility byte.
	 */
	public void readFrom(ObjectReader r) {
		this.x = r.readCompactShort();
		this.y = r.readCompactShort();
		this.width = r.readCompactShort();
		this.height = r.readCompactShort();
		this.visible = r.stream.readByte() != 0;
	}

	public void paint(Painter painter) {
	}

	public void appendChild(Widget child) {
	}

	public void addChild(Widget child) {
	}

	public void removeChild(Widget child) {
	}

	public Widget childAt(int index) {
		return null;
	}

	/**
	 * The per-frame tick of a registered element.
	 */
	public void dispatchAction(int time, int delta) {
	}

	/**
	 * Leaves the host's per-frame list.
	 */
	public final void close() {
		Game.host.controller.controls.remove(this);
	}
}
