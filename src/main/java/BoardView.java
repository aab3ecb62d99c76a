/**
 * The drawing layers of a board: 0 clock and side bars, 1 row pointers, 3 the stack, 4 the
 * falling piece, 5 the next piece, 6 the held piece, 7 and 8 markers. The board layers (1..4)
 * scroll by 3 pixels, so a unit sprite at x * 6 + 3 starts at the left edge of its cell.
 */
public final class BoardView {
	public Board board;
	public ContainerNode[] layers = new ContainerNode[9];

	public BoardView(Board board) {
		this.board = board;
	}

	/**
	 * Moves the sprites of the piece into the layer.
	 */
	public final void add(Piece piece, byte layer) {
		for (Unit u = piece.units.head; u != null; u = u.next) {
			u.sprite.setParent(this.layers[layer]);
			u.sprite.entity = u;
		}
	}

	/**
	 * Lays the piece out in the middle of the box of the layer it is in (the next and hold boxes),
	 * leaving room for the box caption at the top.
	 */
	public final void refresh(Piece piece) {
		int[] at = new int[2];
		int left = 4, right = 0, top = 4, bottom = 0;
		for (Unit u = piece.units.head; u != null; u = u.next) {
			piece.offset(u.index, piece.rotation, at);
			left = Math.min(left, at[0]);
			right = Math.max(right, at[0] + 1);
			top = Math.min(top, at[1]);
			bottom = Math.max(bottom, at[1] + 1);
		}
		ContainerNode box = piece.units.head.sprite.parent;
		int x0 = (box.width - (right - left) * 6) / 2 - left * 6;
		int y0 = 12 + (box.height - 12 - (bottom - top) * 6) / 2 - top * 6;
		for (Unit u = piece.units.head; u != null; u = u.next) {
			piece.offset(u.index, piece.rotation, at);
			u.sprite.setPosition((short) (x0 + at[0] * 6), (short) (y0 + at[1] * 6));
		}
	}
}
