/**
 * The table of match results (TODO gameplay).
 */
public final class ScoreTable {
	public ObjectSlot resource;
	public ObjectReader table;
	public int count;
	public ContainerNode[] rows;
	public Label[] cells;

	public final void clear() { }
	public final void start() { }
}
