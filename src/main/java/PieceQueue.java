/**
 * Makes pieces (TODO gameplay).
 */
public final class PieceQueue {
	public final Piece create(byte type, Board board) { return null; }
}
