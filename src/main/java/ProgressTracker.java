/**
 * Tracks a tournament run. configure sets its type and size and clears the per-step history, and
 * addStep records steps in order. finishStep ends a round and, for type 0, counts a streak toward
 * the next level. baseLevel is defaultLevel for type 0 and random otherwise.
 */
public final class ProgressTracker
{
	public int[] history;
	public int[] slots;
	public int size;
	public int cursor;
	public byte defaultLevel;
	public int streak;
	public boolean dirty;
	public byte level;
	public byte type;
	public int baseLevel;
	public boolean finished;

	public ProgressTracker()
	{
		this.slots = null;
		this.history = null;
		this.defaultLevel = 5;
		this.type = -1;
		this.cursor = -1;
		this.size = -1;
		this.streak = 0;
		this.level = 1;
		this.dirty = false;
		this.finished = false;
	}

	public final void configure(byte type, int size)
	{
		this.type = type;
		this.size = size;
		this.cursor = 0;
		// finished tells the result of this tournament only: it unlocked a round
		this.finished = false;
		this.history = null;
		this.slots = null;
		slots = new int[size];
		history = new int[size];
		int t = 0;
		while (t < this.size)
		{
			// -1 marks a step not yet recorded.
			this.history[t] = -1;
			t++;
		}
		if (type == 0)
		{
			this.baseLevel = this.defaultLevel;
		}
		else
		{
			this.baseLevel = Game.random((short)0, (short)4);
		}
	}

	public final void finishStep() {
		if (this.type == 0)
		{
			byte stageLevel = Game.host.controller.model.selection.lastRound;
			// Only a round equal to level-1 counts, and any other round leaves streak as it is. At
			// level 1, three rounds of 0 raise level to 2 and set finished. Three rounds of 4 at
			// level 5 raise level without setting finished.
			if (stageLevel == (byte)(this.level - 1))
			{
				this.streak++;
				if (this.streak == 3)
				{
					this.level++;
					this.streak = 0;
					if (stageLevel != 4)
					{
						this.finished = true;
					}
				}
			}
			this.dirty = true;
		}
		this.cursor = 0;
	}

	public final void addStep(int steps) {
		// More than size calls before finishStep resets cursor throw
		// ArrayIndexOutOfBoundsException.
		this.history[this.cursor] = steps;
		this.cursor++;
	}
}
