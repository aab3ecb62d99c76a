/*
 * Loads a whole pack from the jar into memory, then serves big-endian reads from a cursor that
 * seek moves.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * A seekable big-endian reader over one resource pack of the jar. The name is the pack's base
 * name: "gamelib" opens /gamelib.pak.
 */
public final class DataInput {
	public byte[] buffer;
	public int position;

	public DataInput(Text name) {
		String path = "/" + Game.toText(name, 0, Game.length(name.chars)) + ".pak";
		try {
			InputStream in = DataInput.class.getResourceAsStream(path);
			byte[] data = new byte[4096];
			int size = 0;
			int read;
			while ((read = in.read(data, size, data.length - size)) > 0) {
				size += read;
				// The buffer doubles as soon as it fills (4096 to 8192), so the next read never
				// asks for zero bytes, which would end the loop early.
				if (size == data.length) {
					byte[] grown = new byte[data.length * 2];
					System.arraycopy(data, 0, grown, 0, size);
					data = grown;
				}
			}
			in.close();
			// Trims the buffer to the bytes actually read.
			this.buffer = new byte[size];
			System.arraycopy(data, 0, this.buffer, 0, size);
		} catch (IOException e) {
			throw new RuntimeException(path);
		}
	}

	public final void seek(int offset) {
		this.position = offset;
	}

	public final byte readByte() {
		return this.buffer[this.position++];
	}

	public final short readShort() {
		// Only the low byte is masked, so the high byte keeps its sign: bytes 0xFF 0x10 give -240.
		return (short) ((this.readByte() << 8) | (this.readByte() & 255));
	}

	public final int readInt() {
		return (this.readShort() << 16) | (this.readShort() & 0xffff);
	}

	public final void readFully(byte[] out, int offset, int length) {
		System.arraycopy(this.buffer, this.position, out, offset, length);
		this.position += length;
	}

	public final void readBytes(byte[] out, int offset, int length) {
		this.readFully(out, offset, length);
	}
}
