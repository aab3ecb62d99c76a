/**
 * Works last-in first-out: push and pop both act at tail, and parent links lead back toward head.
 */
public final class NodeQueue
{
	public GameScreen tail;
	public GameScreen head;
	public int size;

	public final void pop()
	{
		GameScreen last = this.tail;
		if (last != null)
		{
			if (last == this.head)
			{
				this.tail = null;
				this.head = null;
			}
			else
			{
				this.tail = last.parent;
				last.parent = null;
			}
			this.size--;
		}
	}

	public final void push(GameScreen node)
	{
		if (this.head == null)
		{
			this.head = node;
			this.tail = node;
		}
		else
		{
			node.parent = this.tail;
			this.tail = node;
		}
		this.size++;
	}
}
