/**
 * A falling block (TODO gameplay).
 */
public final class Piece {
	public Owner units = new Owner();
	public int count;
	public byte[] flags;
	public int rotation;
	public int step;
	public Board board;

	public final void setPosition(int x, int y) { }
	public final void reset() { }
	public final void refresh() { }
	public final boolean tryMove(int index, int dx, int dy) { return false; }
	public final boolean isFixed() { return false; }
	public final void setFrame(byte frame) { }
}
