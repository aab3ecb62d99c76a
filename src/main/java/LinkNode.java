/**
 * Singly linked node with a key and a value; priority starts at 401.
 */
public final class LinkNode
{
	public int key;
	public LinkNode next;
	public int value;
	public int priority;

	public LinkNode(int value, int key)
	{
		this.priority = 401;
		this.key = key;
		this.value = value;
	}
}
