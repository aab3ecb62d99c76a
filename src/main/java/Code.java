/**
 * A key code: after the prefix digits, argLength more digits form the argument of the action.
 * Entering a code that is marked used consumes it instead of running it again.
 */
public final class Code {
	public int[] sequence;
	public int prefixLength;
	public int argLength;
	public int action;
	public int target;
	public boolean used;

	public Code(int action) {
		this.action = action;
	}

	public final void define(int target, int[] sequence, int prefixLength, int argLength) {
		this.target = target;
		this.sequence = sequence;
		this.prefixLength = prefixLength;
		this.argLength = argLength;
	}

	public final void consume() {
		this.used = false;
	}
}
