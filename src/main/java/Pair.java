/**
 * Mutable holder that pairs a Text key with an int count.
 */
public final class Pair {
	public Text key;
	public int count;


	public Pair() {
	}

}
