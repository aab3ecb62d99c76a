/**
 * Circular array of Pieces addressed relative to head; setCapacity replaces the array with an
 * empty one.
 */
public class RingBuffer
{
	public int capacity;
	public int head;
	public Game owner;
	public Piece[] slots = null;

	public RingBuffer(Game owner)
	{
		this.owner = owner;
	}

	public Piece peek() {
		return null;
	}

	public void setCapacity(int capacity)
	{
		int i;
		this.capacity = capacity;
		this.slots = new Piece[capacity];
		i = 0;
		while (i < this.capacity)
		{
			this.slots[i] = null;
			i++;
		}
	}

	public final Piece get(int index) {
		// With capacity 4 and head 3, get(2) reads slot 1.
		return this.slots[(this.head + index) % this.capacity];
	}
}
