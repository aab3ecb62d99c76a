/**
 * Makes blocks: four units for a tetromino type (0..6), one for any other type.
 */
public final class PieceQueue {
	public final Piece create(byte type, Board board) {
		Piece piece = new Piece(board, type);
		int count = type >= 0 && type < 7 ? 4 : 1;
		piece.flags = new byte[count];
		for (int n = count - 1; n >= 0; n--) {
			Unit u = new Unit(board, piece);
			u.index = n;
			u.setDirection(type);
			piece.units.add(u);
		}
		piece.count = count;
		return piece;
	}
}
