/**
 * Plain holder for an ObjectSlot record and a Widget event, both null at first.
 */
public final class Slot {
	public ObjectSlot record;
	public Widget event;


	public Slot() {
	}
}
