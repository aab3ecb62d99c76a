import javax.microedition.rms.RecordStore;

/**
 * One record store of fixed-size records: record 1 holds the version, record 2 + i buffer i.
 * version is -1 until the store has been read, and nothing is written before that.
 */
public final class RecordSet {
	public String name;
	public int version = -1;
	public RecordList data;

	public RecordSet(String name, int[] sizes) {
		this.name = name;
		this.data = new RecordList(sizes);
	}

	public final DataBuffer get(int index) {
		return this.data.buffers[index];
	}

	public final boolean has(int index) {
		return this.data.buffers[index].flag;
	}

	/**
	 * 0 reads the store: a buffer is flagged when its record is there and long enough. 1 writes
	 * the changed buffers (an unflagged one as an empty record) and counts the version up.
	 */
	public final void sync(int direction) {
		DataBuffer[] buffers = this.data.buffers;
		boolean changed = false;
		for (int n = 0; n < buffers.length; n++) {
			if (direction == 0) {
				buffers[n].flag = false;
				buffers[n].dirty = false;
				buffers[n].position = 0;
			}
			changed |= buffers[n].dirty;
		}
		if (direction == 1 && (!changed || this.version < 0)) {
			return;
		}
		if (direction == 0) {
			this.version = 0;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(this.name, direction == 1);
			int next = store.getNextRecordID();
			if (direction == 0) {
				for (int id = 1; id < next && id < buffers.length + 2; id++) {
					byte[] record = store.getRecord(id);
					int length = record == null ? 0 : record.length;
					if (id == 1 && length >= 4) {
						this.version = record[0] << 24 | (record[1] & 255) << 16 | (record[2] & 255) << 8 | record[3] & 255;
					} else if (id > 1 && length >= buffers[id - 2].size) {
						System.arraycopy(record, 0, buffers[id - 2].data, 0, buffers[id - 2].size);
						buffers[id - 2].flag = true;
					}
				}
			} else {
				DataBuffer count = new DataBuffer(4);
				count.writeInt(++this.version);
				put(store, 1, count.data, next);
				for (int n = 0; n < buffers.length; n++) {
					if (buffers[n].dirty || n + 2 >= next) {
						put(store, n + 2, buffers[n].flag ? buffers[n].data : new byte[0], next);
						buffers[n].dirty = false;
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Records are added in id order, so an id not yet handed out is the next one.
	 */
	private static void put(RecordStore store, int id, byte[] bytes, int next) throws Exception {
		if (id < next) {
			store.setRecord(id, bytes, 0, bytes.length);
		} else {
			store.addRecord(bytes, 0, bytes.length);
		}
	}
}
