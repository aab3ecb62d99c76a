/**
 * Holds at most one ObjectReader plus an elapsed counter; clear detaches the reader and zeroes
 * elapsed.
 */
public final class ObjectSlot
{
	public int delay;
	public int elapsed;
	public ObjectReader current;

	public ObjectSlot()
	{
		this.current = null;
		this.delay = 58;
	}

	public final void clear()
	{
		ObjectReader reader = this.current;
		if (reader != null)
		{
			// True for every state but 0. A reader still loading is also removed from
			// Game.host.pendingReaders, a loaded one loses its objects, and both return to state
			// 0.
			if (reader.isLoaded() || ((reader.state != 6) && (reader.state != 0)))
			{
				if ((reader.state != 6) && (reader.state != 0))
				{
					Game.host.pendingReaders.removeElement(reader);
				}
				else
				{
					reader.objects = null;
				}
				reader.state = 0;
			}
			this.current = null;
		}
		this.elapsed = 0;
	}

	public final boolean isActive()
	{
		return this.current != null && this.current.isLoaded();
	}
}
