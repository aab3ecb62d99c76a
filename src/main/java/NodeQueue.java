/**
 * Stack of StageScreens threaded through parentStage. push and pop work at tail, head is the
 * bottom entry, and size counts the entries. pop on an empty stack does nothing.
 */
public final class NodeQueue
{
	public StageScreen tail;
	public StageScreen head;
	public int size;

	public final void pop()
	{
		StageScreen last = this.tail;
		if (last != null)
		{
			if (last == this.head)
			{
				this.tail = null;
				this.head = null;
			}
			else
			{
				this.tail = last.parentStage;
				last.parentStage = null;
			}
			this.size--;
		}
	}

	public final void push(StageScreen node)
	{
		if (this.head == null)
		{
			this.head = node;
			this.tail = node;
		}
		else
		{
			node.parentStage = this.tail;
			this.tail = node;
		}
		this.size++;
	}
}
