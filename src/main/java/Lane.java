/**
 * Holds up to ten Units by position and tracks them in two bit masks. occupied marks positions
 * whose unit's piece isFixed, and reserved marks the rest. place sets one bit, remove clears both
 * bits and the slot, and isOccupied tests either mask. tick sweeps all positions and keeps,
 * advances or removes each unit according to the field's kind.
 */
public final class Lane {
	public short occupied;
	public short reserved;
	public Unit[] units;

	public Lane() {
		this.units = null;
		this.units = new Unit[10];
		
		for (int i = 0; i < 10; i++) {
			this.units[i] = null;
		}
		
	}

	public final void tick(Game field, byte action) {
		for (int i = 0; i < 10; ++i) {
			// A position is removed unless kept below. When occupied is 0, every position is
			// cleared; an empty position has nothing to remove.
			boolean remove = true;
			if (this.occupied != 0 && this.units[i] != null && this.units[i].map.isFixed()) {
				Unit unit = this.units[i];
				byte mode = field.kind;
				if (mode != 4) {
					// Kinds 1 and 3 keep fixed units. Any other kind except 4 removes them.
					remove = mode != 1 && mode != 3;
				} else {
					Piece block = unit.map;
					// Kind 4 moves the piece one step and picks a frame from its column. At
					// rowCount it counts a garbage row and removes the unit instead. Columns other
					// than 0 to 2 leave the frame at -1.
					int step = block.step + 1;
					boolean reachedEnd = false;
					if (step != field.rowCount) {
						block.step = step;
						byte frame = -1;
						switch (field.findColumn(step)) {
							case 0:
								frame = 26;
								break;
							case 1:
								frame = 27;
								break;
							case 2:
								frame = 28;
						}

						block.setFrame(frame);
					} else {
						field.garbageRows++;
						reachedEnd = true;
					}
					remove = reachedEnd;
				}
			}

			if (remove) {
				this.remove(i, action);
			}
		}

	}

	public final void copyFrom(Lane other) {
		this.reserved = other.reserved;
		this.occupied = other.occupied;

		for (int i = 0; i < 10; ++i) {
			this.units[i] = other.units[i];
		}

	}

	public final void push(Lane target, Unit unit, int dx, int dy) {
		int position = unit.x;
		this.place(position, unit);
		if (unit.map.tryMove(unit.index, -dx, -dy)) {
			if (dx != 0) {
				if (dx > 0) {
					--position;
				} else {
					++position;
				}
			}

			// Clears the target slot one step against dx without killing its unit. For example, x
			// 4 and dx 2 clear position 3.
			target.remove(position, (byte) -1);
		}

	}

	public final boolean isOccupied(int position) {
		return ((this.reserved | this.occupied) & 1 << position) != 0;
	}

	public final void place(int position, Unit unit) {
		this.units[position] = unit;
		if (unit.map.isFixed()) {
			this.occupied = (short) (this.occupied | 1 << position);
		} else {
			this.reserved = (short) (this.reserved | 1 << position);
		}

	}

	public final void remove(int position, byte action) {
		if (this.units[position] != null) {
			if (action != -1) {
				this.units[position].kill(action, true);
			}

			this.occupied = (short) (this.occupied & ~(1 << position));
			this.reserved = (short) (this.reserved & ~(1 << position));
			this.units[position] = null;
		}

	}
}
