/**
 * A byte string ended by 0. Text built from an int holds its decimal digits.
 */
public final class Text {
	public byte[] chars;

	public Text() {
		this.chars = new byte[1];
	}

	public Text(Text other) {
		int length = Game.length(other.chars);
		this.chars = new byte[length + 1];
		System.arraycopy(other.chars, 0, this.chars, 0, length);
	}

	public Text(int value) {
		this(Game.text(String.valueOf(value)));
	}

	/**
	 * Appends the bytes up to their first 0 and returns this text.
	 */
	public final Text append(byte[] more) {
		int length = Game.length(this.chars);
		int extra = Game.length(more);
		byte[] joined = new byte[length + extra + 1];
		System.arraycopy(this.chars, 0, joined, 0, length);
		System.arraycopy(more, 0, joined, length, extra);
		this.chars = joined;
		return this;
	}

	public final boolean matches(Text other) {
		int length = Game.length(this.chars);
		if (length != Game.length(other.chars)) {
			return false;
		}
		for (int n = 0; n < length; n++) {
			if (this.chars[n] != other.chars[n]) {
				return false;
			}
		}
		return true;
	}
}
