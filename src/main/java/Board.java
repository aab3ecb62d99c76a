/**
 * The 10 x 40 well (TODO gameplay).
 */
public final class Board {
	public Lane[] rows = new Lane[40];
	public int height = 40;
	public int mask;
	public Owner removed = new Owner();
	public Game playField;
	public PieceQueue normalPieces;
	public PieceQueue specialPieces;

	public final void redraw(int from, int to) { }
	public final boolean isFree(int column, int row) { return true; }
	public final Piece applyBlock(Piece piece) { return null; }
}
