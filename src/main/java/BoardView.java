/**
 * The drawing layers of a board (TODO gameplay).
 */
public final class BoardView {
	public Board board;
	public ContainerNode[] layers = new ContainerNode[9];

	public BoardView(Board board) {
		this.board = board;
	}

	public final void add(Piece piece, byte layer) { }
	public final void refresh(Piece piece) { }
}
