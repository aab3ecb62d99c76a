/**
 * One record store of fixed-size records.
 */
public final class RecordSet {
	public int version;
	public RecordList data;

	public final DataBuffer get(int index) {
		return this.data.buffers[index];
	}

	public final boolean has(int index) {
		return this.data.buffers[index].flag;
	}

	public final void sync(int direction) {
		// TODO save
	}
}
