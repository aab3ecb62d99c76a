/**
 * Singly linked coordinate node. The constructor takes y before x and sets key to 401.
 */
public final class Node {
	public int key;
	public Node next;
	public int x;
	public int y;


	public Node(int y, int x) {
		this.key = 401;
		this.y = y;
		this.x = x;
	}
}
