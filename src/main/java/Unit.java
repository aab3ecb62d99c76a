/**
 * One cell of a Piece, drawn by its own Sprite and linked through next and prev in the piece's
 * units. direction also serves as state: isActive is false for -1, 12 and 17. setDirection turns a
 * direction into an animation frame. kill retires the unit and can split its piece. updatePosition
 * draws x as the column and z as the row.
 */
public final class Unit {
	public int z;
	public int x;
	public int y;
	public int w;
	public Board owner;
	public Piece map;
	public Unit next;
	public Unit prev;
	public Sprite sprite;
	public byte direction;
	public int index;


	public Unit() {
	}


	public Unit(Board owner, Piece map) {
		this.map = map;
		this.owner = owner;
		this.direction = -1;
		this.sprite = new Sprite(2);
	}

	/**
	 * Directions 12 and 7 are stored without a new animation. Directions 0 to 6 use their own
	 * value as the frame, and the listed codes map to set frames; for example, 10 plays 24. Any
	 * other direction plays -1.
	 */
	public final void setDirection(byte direction) {
		this.direction = direction;
		if (direction != 12 && direction != 7) {
			byte frame = -1;

			switch (direction) {
			case 8:
				frame = 21;
				break;
			case 10:
				frame = 24;
				break;
			case 9:
				frame = 22;
				break;
			case 11:
				frame = 25;
				break;
			default:
				if (direction >= 0 && direction <= 6)
					frame = direction;
				break;
			case 14:
				frame = 29;
				break;
			case 13:
				frame = 33;
				break;
			case 15:
				frame = 31;
				break;
			case 16:
				frame = 32;
				break;
			case 17:
				frame = 34;
			}

			this.play(frame, Game.loadSprite(frame));
		}
	}

	public final void play(byte animId, Renderer renderer) {
		this.sprite.play(animId, renderer);
	}

	public final byte getFrame() {
		return this.sprite.frame;
	}

	public final boolean isActive() {
		return this.direction != -1 && this.direction != 12 && this.direction != 17;
	}
	
	public final void detach() {
		if (this.sprite != null) {
			Sprite anim = this.sprite;
			anim.setParent((ContainerNode)null);
			anim.entity = null;
		}
	}
	
	/**
	 * dy is applied to z, not to y.
	 */
	public final void move(int dx, int dy) {
		this.x += dx;
		this.z += dy;
		this.updatePosition();
	}

	
	/**
	 * The piece's count drops whether or not the unit is active. Action 17 marks the unit 17 and
	 * plays frame 34; any other action goes through setDirection.
	 */
	public final void kill(byte action, boolean split) {
		Piece block = this.map;
		Board board = this.owner;
		--block.count;
		if (this.isActive()) {
			if (action == 17) {
				this.direction = 17;
				this.play((byte) 34, Game.loadSprite((byte) 34));
			} else {
				this.setDirection(action);
			}
			
			this.map.units.remove(this);
			board.removed.add(this);
		}

		block.refresh();
		if (split) {
			Game field = board.playField;
			if (field.isAirborne() || field.canDrop()) {
				Unit following;
				// When split is set, each active unit moves into a one-unit copy of the piece if
				// its flag is 0 and Game.testBit on the board mask and its z is false. This stops
				// once the count falls to 1. For example, a count of 3 after the kill splits off
				// at most two units.
				for (Unit unit = Game.firstPiece(block.units); unit != null && block.count > 1; unit = following) {
					following = unit.next;
					if (unit.isActive() && block.flags[unit.index] == 0 && !Game.testBit(block.board.mask, unit.z)) {
						Piece copy = block.board.applyBlock(block);
						Unit original = unit;
						int keptIndex = unit.index;
						copy.count = 1;

						// the copy keeps only the unit being split off
						Unit nextInCopy;
						for (Unit other = Game.firstPiece(copy.units); other != null; other = nextInCopy) {
							nextInCopy = other.next;
							if (other.index != keptIndex) {
								Owner copyUnits = copy.units;
								if (other != null) {
									other.detach();
									copyUnits.remove(other);
								}
							}
						}

						copy.refresh();
						Unit kept = Game.findByType(keptIndex, copy.units);
						copy.board.rows[kept.z].place(kept.x, kept);
						Owner units = block.units;
						if (original != null) {
							original.detach();
							units.remove(original);
						}
						--block.count;
						block.refresh();
					}
				}

			}
		}
	}
	
	public final void updatePosition() {
		// Six pixels per cell plus 3, with rows offset by 20. For example, x 2 and z 25 give (15,
		// 33).
		this.sprite.setPosition((short)(this.x * 6 + 3), (short)((this.z - 20) * 6 + 3));
	}

}
