/**
 * Pairs a record with an event. Both start null.
 */
public final class Slot {
	public Record record;
	public Event event;


	public Slot() {
	}
}
