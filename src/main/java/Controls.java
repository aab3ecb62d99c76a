import java.util.Vector;

/**
 * The elements and popups ticked every frame, in the order they were added.
 */
public final class Controls {
	public Vector entries = new Vector(0, 8);

	public final void add(Object entry) {
		if (!this.entries.contains(entry)) {
			this.entries.addElement(entry);
		}
	}

	public final void remove(Object entry) {
		this.entries.removeElement(entry);
	}

	/**
	 * Ticks a copy of the list, so entries may add or remove entries while it runs.
	 */
	public final void tick(int time, int delta) {
		Object[] copy = new Object[this.entries.size()];
		this.entries.copyInto(copy);
		for (int n = 0; n < copy.length; n++) {
			if (!this.entries.contains(copy[n])) {
				continue;
			}
			if (copy[n] instanceof Widget) {
				((Widget) copy[n]).dispatchAction(time, delta);
			} else {
				((BaseTask) copy[n]).update(time, delta);
			}
		}
	}
}
