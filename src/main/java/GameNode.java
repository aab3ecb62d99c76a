/*
 * GameNode is one general node type whose behaviour is chosen by a numeric code. Each constructor
 * switches on its kind argument and calls NodeUtil.init with a code and further numbers. It then
 * fills the untyped slots array and the short fields, often building child nodes. The methods
 * release, configure, paint and load switch on state, whose case values are codes passed to
 * NodeUtil.init, so each code gets its own teardown, event, drawing and reading branch. Nodes link
 * through slots and through shared roots from Game.getMain, Game.getSound and Game.globals, and
 * playerUpdate reacts to finished or stopped MMAPI players.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Implements PlayerListener so that playerUpdate receives player events. Every constructor branch
 * starts with NodeUtil.init, because the slots array and the Game/NodeUtil accessors are used
 * right after it. In these constructors every slot index written stays below init's second
 * argument, and every Game.setInt index stays below its fifth.
 */
public class GameNode implements PlayerListener {
	/**
	 * Per-code storage: each code decides what an index holds (child nodes, arrays, names, a
	 * stream, a player), so every read casts to whatever that code wrote there.
	 */
	public Object[] slots;
	/**
	 * The code that release, configure, paint and load dispatch on.
	 */
	public short state;
	public short width;
	public short height;
	/**
	 * On the node passed to paint as canvas this is 1 while text lying wholly inside the clip is
	 * drawn and 0 otherwise; several constructors reset it to 0 or set another starting value.
	 */
	public short flags;
	/**
	 * With x, width and height this is a node's rectangle in paint and in configure event 13; on
	 * the canvas node the four fields are read as the current clip.
	 */
	public short y;
	public short x;

	/**
	 * Builds nodes that take two ints. Most codes pass them to NodeUtil.assignPair, codes 58 and
	 * 136 use NodeUtil.storePair, code 37 stores them as ints, and code 153 uses them as an array
	 * length and a stored value. A kind not listed falls back to code 60.
	 */
	public GameNode(int first, int second, int kind) {
		switch (kind) {
			default:
				NodeUtil.init((short) 60, 11, 0, -1, 5, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				break;
			// Kinds 9 and 118 both produce code 118 here, while the seven-int constructor at the
			// end builds code 9.
			case 9:
			case 118:
				NodeUtil.init((short) 118, 11, 0, -1, 4, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				break;
			case 19:
				NodeUtil.init((short) 19, 11, 0, -1, 5, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				break;
			case 32:
				NodeUtil.init((short) 32, 11, 0, -1, 5, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				break;
			case 37:
				NodeUtil.init((short) 37, 2, 0, -1, 3, 0, 0, -1, this);
				// Code 37 does not use assignPair: first goes to int 0, second to int 2, and int 1
				// gets the fixed 401.
				Game.setInt(1, 401, this);
				Game.setInt(0, first, this);
				Game.setInt(2, second, this);
				break;
			case 43:
				NodeUtil.init((short) 43, 13, 0, -1, 6, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				slots[12] = null;
				// Int 5 starts at -1 and slot 12 gets an empty array of five Names; release for
				// code 43 drops this array again.
				Game.setInt(5, -1, this);
				slots[12] = new Name[5];
				break;
			// Kinds 58 and 138 both produce code 58; code 138 itself comes only from the four-int
			// constructor.
			case 58:
			case 138:
				NodeUtil.init((short) 58, 9, 0, -1, 4, 0, 0, -1, this);
				NodeUtil.storePair(first, second, this);
				break;
			case 90:
				NodeUtil.init((short) 90, 12, 0, -1, 6, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				// Slot 11 starts empty; release for code 90 clears its entries only when it is
				// non-null, so leaving it null is allowed.
				slots[11] = null;
				break;
			case 126:
				NodeUtil.init((short) 126, 10, 0, -1, 4, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				break;
			case 132:
				NodeUtil.init((short) 132, 13, 0, -1, 7, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				Game.setInt(5, -1, this);
				break;
			case 136:
				// Code 136 sets short 1 to 5, short 0 to 0, int 3 to 8, width 0 and height 1.
				NodeUtil.init((short) 136, 26, 2, 9, 4, 0, 0, -1, this);
				NodeUtil.storePair(first, second, this);
				Game.setShort(1, (short) 5, this);
				width = 0;
				Game.setShort(0, (short) 0, this);
				height = 1;
				// The next line resets flags on the node reached through slot 12 of the main
				// node's slot 12, so the main node and that chain must already exist or this
				// constructor throws.
				Game.setInt(3, 8, this);
				((GameNode) ((GameNode) Game.getMain().slots[12]).slots[12]).flags = 0;
				break;
			case 137:
				NodeUtil.init((short) 137, 13, 0, -1, 5, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				break;
			case 153:
				NodeUtil.init((short) 153, 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				// Code 153 keeps second as int 0; slot 1 stays null when first is 0 and otherwise
				// becomes an int array of length first, which throws for a negative first.
				Game.setInt(0, second, this);
				if (first != 0) {
					slots[1] = new int[first];
				}
				break;
			case 159:
				NodeUtil.init((short) 159, 11, 0, -1, 4, 0, 0, -1, this);
				NodeUtil.assignPair(first, second, this);
				break;
		}
	}

	/**
	 * Builds nodes that keep a reference to another node. The position of that node depends on the
	 * code: slot 1 for the default code 15 and code 81, slot 2 for codes 72 and 103, slot 4 for
	 * code 124.
	 */
	public GameNode(GameNode parent, int kind) {
		switch (kind) {
			default:
				// Unknown kinds give code 15, which also allocates a nine-entry child array in
				// slot 0.
				NodeUtil.init((short) 15, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = null;
				slots[1] = parent;
				slots[0] = new GameNode[9];
				break;
			case 72:
				NodeUtil.init((short) 72, 3, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				slots[2] = parent;
				break;
			case 81:
				NodeUtil.init((short) 81, 2, 0, -1, 3, 0, 0, -1, this);
				slots[1] = parent;
				// Code 81 stores 150 as int 1 and zeroes ints 0 and 2.
				Game.setInt(1, 150, this);
				Game.setInt(0, 0, this);
				Game.setInt(2, 0, this);
				break;
			case 103:
				NodeUtil.init((short) 103, 4, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				slots[2] = parent;
				// Code 103 gets a seven-byte buffer in slot 3.
				slots[3] = new byte[7];
				break;
			case 124:
				// Code 124 builds a 40 by 10 grid of node cells in slot 1 and 40 code-52 nodes in
				// slot 5, one per row; int 1 records the row count 40. Slots 2 and 3 hold two
				// code-59 nodes, which release for code 124 clears through Game.clear.
				NodeUtil.init((short) 124, 6, 0, -1, 2, 0, 0, -1, this);
				slots[1] = (GameNode[][]) null;
				slots[5] = null;
				Game.setInt(1, 40, this);
				slots[4] = parent;
				GameNode firstList = new GameNode(59);
				slots[2] = firstList;
				GameNode secondList = new GameNode(59);
				slots[3] = secondList;
				slots[1] = new GameNode[40][10];
				slots[5] = new GameNode[40];
				int row = 0;
				// Each of the 40 rows gets its own code-52 node, which itself holds ten empty
				// Frame slots, and ten null cells in the grid.
				while (row < 40) {
					((GameNode[]) slots[5])[row] = new GameNode(52);
					int column = 0;
					while (column < 10) {
						((GameNode[][]) slots[1])[row][column] = null;
						column++;
					}
					row++;
				}
				break;
		}
	}

	/**
	 * Builds pair nodes. Most codes store first in slot 0 and second in slot 1 and zero flags;
	 * unknown kinds give code 151.
	 */
	public GameNode(GameNode first, GameNode second, int kind) {
		switch (kind) {
			default:
				NodeUtil.init((short) 151, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 3:
				NodeUtil.init((short) 3, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 12:
				// Code 12 is the exception: it stores only second, in slot 0, and does not read
				// first.
				NodeUtil.init((short) 12, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = second;
				break;
			case 22:
				NodeUtil.init((short) 22, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 31:
				NodeUtil.init((short) 31, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 39:
				NodeUtil.init((short) 39, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 73:
				NodeUtil.init((short) 73, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 78:
				NodeUtil.init((short) 78, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 89:
				NodeUtil.init((short) 89, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 109:
				// Code 109 differs from the other pair codes only in the numbers passed to init.
				NodeUtil.init((short) 109, 3, 0, -1, 1, 2, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 135:
				NodeUtil.init((short) 135, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
			case 152:
				NodeUtil.init((short) 152, 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = first;
				slots[1] = second;
				this.flags = 0;
				break;
		}
	}

	/**
	 * Builds nodes bound to three others through Game.bindNodes, then sets ints 3 and 2 per code.
	 * The default code 139 and code 38 set both to 0, codes 134 and 99 set int 3 to 1, code 48
	 * sets int 2 to 6000, and code 116 sets neither.
	 */
	public GameNode(GameNode first, GameNode second, GameNode third, int kind) {
		switch (kind) {
			default:
				NodeUtil.init((short) 139, 10, 0, -1, 5, 0, 0, -1, this);
				Game.bindNodes(first, second, third, this);
				Game.setInt(3, 0, this);
				Game.setInt(2, 0, this);
				break;
			case 38:
				NodeUtil.init((short) 38, 10, 0, -1, 5, 0, 0, -1, this);
				Game.bindNodes(first, second, third, this);
				Game.setInt(3, 0, this);
				Game.setInt(2, 0, this);
				break;
			case 116:
				NodeUtil.init((short) 116, 7, 0, -1, 5, 0, 0, -1, this);
				Game.bindNodes(first, second, third, this);
				break;
			case 134:
				NodeUtil.init((short) 134, 10, 0, -1, 5, 0, 0, -1, this);
				Game.bindNodes(first, second, third, this);
				Game.setInt(3, 1, this);
				Game.setInt(2, 0, this);
				break;
			case 48:
				NodeUtil.init((short) 48, 10, 0, -1, 5, 0, 0, -1, this);
				Game.bindNodes(first, second, third, this);
				Game.setInt(3, 0, this);
				Game.setInt(2, 6000, this);
				break;
			case 99:
				NodeUtil.init((short) 99, 11, 0, -1, 5, 0, 0, -1, this);
				Game.bindNodes(first, second, third, this);
				Game.setInt(3, 1, this);
				Game.setInt(2, 0, this);
				break;
		}
	}

	/**
	 * Builds a code-113 byte buffer of the given length and records that length as int 0; the kind
	 * argument is not read, and a negative size throws when the array is made.
	 */
	public GameNode(int size, int kind) {
		NodeUtil.init((short) 113, 2, 0, -1, 2, 0, 0, -1, this);
		slots[1] = null;
		Game.setInt(0, size, this);
		slots[1] = new byte[size];
	}

	/**
	 * Kind 0 gives code 0 with two slots; any other kind gives code 101 with three. Both hand the
	 * values to NodeUtil.setValues.
	 */
	public GameNode(int[] values, int kind) {
		if (kind != 0) {
			NodeUtil.init((short) 101, 3, 2, 0, 0, -1, 0, -1, this);
			NodeUtil.setValues(values, this);
			return;
		}
		NodeUtil.init((short) 0, 2, 2, 0, 0, -1, 0, -1, this);
		NodeUtil.setValues(values, this);
	}

	/**
	 * Builds a code-138 node: the pair goes through storePair, value becomes int 4, and int 3 is
	 * set to 1.
	 */
	public GameNode(int first, int second, int value, int kind) {
		NodeUtil.init((short) 138, 9, 0, -1, 6, 0, 0, -1, this);
		NodeUtil.storePair(first, second, this);
		Game.setInt(4, value, this);
		Game.setInt(3, 1, this);
	}

	/**
	 * Any kind other than 46 gives a code-156 node holding a copy of source in slot 1, after which
	 * NodeUtil.load runs on it. Kind 46 opens a resource and reads a header from it.
	 */
	public GameNode(Name source, int kind) {
		if (kind != 46) {
			NodeUtil.init((short) 156, 3, 0, -1, 0, -1, 0, -1, this);
			slots[2] = null;
			Name copy = new Name(source);
			slots[1] = copy;
			NodeUtil.load(this);
			return;
		}
		NodeUtil.init((short) 46, 4, 0, -1, 5, 0, 0, -1, this);
		slots[1] = new byte[4];
		Name path = new Name();
		slots[2] = path;
		Name target = (Name) slots[2];
		// For kind 46 the path in slot 2 is nameOf(46), then source, then nameOf(47), joined by
		// Game.append and copied into the new Name.
		Name extension = NodeUtil.nameOf((short) 47);
		Name file = Game.append(source.data, extension);
		NodeUtil.copyInto(Game.append(NodeUtil.nameOf((short) 46).data, file), target);
		Game.openStream(0, this);
		// the stream is only set when the resource could be opened
		if ((InputStream) slots[3] != null) {
			// Int 1 is set to 4096 before any read, and int 4 takes that same value.
			Game.setInt(1, 4096, this);
			Game.setInt(4, NodeUtil.getInt(1, this), this);
			int firstValue = NodeUtil.readInt(this);
			int secondValue = NodeUtil.readInt(this);
			// After the two header ints are read, int 2 is advanced by 8.
			Game.setInt(2, NodeUtil.getInt(2, this) + 8, this);
			// firstValue becomes secondValue when it is zero or larger. For example 0 and 300 give
			// 300, 500 and 200 give 200, and 100 and 300 keep 100. The result goes to ints 4 and
			// 3, and secondValue to int 1.
			if (firstValue == 0 || secondValue < firstValue) {
				firstValue = secondValue;
			}
			Game.setInt(4, firstValue, this);
			Game.setInt(1, secondValue, this);
			Game.setInt(3, firstValue, this);
			// Game.finishStream runs only on the path where the stream was opened.
			Game.finishStream(0, this);
		}
	}

	/**
	 * Code 150 copies both names, and the order is swapped: second goes to slot 1, first to slot
	 * 2.
	 */
	public GameNode(Name first, Name second, int kind) {
		NodeUtil.init((short) 150, 3, 0, -1, 1, 0, 0, -1, this);
		Name firstCopy = new Name(first);
		slots[2] = firstCopy;
		Name secondCopy = new Name(second);
		slots[1] = secondCopy;
	}

	/**
	 * Builds a code-145 group: a copy of the name in slot 2, count as int 0, and the members array
	 * itself, not a copy, in slot 1.
	 */
	public GameNode(Name group, GameNode[] members, int count, int kind) {
		NodeUtil.init((short) 145, 3, 0, -1, 2, 0, 0, -1, this);
		slots[1] = null;
		Name groupCopy = new Name(group);
		slots[2] = groupCopy;
		Game.setInt(0, count, this);
		slots[1] = members;
	}

	/**
	 * Builds nodes from a code alone; a kind not listed gives code 21. Codes 1, 4, 5, 25, 62, 84,
	 * 93, 123, 133, 148 and 157 call Game.prepare, then set extended int 19 to 2 and extended int
	 * 14 to a per-code constant; code 147 only calls Game.prepare.
	 */
	public GameNode(int kind) {
		switch (kind) {
			default:
				NodeUtil.init((short) 21, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 1:
				// Code 1 also marks extended ints 23 to 26 with -1.
				NodeUtil.init((short) 1, 24, 5, 0, 27, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(26, -1, this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtInt(24, -1, this);
				NodeUtil.setExtInt(25, -1, this);
				NodeUtil.setExtInt(14, 655380, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 2:
				// Code 2 stores 1000 as int 2 and a fixed constant as int 0.
				NodeUtil.init((short) 2, 8, 0, -1, 3, 0, 0, -1, this);
				Game.setInt(2, 1000, this);
				Game.setInt(0, 1081377, this);
				break;
			case 4: {
				NodeUtil.init((short) 4, 25, 4, 0, 24, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtInt(14, 688149, this);
				NodeUtil.setExtInt(19, 2, this);
				// Code 4 holds a code-74 child in slot 24.
				GameNode child = new GameNode(74);
				slots[24] = child;
				break;
			}
			case 5:
				// Code 5 also sets extended shorts: 7 and 8 to -1, 6 and 9 to 6, and 5 and 4 to 1.
				NodeUtil.init((short) 5, 26, 10, 0, 24, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtShort(7, (short) -1, this);
				NodeUtil.setExtShort(8, (short) -1, this);
				NodeUtil.setExtShort(6, (short) 6, this);
				NodeUtil.setExtShort(9, (short) 6, this);
				NodeUtil.setExtInt(14, 622611, this);
				NodeUtil.setExtInt(19, 2, this);
				NodeUtil.setExtShort(5, (short) 1, this);
				NodeUtil.setExtShort(4, (short) 1, this);
				break;
			case 6: {
				NodeUtil.init((short) 6, 8, 0, -1, 1, 0, 0, -1, this);
				// Code 6 keeps a Vector in slot 6 that starts with no capacity and grows by 32
				// entries; release for code 79 removes nodes from a Vector at slot 6 of
				// Game.globals.
				Vector queue = new Vector(0, 32);
				slots[6] = queue;
				break;
			}
			case 7:
				// Codes 7, 35, 110 and 155 share this pattern: NodeUtil.setupWidget, then widget
				// short 1 set to -1.
				NodeUtil.init((short) 7, 6, 4, 2, 0, -1, 0, -1, this);
				NodeUtil.setupWidget(this);
				Game.setWidgetShort(1, (short) -1, this);
				break;
			case 8:
				NodeUtil.init((short) 8, 2, 0, -1, 3, 0, 0, -1, this);
				NodeUtil.prepareData(this);
				break;
			// Kinds 10, 46 and 53 all give code 10 here; codes 46 and 53 themselves are built only
			// by the Name and resource constructors.
			case 10:
			case 46:
			case 53:
				NodeUtil.init((short) 10, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 11:
				NodeUtil.init((short) 11, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 13:
				NodeUtil.init((short) 13, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 14:
				NodeUtil.init((short) 14, 2, 0, -1, 0, -1, 0, -1, this);
				break;
			case 17: {
				// Code 17 registers itself in slot 4 of Game.globals and holds a code-70 node in
				// slot 0.
				NodeUtil.init((short) 17, 2, 0, -1, 0, -1, 0, -1, this);
				slots[1] = null;
				height = 255;
				GameNode mixer = new GameNode(70);
				slots[0] = mixer;
				// Shifting by 0 leaves the value unchanged, so x becomes 255, the same as height.
				x = (short) (height << 0);
				Game.globals.slots[4] = this;
				GameNode[] channels = new GameNode[1];
				int index = 0;
				// The loop runs once, so slot 1 is an array holding a single code-65 node.
				while (index < 1) {
					channels[index] = new GameNode(65);
					index++;
				}
				slots[1] = channels;
				break;
			}
			case 18: {
				NodeUtil.init((short) 18, 3, 0, -1, 0, -1, 0, -1, this);
				// Code 18 starts with an empty String in slot 1; load for code 88 replaces it with
				// a media type, and load for code 18 fills slot 0 with bytes.
				String type = new String();
				slots[1] = type;
				slots[0] = null;
				break;
			}
			case 20:
				NodeUtil.init((short) 20, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 24:
				NodeUtil.init((short) 24, 1, 0, -1, 0, -1, 0, -1, this);
				break;
			case 25:
				NodeUtil.init((short) 25, 26, 5, 0, 23, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(14, 720918, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 26: {
				NodeUtil.init((short) 26, 3, 0, -1, 5, 0, 0, -1, this);
				slots[2] = null;
				Game.setInt(0, 0, this);
				// Code 26 creates a code-7 widget in slot 1 and writes itself into the widget's
				// slot 5 as a back-reference; slot 2 is an int array of 13.
				GameNode widget = new GameNode(7);
				slots[1] = widget;
				((GameNode) slots[1]).slots[5] = this;
				slots[2] = new int[13];
				break;
			}
			case 27: {
				// Code 27 copies the five codes 3, 17, 18, 20 and 23 into a new short array in
				// slot 0, with flags 3 and height 2.
				NodeUtil.init((short) 27, 1, 0, -1, 0, -1, 0, -1, this);
				slots[0] = null;
				this.flags = 3;
				height = 2;
				short[] kinds = new short[5];
				kinds[0] = 3;
				kinds[1] = 17;
				kinds[2] = 18;
				kinds[3] = 20;
				kinds[4] = 23;
				slots[0] = new short[5];
				int index = 0;
				while (index < 5) {
					((short[]) slots[0])[index] = kinds[index];
					index++;
				}
				break;
			}
			case 28:
				// Codes 28 and 64 are built the same way: slot 1 empty and int 1 set to 17.
				NodeUtil.init((short) 28, 2, 0, -1, 3, 0, 0, -1, this);
				slots[1] = null;
				Game.setInt(1, 17, this);
				break;
			case 29:
				// Code 29 is a widget with short 1 set to -1 and short 4 set to 1.
				NodeUtil.init((short) 29, 10, 6, 2, 2, 5, 0, -1, this);
				NodeUtil.setupWidget(this);
				Game.setWidgetShort(1, (short) -1, this);
				Game.setWidgetShort(4, (short) 1, this);
				break;
			case 33:
				NodeUtil.init((short) 33, 2, 0, -1, 2, 0, 0, -1, this);
				// Code 33 starts with int 0 at 50.
				Game.setInt(0, 50, this);
				break;
			case 34:
				NodeUtil.init((short) 34, 7, 0, -1, 2, 0, 0, -1, this);
				break;
			case 35:
				NodeUtil.init((short) 35, 6, 4, 2, 0, -1, 0, -1, this);
				NodeUtil.setupWidget(this);
				Game.setWidgetShort(1, (short) -1, this);
				break;
			case 36:
				NodeUtil.init((short) 36, 3, 0, -1, 0, -1, 0, -1, this);
				break;
			case 38:
			case 48:
			case 99:
			case 116:
			case 129:
			case 134:
			case 139:
				NodeUtil.init((short) 129, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 40: {
				NodeUtil.init((short) 40, 2, 0, -1, 0, -1, 0, -1, this);
				// Code 40 holds a code-49 child in slot 1 and the first channel of the sound node
				// in slot 0. Game.getSound must already hold a channel array in slot 1, or this
				// throws.
				GameNode child = new GameNode(49);
				slots[1] = child;
				GameNode firstChannel = ((GameNode[]) Game.getSound().slots[1])[0];
				slots[0] = firstChannel;
				Game.attach(this);
				break;
			}
			case 41:
				NodeUtil.init((short) 41, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 42:
				NodeUtil.init((short) 42, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 44:
				NodeUtil.init((short) 44, 8, 0, -1, 2, 0, 0, -1, this);
				Game.setInt(0, 1114146, this);
				break;
			case 45:
				NodeUtil.init((short) 45, 3, 0, -1, 3, 0, 0, -1, this);
				NodeUtil.prepareData(this);
				slots[2] = null;
				break;
			case 49:
				NodeUtil.init((short) 49, 3, 0, -1, 0, -1, 0, -1, this);
				break;
			case 50:
				NodeUtil.init((short) 50, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 51:
				NodeUtil.init((short) 51, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 52: {
				// Code 52 holds ten Frame slots, all null at first.
				NodeUtil.init((short) 52, 1, 0, -1, 0, -1, 0, -1, this);
				slots[0] = null;
				slots[0] = new Frame[10];
				int index = 0;
				while (index < 10) {
					((Frame[]) slots[0])[index] = null;
					index++;
				}
				break;
			}
			case 54:
				NodeUtil.init((short) 54, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 55:
				NodeUtil.init((short) 55, 3, 0, -1, 1, 0, 0, -1, this);
				NodeUtil.prepareShape(this);
				break;
			case 56:
				NodeUtil.init((short) 56, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 59: {
				// Code 59 wraps a single code-69 child; code 124 builds two of these.
				NodeUtil.init((short) 59, 1, 0, -1, 0, -1, 0, -1, this);
				GameNode child = new GameNode(69);
				slots[0] = child;
				break;
			}
			case 61:
				NodeUtil.init((short) 61, 3, 0, -1, 1, 0, 0, -1, this);
				break;
			case 62:
				NodeUtil.init((short) 62, 24, 4, 0, 23, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(14, 458766, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 63:
				// Code 63 starts with x -1, y 5, ints 1 and 2 at -1, int 3 at 0, width 1, height 0
				// and flags 0.
				NodeUtil.init((short) 63, 3, 0, -1, 4, 0, 0, -1, this);
				slots[2] = null;
				slots[1] = null;
				x = -1;
				y = 5;
				Game.setInt(1, -1, this);
				Game.setInt(2, -1, this);
				Game.setInt(3, 0, this);
				width = 1;
				height = 0;
				this.flags = 0;
				break;
			case 64:
				NodeUtil.init((short) 64, 2, 0, -1, 3, 0, 0, -1, this);
				slots[1] = null;
				Game.setInt(1, 17, this);
				break;
			// Code 65 wraps a code-130 child, whose y is 255; code 17 builds one of these as its
			// channel.
			case 65: {
				NodeUtil.init((short) 65, 2, 0, -1, 0, -1, 0, -1, this);
				GameNode child = new GameNode(130);
				slots[0] = child;
				break;
			}
			case 66:
				NodeUtil.init((short) 66, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 67:
				NodeUtil.init((short) 67, 0, 0, -1, 0, -1, 0, -1, this);
				Game.attach(this);
				break;
			case 68:
				NodeUtil.init((short) 68, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 69:
				NodeUtil.init((short) 69, 1, 0, -1, 0, -1, 0, -1, this);
				break;
			case 70:
				// Code 70 holds four node entries in slot 1 and four ints in slot 2.
				NodeUtil.init((short) 70, 3, 0, -1, 1, 0, 0, -1, this);
				slots[1] = new GameNode[4];
				slots[2] = new int[4];
				break;
			case 71:
				NodeUtil.init((short) 71, 4, 0, -1, 1, 0, 0, -1, this);
				NodeUtil.prepareShape(this);
				break;
			case 74:
				NodeUtil.init((short) 74, 1, 0, -1, 2, 0, 0, -1, this);
				break;
			case 76:
				// Code 76 sets widget short 4 to 1 and later back to 0, so the final values are
				// short 1 = -1, short 4 = 0, short 7 = 1 and ints 2 and 3 = -1; load for code 76
				// overwrites shorts 7 and 6.
				NodeUtil.init((short) 76, 10, 8, 2, 4, 5, 0, -1, this);
				NodeUtil.setupWidget(this);
				Game.setWidgetShort(1, (short) -1, this);
				Game.setWidgetShort(4, (short) 1, this);
				Game.setWidgetInt(2, -1, this);
				Game.setWidgetInt(3, -1, this);
				Game.setWidgetShort(7, (short) 1, this);
				Game.setWidgetShort(4, (short) 0, this);
				break;
			case 77:
				NodeUtil.init((short) 77, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 79:
				NodeUtil.init((short) 79, 6, 0, -1, 6, 0, 0, -1, this);
				this.flags = 0;
				break;
			case 80:
				NodeUtil.init((short) 80, 1, 0, -1, 1, 0, 0, -1, this);
				// Code 80 zeroes int 0 before Game.apply(3) runs on it.
				Game.setInt(0, 0, this);
				Game.apply(3, this);
				break;
			case 82: {
				// Code 82 keeps slots 3 and 4 empty, int 2 at 0 and an empty Name in slot 2.
				NodeUtil.init((short) 82, 5, 0, -1, 3, 0, 0, -1, this);
				slots[3] = null;
				slots[4] = null;
				Game.setInt(2, 0, this);
				Name name = new Name();
				slots[2] = name;
				break;
			}
			case 83:
				NodeUtil.init((short) 83, 2, 0, -1, 0, -1, 0, -1, this);
				break;
			case 84:
				NodeUtil.init((short) 84, 24, 5, 0, 27, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtInt(26, -1, this);
				NodeUtil.setExtInt(25, -1, this);
				NodeUtil.setExtInt(14, 589842, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 85:
				NodeUtil.init((short) 85, 3, 0, -1, 0, -1, 0, -1, this);
				// Code 85 keeps a three-entry short array in slot 2, which configure event 8 fills
				// and paint uses as the fill color.
				NodeUtil.setupWidget(this);
				slots[2] = new short[3];
				break;
			case 87:
				NodeUtil.init((short) 87, 2, 0, -1, 0, -1, 0, -1, this);
				break;
			case 88: {
				NodeUtil.init((short) 88, 1, 0, -1, 0, -1, 0, -1, this);
				// Code 88 wraps a code-18 node; load for code 88 replaces it with a fresh one.
				GameNode child = new GameNode(18);
				slots[0] = child;
				break;
			}
			case 92:
				// Codes 92 and 140 use Game.prepareView instead of setupWidget.
				NodeUtil.init((short) 92, 12, 9, 2, 2, 5, 0, -1, this);
				Game.prepareView(this);
				break;
			case 93:
				NodeUtil.init((short) 93, 24, 4, 0, 29, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtInt(27, -1, this);
				NodeUtil.setExtInt(25, -1, this);
				NodeUtil.setExtInt(26, -1, this);
				NodeUtil.setExtInt(28, -1, this);
				NodeUtil.setExtInt(24, -1, this);
				NodeUtil.setExtInt(14, 753687, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 94:
				NodeUtil.init((short) 94, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 96:
				NodeUtil.init((short) 96, 19, 0, -1, 0, -1, 0, -1, this);
				break;
			case 98:
				NodeUtil.init((short) 98, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 100:
				NodeUtil.init((short) 100, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 104:
				NodeUtil.init((short) 104, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 106:
				NodeUtil.init((short) 106, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 107:
				NodeUtil.init((short) 107, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 108: {
				NodeUtil.init((short) 108, 5, 0, -1, 0, -1, 0, -1, this);
				// Code 108 creates a code-7 widget in slot 4 and writes itself into the widget's
				// slot 5, the same back-reference as code 26.
				GameNode widget = new GameNode(7);
				slots[4] = widget;
				((GameNode) slots[4]).slots[5] = this;
				break;
			}
			case 110:
				NodeUtil.init((short) 110, 5, 4, 2, 0, -1, 0, -1, this);
				NodeUtil.setupWidget(this);
				Game.setWidgetShort(1, (short) -1, this);
				break;
			case 112:
				NodeUtil.init((short) 112, 2, 0, -1, 0, -1, 0, -1, this);
				break;
			case 114:
				NodeUtil.init((short) 114, 1, 0, -1, 1, 0, 0, -1, this);
				Game.setInt(0, 0, this);
				break;
			case 115:
				NodeUtil.init((short) 115, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 117:
				NodeUtil.init((short) 117, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 119: {
				NodeUtil.init((short) 119, 4, 0, -1, 0, -1, 0, -1, this);
				// Code 119 holds the names "static", "wap", "wapstatic" and "NULL" in slots 1, 3,
				// 2 and 0.
				Name staticName = new Name(NodeUtil.toName("static"));
				slots[1] = staticName;
				Name wapName = new Name(NodeUtil.toName("wap"));
				slots[3] = wapName;
				Name wapStaticName = new Name(NodeUtil.toName("wapstatic"));
				slots[2] = wapStaticName;
				new Name(NodeUtil.toName(""));
				Name nullName = new Name(NodeUtil.toName("NULL"));
				slots[0] = nullName;
				break;
			}
			case 120: {
				NodeUtil.init((short) 120, 3, 0, -1, 0, -1, 0, -1, this);
				// Code 120 holds a 15-byte buffer in slot 0, set to zero entry by entry.
				slots[0] = new byte[15];
				slots[1] = null;
				int index = 0;
				while (index < 15) {
					((byte[]) slots[0])[index] = 0;
					index++;
				}
				break;
			}
			case 121: {
				// Code 121 is the text widget that paint draws. It starts with an empty Name in
				// slot 5; widget short 2, read by paint as alignment, is 0, and short 4, read as
				// the line count, is 1.
				NodeUtil.init((short) 121, 8, 6, 2, 1, 3, 0, -1, this);
				NodeUtil.setupWidget(this);
				Game.setWidgetShort(2, (short) 0, this);
				Name text = new Name();
				slots[5] = text;
				Game.setWidgetShort(4, (short) 1, this);
				break;
			}
			case 123:
				NodeUtil.init((short) 123, 24, 4, 0, 26, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(25, -1, this);
				NodeUtil.setExtInt(24, -1, this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtInt(14, 786456, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 125:
				NodeUtil.init((short) 125, 0, 0, -1, 0, -1, 0, -1, this);
				break;
			case 127:
				NodeUtil.init((short) 127, 2, 0, -1, 1, 0, 0, -1, this);
				// Code 127 holds nine ints in slot 1 and int 0 at -1, then calls Game.addEntry for
				// 8, 7, 6, 5, 4 and 2, in that order.
				slots[1] = null;
				Game.setInt(0, -1, this);
				slots[1] = new int[9];
				Game.addEntry(8, this);
				Game.addEntry(7, this);
				Game.addEntry(6, this);
				Game.addEntry(5, this);
				Game.addEntry(4, this);
				Game.addEntry(2, this);
				break;
			case 130:
				NodeUtil.init((short) 130, 1, 0, -1, 0, -1, 0, -1, this);
				// Code 130 sets y to 255.
				y = 255;
				break;
			case 131:
				NodeUtil.init((short) 131, 1, 0, -1, 0, -1, 0, -1, this);
				break;
			case 133:
				NodeUtil.init((short) 133, 24, 4, 0, 29, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtInt(28, -1, this);
				NodeUtil.setExtInt(26, -1, this);
				NodeUtil.setExtInt(27, -1, this);
				NodeUtil.setExtInt(25, -1, this);
				NodeUtil.setExtInt(14, 557073, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 140: {
				// Code 140 stores the current time, cut to its low 32 bits by the int cast, as int
				// 0 of Game.globals. It also activates a code-96 child in slot 12 and links itself
				// to slot 8 of the main node.
				NodeUtil.init((short) 140, 13, 9, 2, 2, 5, 0, -1, this);
				Game.prepareView(this);
				Game.setInt(0, (int) System.currentTimeMillis(), Game.globals);
				GameNode child = new GameNode(96);
				slots[12] = child;
				NodeUtil.activate((GameNode) slots[12]);
				NodeUtil.link(this, (GameNode) Game.getMain().slots[8]);
				break;
			}
			case 142:
				NodeUtil.init((short) 142, 6, 9, 2, 0, -1, 0, -1, this);
				NodeUtil.setupWidget(this);
				Game.setWidgetShort(1, (short) -1, this);
				Game.setWidgetShort(8, (short) -1, this);
				break;
			case 143:
				NodeUtil.init((short) 143, 4, 2, 2, 0, -1, 0, -1, this);
				NodeUtil.setupWidget(this);
				break;
			case 144: {
				// Code 144 builds a code-145 group named "a" followed by an empty name. The group
				// holds three byte buffers: 18 bytes at index 0, 180 at index 1 and 10 at index 2.
				NodeUtil.init((short) 144, 1, 0, -1, 0, -1, 0, -1, this);
				Name empty = new Name();
				Name groupName = new Name(Game.append(NodeUtil.toName("a").data, empty));
				GameNode[] buffers = new GameNode[3];
				buffers[1] = new GameNode(180, 113);
				buffers[2] = new GameNode(10, 113);
				buffers[0] = new GameNode(18, 113);
				GameNode group = new GameNode(groupName, buffers, 3, 145);
				slots[0] = group;
				break;
			}
			case 146:
				NodeUtil.init((short) 146, 1, 0, -1, 1, 0, 0, -1, this);
				break;
			case 147:
				NodeUtil.init((short) 147, 24, 4, 0, 23, 1, 0, -1, this);
				Game.prepare(this);
				break;
			case 148:
				NodeUtil.init((short) 148, 31, 6, 0, 28, 1, 0, -1, this);
				Game.prepare(this);
				slots[24] = null;
				NodeUtil.setExtInt(27, -1, this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtInt(24, -1, this);
				NodeUtil.setExtInt(26, -1, this);
				NodeUtil.setExtInt(25, -1, this);
				NodeUtil.setExtShort(5, (short) -1, this);
				NodeUtil.setExtInt(14, 491535, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 149:
				NodeUtil.init((short) 149, 2, 0, -1, 0, -1, 0, -1, this);
				NodeUtil.setupWidget(this);
				break;
			case 153:
				NodeUtil.init((short) 153, 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				Game.setInt(0, 32, this);
				break;
			case 154: {
				// Code 154 holds a code-156 node loaded from the name "gamelib" in slot 0, and
				// 50-entry node and int arrays in slots 1 and 2.
				NodeUtil.init((short) 154, 3, 0, -1, 0, -1, 0, -1, this);
				slots[1] = null;
				slots[2] = null;
				Name empty = new Name();
				GameNode library = new GameNode(Game.append(NodeUtil.toName("gamelib").data, empty), 156);
				slots[0] = library;
				slots[1] = new GameNode[50];
				slots[2] = new int[50];
				break;
			}
			case 155:
				NodeUtil.init((short) 155, 6, 4, 2, 0, -1, 0, -1, this);
				NodeUtil.setupWidget(this);
				Game.setWidgetShort(1, (short) -1, this);
				break;
			case 157:
				// Code 157 also marks extended ints 23 to 25 with -1.
				NodeUtil.init((short) 157, 26, 6, 0, 26, 1, 0, -1, this);
				Game.prepare(this);
				NodeUtil.setExtInt(23, -1, this);
				NodeUtil.setExtInt(24, -1, this);
				NodeUtil.setExtInt(25, -1, this);
				NodeUtil.setExtInt(14, 524304, this);
				NodeUtil.setExtInt(19, 2, this);
				break;
			case 158:
				NodeUtil.init((short) 158, 0, 0, -1, 0, -1, 0, -1, this);
				break;
		}
	}

	/**
	 * Tears down a node according to its code. Child nodes are detached with
	 * NodeUtil.reparent(null, child) and owned ones freed with NodeUtil.dispose. The slot is
	 * cleared after each, so its null check skips it on a second release. Each family then ends
	 * with its own base call: releaseBase, releaseEntity, releaseLink or releaseNode; unknown
	 * codes use releaseBase.
	 */
	public void release() {
		switch (state) {
			case 2:
			case 34:
			case 44:
				// Codes 2, 34 and 44 detach slot 6, drop slot 5 and dispose slot 1.
				if ((GameNode) slots[6] != null) {
					NodeUtil.reparent(null, (GameNode) slots[6]);
				}
				slots[5] = null;
				if ((GameNode) slots[1] != null) {
					NodeUtil.dispose((GameNode) slots[1]);
					slots[1] = null;
				}
				break;
			case 5:
				if ((GameNode) slots[24] != null) {
					Object cleared = null;
					NodeUtil.reparent(null, (GameNode) slots[24]);
					slots[24] = null;
				}
				if ((GameNode) slots[25] != null) {
					NodeUtil.reparent(null, (GameNode) slots[25]);
					slots[25] = null;
				}
				Game.releaseBase(this);
				break;
			case 9:
				// In phase 17, code 9 drops slot 11 and moves slot 12 under slot 8. It also adds
				// the items of slots 6 and 5 to the node Game.find returns for 18 under slot 4.
				// Codes 86 and 105 do the same in phase 19.
				if (Game.getPhase(this) == 17) {
					NodeUtil.reparent(null, (GameNode) slots[11]);
					slots[11] = null;
					NodeUtil.reparent((GameNode) slots[8], (GameNode) slots[12]);
					NodeUtil.refresh((GameNode) slots[12]);
					GameNode target = (GameNode) Game.find(18, (GameNode) slots[4]);
					NodeUtil.addItem(target, Game.itemOf((GameNode) slots[6]));
					NodeUtil.addItem(target, Game.itemOf((GameNode) slots[5]));
				}
				// Slot 10 is only dropped while slot 9 is disposed; this ends with releaseEntity,
				// which codes 118, 159 and 126 also use.
				slots[10] = null;
				if ((GameNode) slots[9] != null) {
					NodeUtil.dispose((GameNode) slots[9]);
					slots[9] = null;
				}
				Game.releaseEntity(this);
				break;
			case 19:
			case 32:
				NodeUtil.releaseNode(this);
				break;
			case 25:
				if ((GameNode) slots[25] != null) {
					NodeUtil.reparent(null, (GameNode) slots[25]);
					slots[25] = null;
				}
				if ((GameNode) slots[24] != null) {
					NodeUtil.reparent(null, (GameNode) slots[24]);
					slots[24] = null;
				}
				Game.releaseBase(this);
				break;
			case 36:
				// Code 36 detaches this node itself, not a child, when slot 2 is set.
				if ((GameNode) slots[2] != null) {
					NodeUtil.reparent(null, this);
				}
				if ((GameNode) slots[0] != null) {
					NodeUtil.dispose((GameNode) slots[0]);
					slots[0] = null;
				}
				break;
			case 38:
				// Codes 38, 48, 134 and 139 run this same sequence; code 99 differs only in
				// detaching slot 10 instead of slot 9.
				if ((GameNode) slots[9] != null) {
					NodeUtil.reparent(null, (GameNode) slots[9]);
					slots[9] = null;
				}
				if ((GameNode) slots[7] != null) {
					NodeUtil.dispose((GameNode) slots[7]);
					slots[7] = null;
				}
				Game.releaseLink(this);
				break;
			case 43:
				slots[12] = null;
				NodeUtil.releaseNode(this);
				break;
			case 48:
				if ((GameNode) slots[9] != null) {
					NodeUtil.reparent(null, (GameNode) slots[9]);
					slots[9] = null;
				}
				if ((GameNode) slots[7] != null) {
					NodeUtil.dispose((GameNode) slots[7]);
					slots[7] = null;
				}
				Game.releaseLink(this);
				break;
			case 58:
				Game.releaseEntity(this);
				break;
			case 60:
				NodeUtil.releaseNode(this);
				break;
			case 79:
				// Code 79 either leaves the shared Vector at slot 6 of Game.globals or, when not
				// queued, drops slot 4; both paths zero flags.
				if (Game.isQueued(this)) {
					((Vector) Game.globals.slots[6]).removeElement(this);
					this.flags = 0;
				} else {
					slots[4] = null;
					this.flags = 0;
				}
				break;
			case 86:
			case 105:
				if (Game.getPhase(this) == 19) {
					NodeUtil.reparent(null, (GameNode) slots[11]);
					slots[11] = null;
					NodeUtil.reparent((GameNode) slots[8], (GameNode) slots[12]);
					NodeUtil.refresh((GameNode) slots[12]);
					GameNode target = (GameNode) Game.find(18, (GameNode) slots[4]);
					NodeUtil.addItem(target, Game.itemOf((GameNode) slots[6]));
					NodeUtil.addItem(target, Game.itemOf((GameNode) slots[5]));
				}
				NodeUtil.releaseNode(this);
				break;
			case 90:
				if ((GameNode[]) slots[11] != null) {
					int index = 0;
					// The loop trusts int 5 as the number of filled entries, so it must not exceed
					// the array length; int 5 then returns to 0.
					while (index < NodeUtil.getInt(5, this)) {
						((GameNode[]) slots[11])[index] = null;
						index++;
					}
				}
				slots[11] = null;
				Game.setInt(5, 0, this);
				NodeUtil.releaseNode(this);
				break;
			case 99:
				if ((GameNode) slots[10] != null) {
					NodeUtil.reparent(null, (GameNode) slots[10]);
					slots[10] = null;
				}
				if ((GameNode) slots[7] != null) {
					NodeUtil.dispose((GameNode) slots[7]);
					slots[7] = null;
				}
				Game.releaseLink(this);
				break;
			case 112:
				if ((GameNode) slots[1] != null) {
					// Code 112 detaches itself only while slot 1 is active, but disposes slot 1
					// either way.
					if (Game.isActive((GameNode) slots[1])) {
						NodeUtil.reparent(null, this);
					}
					NodeUtil.dispose((GameNode) slots[1]);
					slots[1] = null;
				}
				break;
			case 116:
				Game.releaseLink(this);
				break;
			case 118:
			case 159:
				slots[10] = null;
				if ((GameNode) slots[9] != null) {
					NodeUtil.dispose((GameNode) slots[9]);
					slots[9] = null;
				}
				Game.releaseEntity(this);
				break;
			case 123:
				Game.releaseBase(this);
				break;
			case 124:
				// Clears the two code-59 nodes that the code-124 constructor put in slots 2 and 3.
				Game.clear((GameNode) slots[2]);
				Game.clear((GameNode) slots[3]);
				break;
			case 126:
				if ((GameNode) slots[9] != null) {
					NodeUtil.dispose((GameNode) slots[9]);
					slots[9] = null;
				}
				Game.releaseEntity(this);
				break;
			case 132:
				// Code 132 restores int 5 to the -1 it was given at construction.
				Game.setInt(5, -1, this);
				NodeUtil.releaseNode(this);
				break;
			case 134:
				if ((GameNode) slots[9] != null) {
					NodeUtil.reparent(null, (GameNode) slots[9]);
					slots[9] = null;
				}
				if ((GameNode) slots[7] != null) {
					NodeUtil.dispose((GameNode) slots[7]);
					slots[7] = null;
				}
				Game.releaseLink(this);
				break;
			case 136: {
				// Code 136 first resets the main node. It then zeroes the entries among the first
				// 26 of main slot 10 whose value equals their index: entry 3 holding 3 becomes 0,
				// entry 4 holding 7 is kept. That array must therefore hold at least 26 entries.
				GameNode main = Game.getMain();
				NodeUtil.reset(main);
				for (short index = 0; index < 26; index++) {
					if (((short[]) main.slots[10])[index] == index) {
						((short[]) main.slots[10])[index] = 0;
					}
				}
				// The node reached through the main node's slot 12 twice is flushed, then the
				// child at slot 0 of its slot 1 is disposed.
				Game.flush((GameNode) ((GameNode) main.slots[12]).slots[12]);
				GameNode holder = (GameNode) ((GameNode) ((GameNode) main.slots[12]).slots[12]).slots[1];
				if ((GameNode) holder.slots[0] != null) {
					NodeUtil.dispose((GameNode) holder.slots[0]);
					holder.slots[0] = null;
				}
				if ((GameNode) slots[25] != null) {
					slots[25] = null;
				}
				if ((GameNode) slots[21] != null) {
					slots[21] = null;
				}
				// The null test comes first, so Game.isActive never sees a null; slot 13 is
				// released only while active but dropped in both cases.
				if ((GameNode) slots[13] != null && Game.isActive((GameNode) slots[13])) {
					((GameNode) slots[13]).release();
				}
				slots[13] = null;
				// After releaseChildren, slots 20 and 10 are released recursively and slots 24 and
				// 23 detached, before Game.unregister.
				Game.releaseChildren(this);
				if ((GameNode) slots[20] != null) {
					((GameNode) slots[20]).release();
					slots[20] = null;
				}
				if ((GameNode) slots[10] != null) {
					((GameNode) slots[10]).release();
					slots[10] = null;
				}
				if ((GameNode) slots[24] != null) {
					NodeUtil.reparent(null, (GameNode) slots[24]);
					slots[24] = null;
				}
				if ((GameNode) slots[23] != null) {
					NodeUtil.reparent(null, (GameNode) slots[23]);
					slots[23] = null;
				}
				Game.unregister(this);
				// Slot 19 is stopped but not cleared before the final releaseEntity.
				if ((GameNode) slots[19] != null) {
					NodeUtil.stop((GameNode) slots[19]);
				}
				Game.releaseEntity(this);
				break;
			}
			case 137: {
				// In phase 15, code 137 drops slot 12 and moves slots 10 and 11 under slot 8,
				// refreshing each; only slot 11 is cleared afterwards.
				if (Game.getPhase(this) == 15) {
					NodeUtil.reparent(null, (GameNode) slots[12]);
					slots[12] = null;
					NodeUtil.reparent((GameNode) slots[8], (GameNode) slots[10]);
					NodeUtil.refresh((GameNode) slots[10]);
					NodeUtil.reparent((GameNode) slots[8], (GameNode) slots[11]);
					NodeUtil.refresh((GameNode) slots[11]);
					slots[11] = null;
				}
				NodeUtil.update((GameNode) ((GameNode) Game.getMain().slots[12]).slots[17]);
				GameNode status = (GameNode) ((GameNode) Game.getMain().slots[12]).slots[17];
				// When bit 0 of the status node's int 0 is set, three events go to the node at
				// slot 6 of main slot 12 and the bit is cleared, so they are posted once per set
				// bit. For example, 5 posts them and leaves 4.
				if ((NodeUtil.getInt(0, status) & 1) != 0) {
					GameNode events = (GameNode) ((GameNode) Game.getMain().slots[12]).slots[6];
					NodeUtil.post(-2145812433, events);
					NodeUtil.post(1507374, events);
					NodeUtil.post(884763, events);
					Game.setInt(0, NodeUtil.getInt(0, status) & ~1, status);
				}
				NodeUtil.releaseNode(this);
				break;
			}
			case 138:
				Game.releaseEntity(this);
				break;
			case 139:
				if ((GameNode) slots[9] != null) {
					NodeUtil.reparent(null, (GameNode) slots[9]);
					slots[9] = null;
				}
				if ((GameNode) slots[7] != null) {
					NodeUtil.dispose((GameNode) slots[7]);
					slots[7] = null;
				}
				Game.releaseLink(this);
				break;
			case 148:
				// Inside this case state is 148, so the test passes and Game.store runs; slot 24
				// is then dropped before releaseBase.
				if (state != 157) {
					Game.store(this);
				} else {
					NodeUtil.save(this);
				}
				slots[24] = null;
				Game.releaseBase(this);
				break;
			case 157:
				// Here state is 157, so NodeUtil.save runs rather than Game.store.
				if (state != 157) {
					Game.store(this);
				} else {
					NodeUtil.save(this);
				}
				Game.releaseBase(this);
				break;
			default:
				Game.releaseBase(this);
				break;
		}
	}

	/**
	 * Reacts to the MMAPI END_OF_MEDIA and STOPPED event names; any other event returns at once.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		// The effects array comes from slot 1 of this listener node; when no channel matches, the
		// scan reads four entries from it, so it needs at least four.
		GameNode[] effects = (GameNode[]) slots[1];
		if (event != "endOfMedia" && event != "stopped") {
			return;
		}
		// first group: the single music channel, second group: up to four effects
		int[] counts = new int[2];
		counts[0] = 1;
		counts[1] = 4;
		int groups = counts.length;
		// The scan and any replay run while holding the sound node's lock, so other code
		// synchronizing on that node cannot interleave with them.
		synchronized (Game.getSound()) {
			// 300 is Player.PREFETCHED, the state a player returns to when it stops or reaches its
			// end; players in other states are ignored.
			if (player.getState() == 300) {
				// Group 0 looks at each channel's current entry, group 1 at the effect entries,
				// and an entry matches when its slot 2 is the same Player object. The first match
				// stops that entry and then returns, so at most one entry is handled per event.
				for (int group = 0; group < groups; group++) {
					for (int index = 0; index < counts[group]; index++) {
						GameNode entry;
						if (group == 0) {
							entry = (GameNode) ((GameNode) ((GameNode[]) Game.getSound().slots[1])[index].slots[1]).slots[0];
						} else {
							entry = effects[index];
						}
						if (entry != null && (Player) entry.slots[2] == player) {
							Game.stopPlayer(entry);
							if (group == 0) {
								GameNode channel = ((GameNode[]) Game.getSound().slots[1])[index];
								// For a music channel, the repeat and pending values are read from
								// the channel after its player is stopped and written back to that
								// channel.
								NodeUtil.setRepeat(Game.shouldRepeat(((GameNode[]) Game.getSound().slots[1])[index]), channel);
								GameNode sameChannel = ((GameNode[]) Game.getSound().slots[1])[index];
								NodeUtil.setPending(Game.isPending(((GameNode[]) Game.getSound().slots[1])[index]), sameChannel);
							}
							// For an effect this check uses the single music channel.
							if (Game.isPending(((GameNode[]) Game.getSound().slots[1])[group == 0 ? index : 0])) {
								NodeUtil.replay(((GameNode[]) Game.getSound().slots[1])[group == 0 ? index : 0]);
							}
							return;
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * Moves data between this node and target for one event, with importing choosing the
	 * direction. Container and view codes handle event 13 (bounds) themselves and forward other
	 * events to Game.handleEvent. Code 85 handles event 8 (color), codes 121, 143 and 149 forward
	 * everything, and any other code ignores the call.
	 */
	public void configure(int event, boolean importing, GameNode target) {
		switch (state) {
			case 7:
			case 29:
			case 35:
			case 76:
			case 92:
			case 110:
			case 140:
			case 142:
			case 155:
				if (importing) {
					if (event == 13) {
						// On import, the target's bounds become this node's bounds. The node is
						// then translated by the change, measured from the x and y taken before
						// Game.setBounds: old 10,20 and new 15,18 give a shift of 5,-2.
						short[] bounds = NodeUtil.getBounds(target);
						short boundsX = bounds[0];
						short boundsY = bounds[1];
						short boundsWidth = bounds[2];
						short boundsHeight = bounds[3];
						short oldX = this.x;
						short oldY = y;
						Game.setBounds(boundsX, boundsY, boundsWidth, boundsHeight, this);
						Game.translate((short) (boundsX - oldX), (short) (boundsY - oldY), this);
						return;
					}
				} else if (event == 13) {
					// On export, this node's rectangle is written into target.
					NodeUtil.setArea(this.x, y, width, height, target);
					return;
				}
				Game.handleEvent(event, importing, target, this);
				break;
			case 85:
				switch (event) {
					case 8:
						if (importing) {
							// On import, when the low byte of target.flags is nonzero, each
							// channel is values[i] plus values[i+4], keeping only the low 8 bits.
							// For example, 250 + 10 = 260 becomes 4, while without the offsets 300
							// becomes 44.
							int[] values = (int[]) target.slots[2];
							short[] color = new short[3];
							if ((byte) target.flags != 0) {
								color[0] = (short) ((byte) (values[0] + values[4]) & 0xFF);
								color[1] = (short) ((byte) (values[1] + values[5]) & 0xFF);
								color[2] = (short) ((byte) (values[2] + values[6]) & 0xFF);
							} else {
								color[0] = (short) ((byte) values[0] & 0xFF);
								color[1] = (short) ((byte) values[1] & 0xFF);
								color[2] = (short) ((byte) values[2] & 0xFF);
							}
							NodeUtil.setColor(color, this);
						} else {
							// On export, the current color goes into values[4] to values[6] of the
							// target.
							short[] color = (short[]) slots[2];
							int[] values = (int[]) target.slots[2];
							values[4] = color[0];
							values[5] = color[1];
							values[6] = color[2];
						}
						break;
					default:
						Game.handleEvent(event, importing, target, this);
						break;
				}
				break;
			case 121:
			case 143:
			case 149:
				Game.handleEvent(event, importing, target, this);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws this node onto canvas by code. Code 85 fills its box with its color, code 143 draws
	 * its image, and code 121 draws its text. Any other code translates the canvas by its own
	 * position minus widget shorts 2 and 3, paints its children and translates back.
	 */
	public void paint(GameNode canvas) {
		short current = state;
		if (current != 85) {
			if (current != 143) {
				if (current != 121) {
					short offsetX = (short) (this.x - NodeUtil.getWidgetShort(2, this));
					short offsetY = (short) (y - NodeUtil.getWidgetShort(3, this));
					// The matching negative translate below must always follow, so no return may
					// be added between the two.
					Game.translate(offsetX, offsetY, canvas);
					if (NodeUtil.getWidgetShort(0, this) != 0) {
						// paint the children only inside the visible part of this node
						short clipX = (short) (canvas.x - Game.getOriginX(canvas));
						short clipY = (short) (canvas.y - NodeUtil.getOriginY(canvas));
						short clipWidth = canvas.width;
						short clipHeight = canvas.height;
						short scrollX = NodeUtil.getWidgetShort(2, this);
						short left = scrollX;
						short scrollY = NodeUtil.getWidgetShort(3, this);
						short top = scrollY;
						short ownWidth = this.width;
						// The visible part is the overlap of the canvas clip with the box that
						// starts at widget shorts 2 and 3. For example, clip 0 to 100 and a box
						// from 20 of width 120 give left 20 and right 100, a width of 80.
						int clipRight = clipX + clipWidth;
						int right = scrollX + ownWidth;
						int clipBottom = clipY + clipHeight;
						int bottom = scrollY + this.height;
						if (clipX > scrollX) {
							left = clipX;
						}
						if (clipY > scrollY) {
							top = clipY;
						}
						if (clipRight < right) {
							right = clipRight;
						}
						if (clipBottom < bottom) {
							bottom = clipBottom;
						}
						short visibleWidth = (short) (right - left);
						short visibleHeight = (short) (bottom - top);
						// When the overlap is empty the children are skipped entirely; otherwise
						// the old clip is restored right after they are painted.
						if (visibleWidth > 0 && visibleHeight > 0) {
							NodeUtil.setClip(left, top, visibleWidth, visibleHeight, canvas);
							NodeUtil.paintChildren(canvas, this);
							NodeUtil.setClip(clipX, clipY, clipWidth, clipHeight, canvas);
						}
					} else {
						NodeUtil.paintChildren(canvas, this);
					}
					Game.translate((short) -offsetX, (short) -offsetY, canvas);
					return;
				}
				// A text whose first byte is 0 counts as empty and draws nothing, as does a
				// missing font in slot 4.
				Name text = (Name) slots[5];
				GameNode font = (GameNode) slots[4];
				int empty;
				if (text.data[0] == 0) {
					empty = 1;
				} else {
					empty = 0;
				}
				if (empty == 0) {
					if (font == null) {
						return;
					}
					// The multi-line path runs when widget short 0 is set and short 4, the line
					// count, exceeds 1; otherwise only one line is drawn.
					if (NodeUtil.getWidgetShort(0, this) != 0 && NodeUtil.getWidgetShort(4, this) > 1) {
						// multi-line text: each range holds the line's end in the high and its start in the low half
						int[] lineRanges = (int[]) slots[6];
						short lineCount = NodeUtil.getWidgetShort(4, this);
						short left = this.x;
						short top = y;
						short boxWidth = this.width;
						short boxHeight = this.height;
						short firstLine = NodeUtil.getWidgetShort(3, this);
						byte alignment = (byte) NodeUtil.getWidgetShort(2, this);
						short[] lineWidths = (short[]) slots[7];
						if (font == null) {
							return;
						}
						// The first visible line is lineHeight minus the font leading tall,
						// because the leading is not counted above it.
						int lineHeight = Game.getLineHeight(font);
						int firstHeight = lineHeight - Game.getLeading(font);
						short screenX = (short) (left + Game.getOffset(0, canvas));
						short originY = Game.getOffset(1, canvas);
						short screenY = (short) (top + originY);
						int fits;
						// fitsWidth is 1 only when the whole box lies horizontally inside the
						// canvas clip; the short casts keep the sums in the 16-bit range of the
						// fields.
						if (screenX >= canvas.x && (short) (screenX + boxWidth - 1) <= (short) (canvas.x + canvas.width - 1)) {
							fits = 1;
						} else {
							fits = 0;
						}
						int fitsWidth = fits;
						short clipTop = canvas.y;
						short clipBottom = (short) (canvas.y + canvas.height - 1);
						short boxBottom = (short) (screenY + boxHeight - 1);
						// Lines hidden above the clip are skipped. For example, lineHeight 12 and
						// leading 2 give firstHeight 10, and 35 hidden pixels give line firstLine
						// + 1 + (35 - 10) / 12 = firstLine + 3, with firstHeight then 12.
						int hidden = clipTop - screenY;
						int line = firstLine;
						int visibleTop = screenY;
						if (hidden > 0) {
							visibleTop = screenY + hidden;
							if (hidden > firstHeight) {
								line = firstLine + 1 + (hidden - firstHeight) / lineHeight;
								firstHeight = lineHeight;
							}
						}
						// When every line lies above the clip, nothing is drawn.
						if (line > lineCount - 1) {
							return;
						}
						short visibleBottom = boxBottom;
						if (boxBottom > clipBottom) {
							visibleBottom = clipBottom;
						}
						int skipped = (line - firstLine) * lineHeight;
						short lineY = (short) (screenY - Game.getOffset(1, canvas) + skipped);
						// The visible top and bottom are turned back into node coordinates by
						// subtracting the canvas origin, so they compare with lineTop and
						// lineBottom.
						int limitTop = visibleTop - originY;
						int limitBottom = visibleBottom - originY;
						int index = line;
						int lineTop = top + skipped;
						int lineBottom = lineTop + firstHeight;
						do {
							int inside;
							// Each line is marked inside only if the box fits horizontally and the
							// line lies wholly between the limits; canvas.flags carries that while
							// drawText runs.
							if (fitsWidth != 0 && lineTop >= limitTop && lineBottom - 1 <= limitBottom) {
								inside = 1;
							} else {
								inside = 0;
							}
							canvas.flags = (short) inside;
							// For example, a range of 0x000A0003 gives end 10 and start 3, so
							// drawText gets start 3 and count 8.
							int end = lineRanges[index] >> 16;
							int start = lineRanges[index] & 0xffff;
							NodeUtil.drawText(canvas, text, (short) (left + Game.align(alignment, boxWidth, lineWidths[index])), lineY, start, end - start + 1, font);
							lineY += lineHeight;
							index++;
							lineTop = lineBottom;
							lineBottom += lineHeight;
						} while (index < lineCount && lineTop <= limitBottom);
						canvas.flags = 0;
						return;
					}
					short left = this.x;
					short top = y;
					short boxWidth = this.width;
					short boxHeight = this.height;
					byte alignment = (byte) NodeUtil.getWidgetShort(2, this);
					// The single-line length comes from slot 3 entry 0, which load for code 121
					// measures, and its width from slot 7 entry 0.
					int length = ((int[]) slots[3])[0];
					short lineWidth = ((short[]) slots[7])[0];
					if (text.data[0] == 0) {
						return;
					}
					short screenX = (short) (left + Game.getOffset(0, canvas));
					short screenY = (short) (top + Game.getOffset(1, canvas));
					short clipX = canvas.x;
					short clipY = canvas.y;
					short clipWidth = canvas.width;
					short clipHeight = canvas.height;
					// A box wholly inside the clip sets canvas.flags to 1. A box that only
					// overlaps it, such as screen columns 90 to 109 against a clip ending at 99,
					// is drawn with flags as they are, and one with no overlap returns.
					if (screenX >= clipX && screenY >= clipY && (short) (screenX + boxWidth - 1) <= (short) (clipX + clipWidth - 1)
							&& (short) (screenY + boxHeight - 1) <= (short) (clipY + clipHeight - 1)) {
						canvas.flags = 1;
					} else {
						int overlaps;
						if (screenX + boxWidth > clipX && screenY + boxHeight > clipY && clipX + clipWidth > screenX && clipY + clipHeight > screenY) {
							overlaps = 1;
						} else {
							overlaps = 0;
						}
						if (overlaps == 0) {
							return;
						}
					}
					NodeUtil.drawText(canvas, text, (short) (left + Game.align(alignment, boxWidth, lineWidth)), top, 0, length, font);
					canvas.flags = 0;
				}
				return;
			}
			// Code 143 draws nothing without an image in slot 3.
			Tiles image = (Tiles) slots[3];
			if (image == null) {
				return;
			}
			// When both widget shorts 0 and 1 are zero, the image is drawn with geometry from the
			// Game and NodeUtil image getters. Otherwise the whole image size is the source region
			// and this node's rectangle the target.
			if (NodeUtil.getWidgetShort(0, this) == 0 && NodeUtil.getWidgetShort(1, this) == 0) {
				Game.drawImage(image, Game.getImageX(this), NodeUtil.getImageY(this), (short) 0, (short) 0, NodeUtil.getImageWidth(this), Game.getImageHeight(this), canvas);
				return;
			}
			NodeUtil.drawRegion(image, image.width, image.height, (short) 0, (short) 0, (short) 0, (short) 0, image.width, image.height, this.x, y, this.width, this.height,
					canvas);
			return;
		}
		short left = this.x;
		short top = y;
		short boxWidth = this.width;
		short boxHeight = this.height;
		((Graphics) canvas.slots[2]).setColor(((short[]) slots[2])[0], ((short[]) slots[2])[1], ((short[]) slots[2])[2]);
		short screenX = (short) (left + Game.getOffset(0, canvas));
		short screenY = (short) (top + Game.getOffset(1, canvas));
		short fillX = screenX;
		short fillY = screenY;
		int clipRight = canvas.x + canvas.width;
		int right = screenX + boxWidth;
		int clipBottom = canvas.y + canvas.height;
		int bottom = screenY + boxHeight;
		// The fill is the overlap of the box, in screen coordinates, with the canvas clip. For
		// example, screenX -10 with width 50 against a clip from 0 gives fillX 0, right 40 and
		// width 40.
		if (canvas.x > screenX) {
			fillX = canvas.x;
		}
		if (canvas.y > screenY) {
			fillY = canvas.y;
		}
		if (clipRight < right) {
			right = clipRight;
		}
		if (clipBottom < bottom) {
			bottom = clipBottom;
		}
		short fillWidth = (short) (right - fillX);
		short fillHeight = (short) (bottom - fillY);
		Game.clipRect((int) fillX, (int) fillY, (int) fillWidth, (int) fillHeight, canvas);
		((Graphics) canvas.slots[2]).fillRect(fillX, fillY, fillWidth, fillHeight);
	}

	/**
	 * Reads this node's content from source according to its code, so the order of reads in each
	 * case must match the order of the data. Any code not listed uses NodeUtil.readDefault.
	 */
	public void load(GameNode source) {
		switch (state) {
			case 8:
				Game.readList(source, this);
				return;
			case 18: {
				Object cleared = null;
				// Code 18 reads an int count and then that many bytes into slot 0.
				byte[] bytes = Game.readBytes(NodeUtil.readInt(source), source);
				slots[0] = bytes;
				return;
			}
			case 29:
				NodeUtil.readWidget(source, this);
				return;
			case 45: {
				Game.readList(source, this);
				// Code 45 reads a short count and that many shorts into slot 2, then sizes the
				// Vector in slot 1 to half the count, rounded down: 9 shorts give 4 entries.
				short count = Game.readShort(source);
				short[] values = NodeUtil.readShorts(count, source);
				slots[2] = values;
				int size = count / 2;
				((Vector) slots[1]).setSize(size);
				return;
			}
			case 55:
				NodeUtil.readShape(source, this);
				return;
			case 71: {
				NodeUtil.readShape(source, this);
				short[] shape = (short[]) Game.readObject((byte) 22, false, false, source);
				slots[3] = shape;
				return;
			}
			case 76: {
				NodeUtil.readWidget(source, this);
				// Code 76 reads the selection before the two flags for widget shorts 7 and 6, but
				// applies it after them; a negative value selects nothing.
				int selected = NodeUtil.readInt(source);
				Game.setWidgetShort(7, (short) (NodeUtil.readBoolean(source) ? 1 : 0), this);
				Game.setWidgetShort(6, (short) (NodeUtil.readBoolean(source) ? 1 : 0), this);
				if (selected >= 0) {
					NodeUtil.select(selected, false, this);
				}
				return;
			}
			case 83: {
				// Code 83 reads a node and a Layer. When the node's code is of kind 120, the
				// layer's values point at the node's slot 2 short array, sharing it rather than
				// copying it.
				GameNode values = (GameNode) Game.readObject((byte) -91, true, false, source);
				slots[1] = values;
				Layer layer = (Layer) Game.readObject((byte) 17, true, false, source);
				slots[0] = layer;
				GameNode linked = (GameNode) slots[1];
				if (linked instanceof GameNode && Game.isKindOf(((GameNode) linked).state, (short) 120)) {
					((Layer) slots[0]).values = (short[]) ((GameNode) slots[1]).slots[2];
				}
				return;
			}
			case 85:
				Game.readElement(source, this);
				Game.readColor(source, (short[]) slots[2]);
				return;
			case 88: {
				String type;
				// An int picks the media type; 2, 9, 11, 12 and any value outside 0 to 12 give
				// "Undefined".
				switch (NodeUtil.readInt(source)) {
					case 0:
						type = "audio/x-wav";
						break;
					case 1:
						type = "audio/midi";
						break;
					case 2:
						type = "Undefined";
						break;
					case 3:
						type = "audio/vnd.qcelp";
						break;
					case 4:
						type = "audio/aac";
						break;
					case 5:
						type = "audio/x-tone-seq";
						break;
					case 6:
						type = "application/x-smaf";
						break;
					case 7:
						type = "text/x-imelody";
						break;
					case 8:
						type = "audio/mpeg";
						break;
					case 9:
						type = "Undefined";
						break;
					case 10:
						type = "audio/amr";
						break;
					case 11:
						type = "Undefined";
						break;
					case 12:
						type = "Undefined";
						break;
					default:
						type = "Undefined";
						break;
				}
				// A fresh code-18 node receives the type, then its own load reads the byte block
				// that follows in the same source.
				GameNode sound = new GameNode(18);
				slots[0] = sound;
				((GameNode) slots[0]).slots[1] = type;
				((GameNode) slots[0]).load(source);
				return;
			}
			case 121: {
				Game.readElement(source, this);
				slots[5] = null;
				Name text = (Name) Game.readObject((byte) 11, false, false, source);
				slots[5] = text;
				// The text length is measured into slot 3 entry 0, which the single-line paint
				// path uses as its character count.
				int length = Game.measure(((Name) slots[5]).data);
				((int[]) slots[3])[0] = length;
				GameNode font = (GameNode) Game.readObject((byte) 19, false, false, source);
				slots[4] = font;
				Game.setWidgetShort(2, Game.readByte(source), this);
				// This short is read and its value not kept, which moves the source past it to the
				// multi-line flag.
				Game.readShort(source);
				Game.setWidgetShort(0, (short) (NodeUtil.readBoolean(source) ? 1 : 0), this);
				// NodeUtil.layout runs last, after text, font, alignment and the multi-line flag
				// are all set.
				NodeUtil.layout(this);
				return;
			}
			case 142: {
				NodeUtil.readDefault(source, this);
				GameNode child = (GameNode) Game.readObject((byte) -58, true, false, source);
				slots[5] = child;
				// Code 142 reads three flags into widget shorts 4, 6 and 5, then two bytes into
				// shorts 8 and 7, in that stream order.
				Game.setWidgetShort(4, (short) (NodeUtil.readBoolean(source) ? 1 : 0), this);
				Game.setWidgetShort(6, (short) (NodeUtil.readBoolean(source) ? 1 : 0), this);
				Game.setWidgetShort(5, (short) (NodeUtil.readBoolean(source) ? 1 : 0), this);
				Game.setWidgetShort(8, Game.readByte(source), this);
				Game.setWidgetShort(7, Game.readByte(source), this);
				return;
			}
			case 143: {
				Game.readElement(source, this);
				Tiles image = (Tiles) Game.readObject((byte) -20, true, false, source);
				slots[3] = image;
				// Bit 0 of the options byte sets widget short 0 and bit 1 sets short 1: 3 sets
				// both and 2 sets only short 1, which decides between the two drawing paths in
				// paint.
				byte options = Game.readByte(source);
				int firstOption;
				if ((options & 1) != 0) {
					firstOption = 1;
				} else {
					firstOption = 0;
				}
				Game.setWidgetShort(0, (short) firstOption, this);
				int secondOption;
				if ((options & 2) != 0) {
					secondOption = 1;
				} else {
					secondOption = 0;
				}
				Game.setWidgetShort(1, (short) secondOption, this);
				return;
			}
			case 149:
				Game.readElement(source, this);
				return;
			default:
				NodeUtil.readDefault(source, this);
				return;
		}
	}

	/**
	 * Kind 86 gives code 86 and any other kind gives 105; both pass the five ints to
	 * Game.setupArea, and release handles the two codes together.
	 */
	public GameNode(int first, int second, int third, int fourth, int fifth, int kind) {
		if (kind != 86) {
			NodeUtil.init((short) 105, 13, 0, -1, 8, 0, 0, -1, this);
			Game.setupArea(first, second, third, fourth, fifth, this);
			return;
		}
		NodeUtil.init((short) 86, 13, 0, -1, 8, 0, 0, -1, this);
		Game.setupArea(first, second, third, fourth, fifth, this);
	}

	/**
	 * Code 95 copies first, second, fifth and fourth into slots 1, 3, 2 and 0.
	 */
	public GameNode(Name first, Name second, Name third, Name fourth, Name fifth, Tiles image) {
		NodeUtil.init((short) 95, 4, 0, -1, 0, -1, 0, -1, this);
		slots[1] = new Name(first);
		slots[3] = new Name(second);
		slots[2] = new Name(fifth);
		slots[0] = new Name(fourth);
		new Name(third);
	}

	/**
	 * Code 53 hands the resource name, mode and value to NodeUtil.initResource, with true as its
	 * fourth argument.
	 */
	public GameNode(Name resource, byte mode, int value) {
		NodeUtil.init((short) 53, 4, 0, -1, 4, 0, 0, -1, this);
		NodeUtil.initResource(resource, mode, value, true, this);
	}

	/**
	 * Code 9 stores the pair through assignPair, then ints 6, 7, 8, 4 and 5 take third, fourth,
	 * fifth, sixth and seventh in that order.
	 */
	public GameNode(int first, int second, int third, int fourth, int fifth, int sixth, int seventh) {
		NodeUtil.init((short) 9, 13, 0, -1, 9, 0, 0, -1, this);
		NodeUtil.assignPair(first, second, this);
		Game.setInt(6, third, this);
		Game.setInt(7, fourth, this);
		Game.setInt(4, sixth, this);
		Game.setInt(8, fifth, this);
		Game.setInt(5, seventh, this);
	}

}
