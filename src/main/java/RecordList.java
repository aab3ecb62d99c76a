/**
 * The records of a record set.
 */
public final class RecordList {
	public DataBuffer[] buffers;

	public final void mergeFrom(RecordList other) {
		// TODO save
	}

	public final void reset() {
		// TODO save
	}
}
