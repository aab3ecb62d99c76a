/**
 * The 10 x 40 well: rows 0..19 are hidden above the screen, 20..39 visible. height is the top
 * row of the stack (40 when the well is empty). mask holds bit r (of a long, so all 40 rows fit)
 * while row r is being cleared; killed units wait in removed until the clear is over.
 */
public final class Board {
	public Lane[] rows = new Lane[40];
	public int height = 40;
	public long mask;
	public Owner removed = new Owner();
	public Game playField;
	public PieceQueue normalPieces = new PieceQueue();
	public PieceQueue specialPieces = new PieceQueue();

	public Board(Game field) {
		this.playField = field;
		for (int n = 0; n < 40; n++) {
			this.rows[n] = new Lane();
		}
	}

	/**
	 * Gives every unit of rows from..to the column and row it lies in, and moves its sprite there.
	 */
	public final void redraw(int from, int to) {
		for (int r = from; r <= to; r++) {
			for (int c = 0; c < 10; c++) {
				Unit u = this.rows[r].units[c];
				if (u != null) {
					u.x = c;
					u.z = r;
					u.updatePosition();
				}
			}
		}
	}

	public final boolean isFree(int column, int row) {
		return column >= 0 && column < 10 && row >= 0 && row < 40 && !this.rows[row].isOccupied(column);
	}

	/**
	 * A copy of the block with copies of its units, drawn in the same layers as the originals.
	 */
	public final Piece applyBlock(Piece piece) {
		Piece copy = new Piece(this, piece.type);
		copy.rotation = piece.rotation;
		copy.x = piece.x;
		copy.z = piece.z;
		copy.step = piece.step;
		copy.count = piece.count;
		copy.flags = new byte[piece.flags.length];
		System.arraycopy(piece.flags, 0, copy.flags, 0, piece.flags.length);
		for (Unit u = piece.units.head; u != null; u = u.next) {
			Unit twin = new Unit(this, copy);
			twin.index = u.index;
			twin.x = u.x;
			twin.z = u.z;
			twin.setDirection(u.direction);
			twin.play(u.getFrame(), Game.loadSprite(u.getFrame()));
			twin.updatePosition();
			twin.sprite.setParent(u.sprite.parent);
			copy.units.add(twin);
		}
		return copy;
	}
}
