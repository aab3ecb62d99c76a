/**
 * A block: a falling tetromino (types 0..6, four units) or a one-unit block of any other type
 * (garbage, gems, stones, hard blocks). x and z are the column and row of its shape box; the
 * units take their place in the box from the shape of the type, turned rotation times clockwise.
 * Blocks stay blocks once they lie on the board, and a clear may split them into single units.
 */
public final class Piece {
	/** Rotation 0 of each tetromino: column and row of its four units. I O T S Z J L. */
	private static final byte[] SHAPES = { 0, 1, 1, 1, 2, 1, 3, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 2, 1, 1,
			0, 2, 0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 2, 1, 0, 0, 0, 1, 1, 1, 2, 1, 2, 0, 0, 1, 1, 1, 2, 1 };

	public Owner units = new Owner();
	public int count;
	public byte[] flags;
	public int rotation;
	public int step;
	public Board board;
	public byte type;
	public int x;
	public int z;

	public Piece(Board board, byte type) {
		this.board = board;
		this.type = type;
	}

	/**
	 * Width of the shape box: 4 for I, 2 for O, 3 for the other tetrominoes, 1 for a single unit.
	 */
	public final int size() {
		return this.type == 0 ? 4 : this.type == 1 ? 2 : this.type > 1 && this.type < 7 ? 3 : 1;
	}

	/**
	 * Column (out[0]) and row (out[1]) of unit index in the box at the given rotation.
	 */
	public final void offset(int index, int turns, int[] out) {
		int size = this.size();
		if (size == 1) {
			out[0] = 0;
			out[1] = 0;
			return;
		}
		int c = SHAPES[this.type * 8 + index * 2];
		int r = SHAPES[this.type * 8 + index * 2 + 1];
		for (int n = turns & 3; n > 0; n--) {
			int t = c;
			c = size - 1 - r;
			r = t;
		}
		out[0] = c;
		out[1] = r;
	}

	/**
	 * Puts the box at column x with its top row at y - 1, so a single unit at (c, 40) sits in the
	 * bottom row.
	 */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.z = y - 1;
		int[] at = new int[2];
		for (Unit u = this.units.head; u != null; u = u.next) {
			this.offset(u.index, this.rotation, at);
			u.x = x + at[0];
			u.z = this.z + at[1];
			u.updatePosition();
		}
	}

	/**
	 * Back to rotation 0 at the spawn point of the game.
	 */
	public final void reset() {
		this.rotation = 0;
		this.setPosition(this.type == 1 ? 4 : 3, this.board.playField.spawnRow + 1);
	}

	/**
	 * Brings the unit sprites in line with the unit positions.
	 */
	public final void refresh() {
		for (Unit u = this.units.head; u != null; u = u.next) {
			u.updatePosition();
		}
	}

	/**
	 * True when the box fits at column x, top row z and the rotation: every unit inside the well
	 * on a free cell or one of this block's own.
	 */
	public final boolean fits(int x, int z, int turns) {
		int[] at = new int[2];
		for (Unit u = this.units.head; u != null; u = u.next) {
			this.offset(u.index, turns, at);
			if (!this.free(x + at[0], z + at[1])) {
				return false;
			}
		}
		return true;
	}

	private boolean free(int c, int r) {
		if (c < 0 || c > 9 || r < 0 || r > 39) {
			return false;
		}
		Unit other = this.board.rows[r].units[c];
		return other == null || other.map == this;
	}

	/**
	 * True when unit index (every unit for a negative index) may move by dx columns and dy rows.
	 */
	public final boolean tryMove(int index, int dx, int dy) {
		for (Unit u = this.units.head; u != null; u = u.next) {
			if ((index < 0 || u.index == index) && !this.free(u.x + dx, u.z + dy)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stones and hard blocks (types 10, 11, 13) are fixed: a clear does not simply remove them.
	 */
	public final boolean isFixed() {
		return this.type == 10 || this.type == 11 || this.type == 13;
	}

	public final void setFrame(byte frame) {
		for (Unit u = this.units.head; u != null; u = u.next) {
			u.play(frame, Game.loadSprite(frame));
		}
	}
}
