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
	 * otherwise a new slot whose reader is queued on host.events.
	 */
	public static ObjectSlot load(int id) {
		return ((InputHandler) host.controller).model.script.open(id);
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
		ObjectSlot slot = ((InputHandler) host.controller).model.script.pin(id);
		if (!slot.isActive()) {
			host.events.removeElement(slot.current);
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

	public static short[] makeShorts2(short a, short b) {
		return new short[] { a, b };
	}

	public static int maskShift(int value, int mask, int shift) {
		return (value & mask) >> shift;
	}

	public static boolean testBit(int mask, int bit) {
		return (mask & 1 << bit) != 0;
	}

	// ---------------------------------------------------------------- random

	private static Random generator() {
		if (generator == null || generatorSeed != host.level) {
			generatorSeed = host.level;
			generator = new Random(generatorSeed);
		}
		return generator;
	}

	/**
	 * A number from low to high, both included, drawn from the generator seeded by host.level.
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

	public static InputHandler getDataStore() {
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
		return ((InputHandler) host.controller).model.timers;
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

	public static Scheduler getMenu() {
		return host.board;
	}

	/**
	 * Re-entrant: a thread that holds the lock may take it again, and must release it as often.
	 */
	public static void acquireLock() {
		Scheduler menu = getMenu();
		synchronized (menu) {
			Thread self = Thread.currentThread();
			while (lockOwner != null && lockOwner != self) {
				try {
					menu.wait();
				} catch (InterruptedException e) {
				}
			}
			lockOwner = self;
			lockDepth++;
		}
	}

	public static void releaseLock() {
		Scheduler menu = getMenu();
		synchronized (menu) {
			if (lockOwner == Thread.currentThread() && --lockDepth == 0) {
				lockOwner = null;
				menu.notifyAll();
			}
		}
	}

	// ================================================================ the match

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
	public StateSlot timer;
	public Audio animations;
	public Audio flashes;
	public ContainerNode clockNode;
	public Label leftMarker;
	public Label rightMarker;
	public Label leftPointer;
	public Label rightPointer;
	public Label[] markers;
	public Label[] columnMarkers;
	public Sprite[] sprites;

	public Game(int kind) {
		this.kind = (byte) kind;
	}

	// TODO gameplay: every method below
	public final void setMode(byte mode) { }
	public final boolean isDone() { return false; }
	public final void readHeader(int stride) { }
	public final void start() { }
	public final void configure(int a, int b, int c, byte specialType) { }
	public final void fillRows(int rows, int type) { }
	public final void setRange(int low, int high) { }
	public final void startClock() { }
	public final void attach(StageScreen screen) { }
	public final void tick(int delta) { }
	public final boolean isReady() { return false; }
	public final void reset() { }
	public final boolean isPlaying() { return false; }
	public final boolean hasWon() { return false; }
	public final boolean isClearing() { return false; }
	public final void onRowsCleared() { }
	public final Piece createPiece(byte type) { return null; }
	public final void step(int move) { }
	public final short[] colorImage(int color) { return null; }
	public final void place(Piece piece) { }
	public final void stopMove() { }
	public final void settle() { }
	public final void settleSingle() { }
	public final void spawnNext() { }
	public final void resetMove() { }
	public final void updateGhost() { }
	public final void playSound(byte sound) { }
	public final void setFastDrop(boolean fast) { }
	public final void pause() { }
	public final boolean showsNext() { return false; }
	public final int nextLabel() { return 0; }
	public final int titleId() { return 0; }
	public final int hintId() { return 0; }
	public final Text summary() { return new Text(); }
	public final void releaseView() { }
	public final void releaseSprites() { }
	public final void releaseColorSprites() { }
	public final void stopTimer() { }
	public final void dispose() { }
	public final void applyKick(Piece piece) { }
	public final boolean isAirborne() { return false; }
	public final boolean canDrop() { return false; }
	public final int findColumn(int step) { return 0; }
	public static Renderer loadSprite(byte frame) { return host.sprites; }
	public static Unit firstPiece(Owner units) { return units.head; }
	public static Unit findByType(int index, Owner units) { return null; }
	public static Unit cellValue(Owner units) { return units.head; }
}
