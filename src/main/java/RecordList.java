/**
 * The records of a record set.
 */
public final class RecordList {
	public DataBuffer[] buffers;

	public RecordList(int[] sizes) {
		this.buffers = new DataBuffer[sizes.length];
		for (int n = 0; n < sizes.length; n++) {
			this.buffers[n] = new DataBuffer(sizes[n]);
		}
	}

	/**
	 * Takes the records this list lacks from other; they are written with the next save.
	 */
	public final void mergeFrom(RecordList other) {
		for (int n = 0; n < this.buffers.length; n++) {
			DataBuffer own = this.buffers[n];
			if (!own.flag && other.buffers[n].flag) {
				System.arraycopy(other.buffers[n].data, 0, own.data, 0, own.size);
				own.flag = true;
				own.dirty = true;
			}
		}
	}

	/**
	 * Clears every record; the next save writes each afresh.
	 */
	public final void reset() {
		for (int n = 0; n < this.buffers.length; n++) {
			DataBuffer buffer = this.buffers[n];
			buffer.data = new byte[buffer.size];
			buffer.position = 0;
			buffer.flag = false;
			buffer.dirty = true;
		}
	}
}
