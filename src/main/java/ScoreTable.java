/**
 * The table of match results of a custom tournament: one row per match, a name cell and a result
 * cell, built by the screen from the table resource (50).
 */
public final class ScoreTable {
	public ObjectSlot resource;
	public ObjectReader table;
	public int count;
	public ContainerNode[] rows;
	public Label[] cells;

	/**
	 * Takes the rows off the screen and drops them.
	 */
	public final void clear() {
		this.start();
		this.rows = null;
		this.cells = null;
		this.count = 0;
	}

	/**
	 * Called as the table closes: its rows leave the screen.
	 */
	public final void start() {
		for (int n = 0; this.rows != null && n < this.rows.length; n++) {
			if (this.rows[n] != null) {
				this.rows[n].setParent((ContainerNode) null);
			}
		}
	}
}
