/**
 * A scrolling box of items. A text box stacks its items from the top; it holds one multi-line
 * label as line 0 and scrolls it with the up and down keys (left and right page). A selection list
 * keeps the positions its items were loaded with until one is removed or inserted, and moves its
 * selection instead. The arrows show whether there is more above or below.
 */
public class TextBox extends ContainerNode {
	public Widget[] items = new Widget[0];
	public int count;
	public int capacity;
	public Button nextArrow;
	public Button prevArrow;
	public ContainerNode scroller;
	public boolean scrollable = true;

	/**
	 * Stream: the container fields, whose children become the items, then a scrollable byte and
	 * the scroller, next arrow and previous arrow (each may be null).
	 */
	public void loadState(ObjectReader r) {
		super.readFrom(r);
		this.scrollable = r.stream.readByte() != 0;
		this.scroller = (ContainerNode) r.readObject((byte) 5, true, false);
		this.nextArrow = (Button) r.readObject((byte) 8, true, false);
		this.prevArrow = (Button) r.readObject((byte) 8, true, false);
		if (this.scroller == null) {
			this.scroller = this;
		}
		int n = 0;
		for (Widget child = this.head; child != null; child = child.next) {
			n++;
		}
		this.items = new Widget[n];
		this.capacity = n;
		this.count = n;
		n = 0;
		for (Widget child = this.head; child != null; child = child.next) {
			this.items[n++] = child;
		}
		if (!(this instanceof SelectionList)) {
			this.layout();
		}
	}

	public final void readFrom(ObjectReader r) {
		this.loadState(r);
	}

	public final Widget lineAt(int index) {
		return this.items[index];
	}

	/**
	 * Stacks the items from the top; a multi-line label gets the height its text needs.
	 */
	public final void layout() {
		int top = 0;
		for (int n = 0; n < this.count; n++) {
			Widget item = this.items[n];
			if (item == null) {
				continue;
			}
			short height = item.height;
			if (item instanceof Label && ((Label) item).multiline) {
				height = (short) ((Label) item).contentHeight();
			}
			item.setBounds(item.x, (short) top, item.width, height);
			top += height;
		}
		this.scrollBy(0);
	}

	/**
	 * Back to the start.
	 */
	public final void press() {
		this.setScroll(this.offsetX, (short) 0);
		this.scrollBy(0);
	}

	private int contentHeight() {
		int bottom = 0;
		for (int n = 0; n < this.count; n++) {
			Widget item = this.items[n];
			if (item != null && item.y + item.height > bottom) {
				bottom = item.y + item.height;
			}
		}
		return bottom;
	}

	/**
	 * Scrolls by delta pixels, kept within the content, and updates the arrows.
	 */
	private void scrollBy(int delta) {
		int limit = this.contentHeight() - this.height;
		if (limit < 0) {
			limit = 0;
		}
		int offset = this.offsetY + delta;
		if (offset > limit) {
			offset = limit;
		}
		if (offset < 0) {
			offset = 0;
		}
		if (offset != this.offsetY) {
			this.setScroll(this.offsetX, (short) offset);
		}
		if (!(this instanceof SelectionList)) {
			if (this.prevArrow != null) {
				this.prevArrow.setVisible(offset > 0);
			}
			if (this.nextArrow != null) {
				this.nextArrow.setVisible(offset < limit);
			}
		}
	}

	public boolean handleEvent(Widget source, int code, int value) {
		if (code != -120 && code != -119) {
			if (code == -121 && this instanceof SelectionList) {
				return ((SelectionList) this).selectByKey(code, value);
			}
			return false;
		}
		if (this instanceof SelectionList) {
			SelectionList list = (SelectionList) this;
			if (list.selectByKey(code, value)) {
				return true;
			}
			if (code == -120 && list.count > 0 && (value == 1 || value == 2)) {
				list.moveBy(value == 1 ? -1 : 1);
				return true;
			}
			return false;
		}
		if (!this.scrollable || code != -120) {
			return false;
		}
		int line = 12;
		if (this.count > 0 && this.items[0] instanceof Label && ((Label) this.items[0]).font != null) {
			line = ((Label) this.items[0]).font.getLineHeight();
		}
		switch (value) {
			case 1:
				this.scrollBy(-line);
				return true;
			case 2:
				this.scrollBy(line);
				return true;
			case 3:
				this.scrollBy(-this.height);
				return true;
			case 4:
				this.scrollBy(this.height);
				return true;
			default:
				return false;
		}
	}
}
