import java.util.Random;

/**
 * One match of one game kind (0..11), and the static helpers the whole program shares: the host
 * globals, resource loading, text, list and key helpers, and the sound lock.
 */
public final class Game {
	public static GameContext host;
	public static tetrispop midlet;
	public static MainCanvas keyHandler;
	/** Collect garbage after each resource load. */
	public static boolean alive;
	/** Set when something on screen changed since the last paint. */
	public static boolean dirty;

	private static Random generator;
	private static int generatorSeed;
	private static int lockDepth;
	private static Thread lockOwner;

	// ---------------------------------------------------------------- resources

	/**
	 * Returns the slot of resource id, from the cache when it holds it in the current language,
	 * otherwise a new slot whose reader is queued on host.pendingReaders.
	 */
	public static ObjectSlot load(int id) {
		return host.controller.model.cache.open(id);
	}

	/**
	 * Frees a slot that the cache does not hold; cached slots stay until evicted.
	 */
	public static void release(ObjectSlot slot) {
		if (slot != null && slot.delay == 58) {
			slot.clear();
		}
	}

	/**
	 * Entry i of resource id. The resource is kept in the cache, and read at once if it is not
	 * loaded yet.
	 */
	public static Text string(int i, int id) {
		ObjectSlot slot = host.controller.model.cache.pin(id);
		if (!slot.isActive()) {
			host.pendingReaders.removeElement(slot.current);
			slot.current.load();
		}
		return (Text) slot.current.getObject(i);
	}

	// ---------------------------------------------------------------- text

	public static Text text(String s) {
		Text t = new Text();
		t.chars = new byte[s.length() + 1];
		writeChars(s, t.chars, 0);
		return t;
	}

	/**
	 * The application property named by key, or an empty text when it is missing.
	 */
	public static Text appProperty(Text key) {
		String value = midlet.getAppProperty(toText(key, 0, length(key.chars)));
		return value == null ? new Text() : text(value);
	}

	/**
	 * Index of the first 0, or the array length when there is none.
	 */
	public static int length(byte[] chars) {
		for (int n = 0; n < chars.length; n++) {
			if (chars[n] == 0) {
				return n;
			}
		}
		return chars.length;
	}

	/**
	 * null when length is 0.
	 */
	public static String toText(Text t, int start, int length) {
		if (length == 0) {
			return null;
		}
		char[] out = new char[length];
		for (int n = 0; n < length; n++) {
			out[n] = (char) (t.chars[start + n] & 255);
		}
		return new String(out);
	}

	public static void setText(TextBox box, Text t) {
		((Label) box.lineAt(0)).setText(t);
		box.layout();
	}

	/**
	 * Replaces, in place, the first occurrence of pattern in line by value.
	 */
	public static void replace(Text line, Text pattern, Text value) {
		int length = length(line.chars);
		int patternLength = length(pattern.chars);
		for (int n = 0; n + patternLength <= length; n++) {
			int k = 0;
			while (k < patternLength && line.chars[n + k] == pattern.chars[k]) {
				k++;
			}
			if (k == patternLength) {
				Text rest = new Text();
				rest.chars = new byte[length - n - patternLength + 1];
				System.arraycopy(line.chars, n + patternLength, rest.chars, 0, length - n - patternLength);
				byte[] head = new byte[n + 1];
				System.arraycopy(line.chars, 0, head, 0, n);
				line.chars = head;
				line.append(value.chars);
				line.append(rest.chars);
				return;
			}
		}
	}

	/**
	 * Writes the characters of s as bytes from offset and returns the offset after them.
	 */
	public static int writeChars(String s, byte[] buffer, int offset) {
		for (int n = 0; n < s.length(); n++) {
			buffer[offset++] = (byte) s.charAt(n);
		}
		return offset;
	}

	/**
	 * Three compact shorts, such as the red, green and blue of a colour.
	 */
	public static void readTriple(ObjectReader reader, short[] out) {
		out[0] = reader.readCompactShort();
		out[1] = reader.readCompactShort();
		out[2] = reader.readCompactShort();
	}

	public static void clearArray(short[] values, int value, int count) {
		for (int n = 0; n < count; n++) {
			values[n] = (short) value;
		}
	}

	public static short[] makeShorts(short a, short b) {
		return new short[] { a, b };
	}

	public static int maskShift(int value, int mask, int shift) {
		return (value & mask) >> shift;
	}

	public static boolean testBit(long mask, int bit) {
		return (mask & 1L << bit) != 0;
	}

	// ---------------------------------------------------------------- random

	private static Random generator() {
		if (generator == null || generatorSeed != host.seed) {
			generatorSeed = host.seed;
			generator = new Random(generatorSeed);
		}
		return generator;
	}

	/**
	 * A number from low to high, both included, drawn from the generator seeded by host.seed.
	 */
	public static short random(short low, short high) {
		return (short) (low + generator().nextInt(high - low + 1));
	}

	public static int randomInt(boolean signed) {
		int value = generator().nextInt();
		return signed ? value : value & 0x7fffffff;
	}

	// ---------------------------------------------------------------- screens and lists

	public static StageScreen findScreen(NodeQueue stack) {
		return stack.tail;
	}

	/**
	 * Pops screens until size of them are left.
	 */
	public static void clearUntil(int size, NodeQueue stack) {
		while (stack.size > size) {
			stack.pop();
		}
	}

	public static InputHandler getRoot() {
		return host.controller;
	}

	/**
	 * Selects item index of the list, kept within first..count-1, without moving input focus.
	 */
	public static void focus(SelectionList list, int first, int index) {
		if (index < first) {
			index = first;
		}
		if (index >= list.count) {
			index = list.count - 1;
		}
		if (index >= 0) {
			list.select(index, false, false, true);
		}
	}

	public static void setSelection(SelectionList list, int index, boolean animate, boolean announce) {
		if (index < 0 || index >= list.count) {
			index = 0;
		}
		if (list.count > 0) {
			list.select(index, false, animate, announce);
		}
	}

	public static int indexOfCommand(SelectionList list, int command) {
		for (int n = 0; n < list.count; n++) {
			if (list.itemAt(n).command == command) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * Takes item index out of the list. A negative index does nothing.
	 */
	public static void removeItem(SelectionList list, int index) {
		if (index < 0 || index >= list.count) {
			return;
		}
		Button item = list.itemAt(index);
		item.attached = false;
		item.setParent((ContainerNode) null);
		for (int n = index; n < list.count - 1; n++) {
			list.items[n] = list.items[n + 1];
		}
		list.count--;
		list.items[list.count] = null;
		if (list.selected >= list.count) {
			list.selected = list.count - 1;
			list.pendingSelected = list.selected;
		}
		list.layout();
	}

	public static void insertItem(SelectionList list, Button item, int position) {
		if (list.count == list.items.length) {
			Widget[] grown = new Widget[list.count + 1];
			System.arraycopy(list.items, 0, grown, 0, list.count);
			list.items = grown;
			list.capacity = grown.length;
		}
		for (int n = list.count; n > position; n--) {
			list.items[n] = list.items[n - 1];
		}
		list.items[position] = item;
		list.count++;
		item.attached = true;
		item.setParent(list);
		// keeps the child order in step with items
		for (int n = position + 1; n < list.count; n++) {
			list.removeChild(list.items[n]);
			list.appendChild(list.items[n]);
		}
		list.layout();
	}

	/**
	 * Position of the focus marker for an element at x, y.
	 */
	public static short[] cellAt(short x, short y) {
		return new short[] { x, y };
	}

	/**
	 * Moves the focus from previous to target: previous hears -127 with 0, then target with 1.
	 */
	public static void reorder(Widget previous, Widget target, int depth) {
		if (previous != target) {
			previous.dispatch(previous, -127, 0);
			target.dispatch(target, -127, 1);
		}
	}

	// ---------------------------------------------------------------- store

	/**
	 * The store, whose list holds every item of the store texts.
	 */
	public static StoreSettings getCatalog() {
		return host.controller.model.store;
	}

	/**
	 * Notes that a store link was offered.
	 */
	public static void markStoreLink() {
		getCatalog().linkShown = true;
	}

	// ---------------------------------------------------------------- settings

	/**
	 * The language code for the device locale: 1 when the locale is unknown to the device, 2 when
	 * it names no language the game has.
	 */
	public static short detectLocale() {
		String locale = System.getProperty("microedition.locale");
		if (locale == null || locale.length() < 2) {
			return 1;
		}
		String language = locale.substring(0, 2).toLowerCase();
		if (language.equals("en")) {
			return 3;
		}
		if (language.equals("fr")) {
			return 17;
		}
		if (language.equals("de")) {
			return 18;
		}
		if (language.equals("it")) {
			return 20;
		}
		if (language.equals("es")) {
			return 23;
		}
		return 2;
	}

	// ---------------------------------------------------------------- sound lock

	public static Scheduler getScheduler() {
		return host.scheduler;
	}

	/**
	 * Re-entrant: a thread that holds the lock may take it again, and must release it as often.
	 */
	public static void acquireLock() {
		Scheduler scheduler = getScheduler();
		synchronized (scheduler) {
			Thread self = Thread.currentThread();
			while (lockOwner != null && lockOwner != self) {
				try {
					scheduler.wait();
				} catch (InterruptedException e) {
				}
			}
			lockOwner = self;
			lockDepth++;
		}
	}

	public static void releaseLock() {
		Scheduler scheduler = getScheduler();
		synchronized (scheduler) {
			if (lockOwner == Thread.currentThread() && --lockDepth == 0) {
				lockOwner = null;
				scheduler.notifyAll();
			}
		}
	}


	// ================================================================ the match

	/** Points for 0..4 rows cleared at once, times level + 1. */
	private static final int[] LINE_POINTS = { 0, 100, 300, 500, 800 };
	/** The opponent whose level table (resource 14 + opponent) each game kind reads. */
	private static final byte[] OPPONENT = { 0, 4, 2, 9, 3, 6, -1, 7, 8, 1, 10, 5 };
	/** Column and row shifts tried in turn when a rotation does not fit where it is. */
	private static final byte[] KICKS = { 0, 0, -1, 0, 1, 0, 0, -1, -2, 0, 2, 0 };

	public byte kind;
	public int level;
	public ObjectSlot resource;
	public PlayState state = new PlayState();
	public int slideDir;
	public Board board;
	public ShuffleQueue queue;
	public BoardView view;
	public StageScreen screen;
	public Piece current;
	public Piece held;
	public boolean canHold;
	public boolean locked;
	public int delay;
	public int score;
	public int rank;
	public boolean finished;
	public boolean skipped;
	public int targetScore;
	public int speed;
	public int lineCount;
	public int goal;
	public int startRow;
	public int minRow;
	public int garbageRows;
	public int pendingRows;
	public int column;
	public int colorIndex;
	public int leftColor;
	public int rightColor;
	public int rowCount;
	public byte[] colors;
	public short[] palette;
	public StateSlot clock;
	public Audio sounds;
	public Audio effects;
	public ContainerNode clockNode;
	public Label leftMarker;
	public Label rightMarker;
	public Label leftPointer;
	public Label rightPointer;
	public Label[] markers;
	public Label[] columnMarkers;
	/** The ghost: four outline sprites where the falling piece would land. */
	public Sprite[] sprites;
	/** The level header: ms per row fallen, lock delay, delay before the next piece, par seconds. */
	public int fallTime = 800;
	public int lockTime = 500;
	public int entryTime = 200;
	public int parTime = 90;
	/** Top row of the box of a new piece, drawn from spawnLow..spawnHigh. */
	public int spawnRow = 19;
	public int spawnLow = 19;
	public int spawnHigh = 19;
	/** Rows cleared, goal progress (marked rows of kind 9, side lines of kind 11), pieces locked. */
	public int lines;
	public int progress;
	public int locks;
	/** ms played, ms since the piece was dealt, lock delay restarts of the piece. */
	public int playTime;
	public int pieceTime;
	public int resets;
	public boolean fastDrop;
	/** Special blocks still to place when the match starts: count, rows top..bottom, type. */
	private int specialCount;
	private int specialTop;
	private int specialBottom;
	private byte specialType;

	/**
	 * A match of the kind, with its well and its 7-bag queue already holding the first preview.
	 */
	public Game(int kind) {
		this.kind = (byte) kind;
		this.rowCount = 4;
		this.sounds = host.controller.model.audio;
		this.effects = this.sounds;
		if (kind == 7) {
			this.clock = new StateSlot();
		}
		this.board = new Board(this);
		this.queue = new ShuffleQueue(this);
		this.queue.setCapacity(1);
	}

	/**
	 * Mode 2 starts the match as its intro closes: the special blocks are placed, the HUD counts
	 * them, and the first piece comes a second later.
	 */
	public final void setMode(byte mode) {
		this.state.set(mode);
		this.delay = 1000;
		for (int n = 0, tries = 0; n < this.specialCount && tries < 200; tries++) {
			int c = this.kind == 2 ? this.column : random((short) 0, (short) 9);
			int r = this.specialBottom;
			while (r >= this.specialTop && !this.board.isFree(c, r)) {
				r--;
			}
			if (r >= this.specialTop) {
				this.addCell(this.specialType, c, r);
				n++;
			}
		}
		this.specialCount = 0;
		if (this.screen != null) {
			this.screen.refreshHud();
		}
	}

	/**
	 * True when the match counts for the tournament: won, or skipped by a code.
	 */
	public final boolean isDone() {
		return this.finished;
	}

	/**
	 * The four header values of the level record, which starts at entry stride * level.
	 */
	public final void readHeader(int stride) {
		ObjectReader table = this.resource.current;
		int at = stride * this.level;
		this.fallTime = ((Integer) table.getObject(at)).intValue();
		this.lockTime = ((Integer) table.getObject(at + 1)).intValue();
		this.entryTime = ((Integer) table.getObject(at + 2)).intValue();
		this.parTime = ((Integer) table.getObject(at + 3)).intValue();
	}

	public final void start() {
		this.state.set((byte) 1);
		if (this.clock != null) {
			this.clock.elapsed = 0;
			this.clock.timeUp = false;
			this.clock.alarmShown = false;
		}
	}

	/**
	 * count special blocks of the type go into rows top..bottom when the match starts, each on the
	 * lowest free cell of its column (kind 2: all in the target column). garbageRows then counts the
	 * hard blocks destroyed.
	 */
	public final void configure(int count, int top, int bottom, byte specialType) {
		this.specialCount = count;
		this.specialTop = top;
		this.specialBottom = bottom;
		this.specialType = specialType;
		this.garbageRows = 0;
	}

	/**
	 * Fills the bottom rows with garbage, each row with that many holes.
	 */
	public final void fillRows(int rows, int holes) {
		for (int r = 40 - rows; r < 40; r++) {
			int open = 0;
			for (int n = 0; n < holes; n++) {
				int c;
				do {
					c = random((short) 0, (short) 9);
				} while ((open & 1 << c) != 0);
				open |= 1 << c;
			}
			for (int c = 0; c < 10; c++) {
				if ((open & 1 << c) == 0) {
					this.addCell((byte) 8, c, r);
				}
			}
		}
	}

	/**
	 * A one-unit block of the type in column c, row r of the stack.
	 */
	private void addCell(byte type, int c, int r) {
		Piece cell = this.createPiece(type);
		cell.setPosition(c, r + 1);
		this.board.rows[r].place(c, cell.units.head);
		if (this.view != null) {
			this.view.add(cell, (byte) 3);
		}
		if (r < this.board.height) {
			this.board.height = r;
		}
	}

	/**
	 * New pieces start with the top of their box in a row from low to high.
	 */
	public final void setRange(int low, int high) {
		this.spawnLow = low;
		this.spawnHigh = high;
	}

	/**
	 * Shows the kind-7 clock as it stands: the bar grown for the time used, the alarm once time is
	 * up.
	 */
	public final void startClock() {
		StateSlot clock = this.clock;
		clock.bar.setSize(clock.timeUp ? 59 : clock.barWidths[clock.elapsed / 1000], (short) 2);
		clock.alarm.setVisible(clock.alarmShown);
	}

	/**
	 * Puts the board, the falling piece and the ghost into the layers of the screen.
	 */
	public final void attach(StageScreen screen) {
		this.screen = screen;
		this.view = screen.boardView;
		for (int r = 0; r < 40; r++) {
			for (int c = 0; c < 10; c++) {
				Unit u = this.board.rows[r].units[c];
				if (u != null) {
					u.sprite.setParent(this.view.layers[3]);
					u.updatePosition();
				}
			}
		}
		if (this.current != null) {
			this.view.add(this.current, (byte) 4);
		}
		if (this.sprites == null) {
			this.sprites = new Sprite[4];
			for (int n = 0; n < 4; n++) {
				this.sprites[n] = new Sprite(2);
				this.sprites[n].play((byte) 35, loadSprite((byte) 35));
			}
		}
		for (int n = 0; n < 4; n++) {
			this.sprites[n].setParent(screen.ghostNode);
		}
		this.updateGhost();
	}

	/**
	 * Runs the match for delta ms (the screen calls it while the match is on).
	 */
	public final void tick(int delta) {
		byte s = this.state.get();
		if (s > 1 && s < 8) {
			this.playTime += delta;
		}
		if (this.kind == 7 && this.clock.timeUp && s > 2 && s < 6) {
			this.state.set((byte) 6);
			this.delay = 1500;
			this.stopMove();
			return;
		}
		switch (s) {
			case 2:
			case 3:
				this.delay -= delta;
				if (this.delay <= 0) {
					this.spawnNext();
				}
				return;
			case 4:
			case 5:
				this.fall(delta);
				return;
			case 6:
				this.delay -= delta;
				if (this.delay <= 0) {
					this.end(false);
				}
				return;
			case 7:
				this.delay -= delta;
				if (this.delay <= 0) {
					this.finishClear();
				}
				return;
			case 10:
				this.state.set((byte) 8);
				this.screen.playPhase = 4;
				return;
			default:
				return;
		}
	}

	/**
	 * Gravity and the lock delay of the falling piece.
	 */
	private void fall(int delta) {
		Piece p = this.current;
		// rising rows (kind 10) or a held piece swapped in may leave it where it does not fit: it
		// goes up a row at a time (the box top at y - 1)
		while (!p.fits(p.x, p.z, p.rotation) && p.z > 0) {
			p.setPosition(p.x, p.z);
		}
		if (!p.fits(p.x, p.z, p.rotation)) {
			this.end(false);
			return;
		}
		if (this.kind == 5) {
			this.pieceTime += delta;
			if (this.pieceTime > this.speed) {
				this.place(p);
				this.stopMove();
				this.settle();
				return;
			}
		}
		if (this.state.get() == 5) {
			if (p.tryMove(-1, 0, 1)) {
				this.state.set((byte) 4);
				this.delay = this.fallTime;
			} else {
				this.delay -= delta;
				if (this.delay <= 0) {
					this.settle();
				}
			}
			return;
		}
		this.delay -= delta;
		int interval = this.fastDrop && this.fallTime > 30 ? 30 : this.fallTime;
		while (this.delay <= 0 && p.tryMove(-1, 0, 1)) {
			p.setPosition(p.x, p.z + 2);
			this.delay += interval;
			if (this.fastDrop) {
				this.score++;
			}
		}
		if (!p.tryMove(-1, 0, 1)) {
			this.state.set((byte) 5);
			this.delay = this.lockTime;
		}
	}

	public final boolean isReady() {
		if (this.kind == 7 && !host.controller.model.cache.pin(884763).isActive()) {
			return false;
		}
		return this.resource == null ? OPPONENT[this.kind] < 0 : this.resource.isActive();
	}

	/**
	 * (Re)acquires the level table. The progress of the match is kept.
	 */
	public final void reset() {
		if (this.resource == null && OPPONENT[this.kind] >= 0) {
			int index = 14 + OPPONENT[this.kind];
			this.resource = load(index << 15 | index);
		}
		if (this.kind == 7) {
			// the clock sheet stays cached, so the scene set-up finds it loaded
			host.controller.model.cache.execute(884763);
		}
	}

	public final boolean isPlaying() {
		byte s = this.state.get();
		return s == 4 || s == 5;
	}

	public final boolean hasWon() {
		return this.finished && !this.skipped;
	}

	/**
	 * True while rising rows (kind 10) are still to come up; the match waits for them.
	 */
	public final boolean isClearing() {
		return this.pendingRows > 0;
	}

	/**
	 * The stack changed by a clear or by rising rows: its top and the HUD follow, and the goal is
	 * checked. A stack pushed into the hidden rows loses.
	 */
	public final void onRowsCleared() {
		int top = 40;
		for (int r = 39; r >= 0; r--) {
			if ((this.board.rows[r].occupied | this.board.rows[r].reserved) != 0) {
				top = r;
			}
		}
		this.board.height = top;
		if (this.screen != null) {
			this.screen.refreshHud();
		}
		if (top < 20) {
			this.end(false);
		} else if (this.toGo() == 0) {
			this.end(true);
		}
	}

	public final Piece createPiece(byte type) {
		return (type >= 0 && type < 7 ? this.board.normalPieces : this.board.specialPieces).create(type, this.board);
	}

	/**
	 * Moves the falling piece: 0 left, 1 right, 2 turns it clockwise, 3 the other way. A turn that
	 * does not fit tries the kicks. A move on the stack restarts the lock delay (15 times at most).
	 */
	public final void step(int move) {
		Piece p = this.current;
		int turns = move < 2 ? p.rotation : p.rotation + (move == 2 ? 1 : 3) & 3;
		int dx = move == 0 ? -1 : move == 1 ? 1 : 0;
		for (int k = 0; k < (move < 2 ? 2 : KICKS.length); k += 2) {
			int x = p.x + dx + KICKS[k];
			int z = p.z + KICKS[k + 1];
			if (p.fits(x, z, turns)) {
				p.rotation = turns;
				p.setPosition(x, z + 1);
				if (this.state.get() == 5 && this.resets++ < 15) {
					this.delay = this.lockTime;
				}
				this.updateGhost();
				return;
			}
		}
	}

	/**
	 * Colour of a piece type as red, green and blue.
	 */
	public final short[] colorImage(int color) {
		int rgb = SpriteBank.COLORS[color];
		return new short[] { (short) (rgb >> 16 & 255), (short) (rgb >> 8 & 255), (short) (rgb & 255) };
	}

	/**
	 * Drops the piece straight down as far as it goes; a hard drop (locked) scores 2 a row.
	 */
	public final void place(Piece piece) {
		while (piece.tryMove(-1, 0, 1)) {
			piece.setPosition(piece.x, piece.z + 2);
			if (this.locked) {
				this.score += 2;
			}
		}
	}

	public final void stopMove() {
		this.fastDrop = false;
		for (int n = 0; this.sprites != null && n < 4; n++) {
			this.sprites[n].setVisible(false);
		}
	}

	/**
	 * Locks the falling piece into the stack.
	 */
	public final void settle() {
		Piece p = this.current;
		for (Unit u = p.units.head; u != null; u = u.next) {
			this.board.rows[u.z].place(u.x, u);
		}
		this.afterLock(p);
	}

	/**
	 * Kind 1: the dropped piece breaks up, each unit falling on its own as far as it goes.
	 */
	public final void settleSingle() {
		Piece p = this.current;
		for (int r = 39; r >= 0; r--) {
			for (Unit u = p.units.head; u != null; u = u.next) {
				if (u.z == r) {
					while (this.board.isFree(u.x, u.z + 1)) {
						u.z++;
					}
					this.board.rows[u.z].place(u.x, u);
					u.updatePosition();
				}
			}
		}
		this.afterLock(p);
	}

	/**
	 * After a lock: a piece left wholly in the hidden rows, or (kind 8) above the marked line,
	 * loses; full rows start clearing; otherwise the next piece follows.
	 */
	private void afterLock(Piece p) {
		boolean out = true;
		boolean over = false;
		for (Unit u = p.units.head; u != null; u = u.next) {
			out &= u.z < 20;
			over |= this.kind == 8 && this.leftMarker != null && u.z < (this.leftMarker.y - 18) / 6 + 20;
			if (u.z < this.board.height) {
				this.board.height = u.z;
			}
		}
		if (this.view != null) {
			this.view.add(p, (byte) 3);
		}
		this.current = null;
		this.locked = false;
		this.fastDrop = false;
		this.locks++;
		this.updateGhost();
		this.playSound((byte) 1);
		if (out || over) {
			this.end(false);
		} else if (!this.clearRows()) {
			if (this.kind == 10 && this.locks % 8 == 0 && this.garbageRows < this.goal) {
				this.pendingRows++;
				this.garbageRows++;
			}
			this.state.set((byte) 3);
			this.delay = this.entryTime;
			this.onRowsCleared();
		}
	}

	/**
	 * Starts clearing the full rows (those holding some unfixed unit): their units are killed and
	 * the points counted. False when no row is full.
	 */
	private boolean clearRows() {
		long mask = 0;
		int count = 0;
		for (int r = 0; r < 40; r++) {
			Lane row = this.board.rows[r];
			if ((row.occupied | row.reserved) == 1023 && row.reserved != 0) {
				mask |= 1L << r;
				count++;
			}
		}
		if (count == 0) {
			return false;
		}
		this.board.mask = mask;
		this.state.set((byte) 7);
		for (int r = 0; r < 40; r++) {
			if (testBit(mask, r)) {
				Unit[] cells = this.board.rows[r].units;
				for (int c = 0; this.kind == 9 && c < 10; c++) {
					if (cells[c].direction == this.colorIndex) {
						this.progress |= (r == this.startRow ? 1 : 0) | (r == this.lineCount ? 2 : 0);
					}
				}
				if (this.kind == 11 && (cells[0].direction == this.leftColor || cells[9].direction == this.rightColor)) {
					this.progress++;
				}
				this.board.rows[r].tick(this, (byte) 17);
			}
		}
		this.score += LINE_POINTS[count > 4 ? 4 : count] * (this.level + 1);
		this.lines += count;
		this.delay = 300;
		this.playSound((byte) 2);
		return true;
	}

	/**
	 * Ends a clear: the killed units go, the emptied rows close up (rows above them move down, and
	 * their units take their new rows), the blocks of the kinds that drop fall into the holes, and
	 * any rows that became full clear in turn.
	 */
	private void finishClear() {
		this.board.removed.clear();
		for (int r = 0; r < 40; r++) {
			Lane row = this.board.rows[r];
			if (testBit(this.board.mask, r) && (row.occupied | row.reserved) == 0) {
				for (int k = r; k > 0; k--) {
					this.board.rows[k] = this.board.rows[k - 1];
				}
				this.board.rows[0] = row;
			}
		}
		this.board.mask = 0;
		this.board.redraw(0, 39);
		boolean moved = this.canDrop();
		while (moved) {
			moved = false;
			for (int r = 38; r >= 0; r--) {
				for (int c = 0; c < 10; c++) {
					Unit u = this.board.rows[r].units[c];
					if (u != null && !u.map.isFixed() && u.map.tryMove(-1, 0, 1)) {
						for (Unit v = u.map.units.head; v != null; v = v.next) {
							this.board.rows[v.z].remove(v.x, (byte) -1);
						}
						for (Unit v = u.map.units.head; v != null; v = v.next) {
							this.board.rows[++v.z].place(v.x, v);
						}
						moved = true;
					}
				}
			}
		}
		this.board.redraw(0, 39);
		this.onRowsCleared();
		if (this.state.get() == 7 && !this.clearRows()) {
			this.state.set((byte) 3);
			this.delay = this.entryTime;
		}
	}

	/**
	 * What is still to do to reach the goal of the kind: points, lines, gems, hard blocks, marked
	 * rows, garbage cells or side lines.
	 */
	private int toGo() {
		switch (this.kind) {
			case 2:
				return this.count((byte) 9);
			case 3:
			case 5:
				return Math.max(0, this.goal - this.lines);
			case 4:
				return this.count((byte) 11);
			case 9:
				return 2 - (this.progress & 1) - (this.progress >> 1 & 1);
			case 10:
				return this.count((byte) 8);
			case 11:
				return Math.max(0, this.goal - this.progress);
			default:
				return Math.max(0, this.targetScore - this.score);
		}
	}

	/**
	 * Units of blocks of the type in the stack.
	 */
	private int count(byte type) {
		int n = 0;
		for (int r = 0; r < 40; r++) {
			for (int c = 0; c < 10; c++) {
				Unit u = this.board.rows[r].units[c];
				if (u != null && u.map.type == type) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Over: won (rank 0 within the par time, 1 within twice that, else 2) or lost; the screen shows
	 * the result.
	 */
	private void end(boolean won) {
		this.state.set((byte) 8);
		this.finished = won;
		if (won) {
			this.rank = this.playTime <= this.parTime * 1000 ? 0 : this.playTime <= this.parTime * 2000 ? 1 : 2;
			this.slideDir = this.rank == 0 ? 2 : 1;
		}
		this.stopMove();
		this.playSound((byte) 3);
		if (this.screen != null) {
			this.screen.refreshHud();
			this.screen.playPhase = 4;
		}
	}

	/**
	 * Deals the piece of the preview; one that has no room loses.
	 */
	public final void spawnNext() {
		this.spawnRow = random((short) this.spawnLow, (short) this.spawnHigh);
		this.current = this.queue.peek();
		this.current.reset();
		this.canHold = true;
		this.state.set((byte) 4);
		this.delay = this.fallTime;
		this.resetMove();
		if (this.view != null) {
			this.view.add(this.current, (byte) 4);
		}
		if (this.screen != null) {
			this.screen.showNextPiece();
		}
		if (!this.current.fits(this.current.x, this.current.z, 0)) {
			this.end(false);
			return;
		}
		this.updateGhost();
	}

	/**
	 * The piece falls afresh: no lock delay restarts used, the kind-5 piece timer at 0.
	 */
	public final void resetMove() {
		if (this.isPlaying()) {
			this.state.set((byte) 4);
			this.resets = 0;
			this.pieceTime = 0;
		}
	}

	/**
	 * Shows the ghost under the falling piece while the ghost option is on.
	 */
	public final void updateGhost() {
		if (this.sprites == null) {
			return;
		}
		Piece p = this.current;
		boolean shown = p != null && this.isPlaying() && host.controller.model.selection.ghostShown;
		int drop = 0;
		while (shown && p.tryMove(-1, 0, drop + 1)) {
			drop++;
		}
		int n = 0;
		for (Unit u = shown ? p.units.head : null; u != null && n < 4; u = u.next) {
			this.sprites[n++].setPosition((short) (u.x * 6 + 3), (short) ((u.z + drop - 20) * 6 + 3));
		}
		for (n = 0; n < 4; n++) {
			this.sprites[n].setVisible(shown);
		}
	}

	/**
	 * Sound 1 a lock, 2 a clear, 3 the end of the match: the effect slots the screen loads.
	 */
	public final void playSound(byte sound) {
		if (this.screen != null && this.screen.audio != null) {
			this.screen.audio.play(sound, (byte) 1);
		}
	}

	/**
	 * Soft drop: the piece falls a row every 30 ms, a point a row.
	 */
	public final void setFastDrop(boolean fast) {
		this.fastDrop = fast;
		if (fast && this.state.get() == 4 && this.delay > 30) {
			this.delay = 30;
		}
	}

	public final void pause() {
		this.fastDrop = false;
	}

	/**
	 * Every kind but 6 shows how much is left to its goal.
	 */
	public final boolean showsNext() {
		return this.kind != 6;
	}

	public final int nextLabel() {
		return this.toGo();
	}

	/**
	 * Texts of the localized resource 56: the titles of the kinds from 28, their hints from 40.
	 */
	public final int titleId() {
		return 28 + this.kind;
	}

	public final int hintId() {
		return 40 + this.kind;
	}

	/**
	 * Score, rows cleared and what is left to the goal, one a line.
	 */
	public final Text summary() {
		Text t = new Text(string(52, -2145222600)).append(new Text(this.score).chars);
		t.append(string(53, -2145222600).chars).append(new Text(this.lines).chars);
		return t.append(string(54, -2145222600).chars).append(new Text(this.toGo()).chars);
	}

	/**
	 * Takes every sprite of the match off the layers.
	 */
	public final void releaseView() {
		for (int r = 0; r < 40; r++) {
			for (int c = 0; c < 10; c++) {
				if (this.board.rows[r].units[c] != null) {
					this.board.rows[r].units[c].sprite.setParent((ContainerNode) null);
				}
			}
		}
		Piece[] pieces = { this.current, this.held, this.queue.get(0) };
		for (int n = 0; n < 3; n++) {
			for (Unit u = pieces[n] == null ? null : pieces[n].units.head; u != null; u = u.next) {
				u.sprite.setParent((ContainerNode) null);
			}
		}
		for (Unit u = this.board.removed.head; u != null; u = u.next) {
			u.sprite.setParent((ContainerNode) null);
		}
		for (int n = 0; this.sprites != null && n < 4; n++) {
			this.sprites[n].setParent((ContainerNode) null);
		}
		this.view = null;
	}

	/**
	 * Kind 2: the markers of the target column.
	 */
	public final void releaseSprites() {
		Label[] labels = { this.leftMarker, this.rightMarker };
		for (int n = 0; n < 2; n++) {
			if (labels[n] != null) {
				labels[n].setParent((ContainerNode) null);
			}
		}
	}

	/**
	 * Kind 9: the pointers and markers of the coloured rows.
	 */
	public final void releaseColorSprites() {
		this.releaseSprites();
		Label[] labels = { this.leftPointer, this.rightPointer };
		for (int n = 0; n < 2; n++) {
			if (labels[n] != null) {
				labels[n].setParent((ContainerNode) null);
			}
		}
	}

	/**
	 * Kind 5: the piece timer stops.
	 */
	public final void stopTimer() {
		this.speed = Integer.MAX_VALUE;
	}

	public final void dispose() {
		release(this.resource);
		this.resource = null;
		this.current = null;
		this.held = null;
		this.view = null;
		this.screen = null;
	}

	/**
	 * A new piece from the queue starts at the spawn point.
	 */
	public final void applyKick(Piece piece) {
		piece.reset();
	}

	/**
	 * True while the falling piece is in the air.
	 */
	public final boolean isAirborne() {
		return this.state.get() == 4;
	}

	/**
	 * Kinds 1, 3 and 4, whose fixed blocks stay through clears, let blocks drop into the holes a
	 * clear leaves; cut blocks split into single units first.
	 */
	public final boolean canDrop() {
		return this.kind == 1 || this.kind == 3 || this.kind == 4;
	}

	/**
	 * Damage stage 0, 1 or 2 of a hard block after step hits.
	 */
	public final int findColumn(int step) {
		return step > 3 ? 2 : step - 1;
	}

	public static Renderer loadSprite(byte frame) {
		return host.sprites;
	}

	public static Unit firstPiece(Owner units) {
		return units.head;
	}

	public static Unit findByType(int index, Owner units) {
		Unit u = units.head;
		while (u != null && u.index != index) {
			u = u.next;
		}
		return u;
	}

	public static Unit cellValue(Owner units) {
		return units.head;
	}
}
