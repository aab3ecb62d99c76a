/**
 * Holds the current key layout mode and, on each change, rewrites the controller's key slots for
 * it. Modes 1 to 3 each remap their own set of slots. Slots 24 and 25 are cleared in mode 4 and
 * set to 5 and 6 otherwise. Setting the same mode again changes nothing and just returns it.
 */
public final class KeyLayout
{
	public int mode;

	public final int setMode(int nextMode)
	{
		int previous;
		InputHandler controller;
		previous = this.mode;
		this.mode = nextMode;
		if (nextMode != previous)
		{
			controller = Game.host.controller;
			if (nextMode == 3)
			{
				controller.setKeySlot(11, 3);
				controller.setKeySlot(13, 4);
				controller.setKeySlot(9, 1);
				controller.setKeySlot(15, 2);
				// In mode 3, slots 12 and 20 both map to 5.
				controller.setKeySlot(12, 5);
				controller.setKeySlot(20, 5);
			}
			else if (nextMode == 2)
			{
				controller.setKeySlot(9, 9);
				controller.setKeySlot(11, 11);
				controller.setKeySlot(12, 12);
				controller.setKeySlot(13, 13);
				controller.setKeySlot(15, 15);
				controller.setKeySlot(20, 0);
			}
			else if (nextMode == 1)
			{
				controller.setKeySlot(7, 7);
				controller.setKeySlot(8, 8);
				controller.setKeySlot(9, 9);
				controller.setKeySlot(10, 10);
				controller.setKeySlot(11, 11);
				controller.setKeySlot(12, 12);
				controller.setKeySlot(13, 13);
				controller.setKeySlot(14, 14);
				controller.setKeySlot(15, 15);
				controller.setKeySlot(16, 16);
			}
			if (nextMode == 4)
			{
				controller.setKeySlot(24, 0);
				controller.setKeySlot(25, 0);
			}
			else
			{
				controller.setKeySlot(24, 5);
				controller.setKeySlot(25, 6);
			}
		}
		return previous;
	}

	public KeyLayout()
	{
		// mode starts at 0 so that setMode(3) sees a change and applies the mode-3 slots.
		this.mode = 0;
		this.setMode(3);
	}
}
