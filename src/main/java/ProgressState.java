/**
 * Counter record tied to a Game. It starts at state 300 with count and elapsed at zero.
 */
public final class ProgressState {
	public int state;
	public int count;
	public int elapsed;
	public Game owner;

	public ProgressState(Game owner) {
		this.owner = owner;
		this.state = 300;
		this.elapsed = 0;
		this.count = 0;
	}
	
}
