import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Build-time generator of the resource packs (kept out of the game jar). It writes
 * gamelib.pak (plain resources) and gamelib<code>.pak for each language code, in the format
 * that OffsetTable and ObjectReader read:
 *
 *   pack:  int, int (skipped), compact count, count x int absolute entry offset, entries
 *   entry: byte 0, int 0 (no parents), int objectCount, int refCount, the keyed objects
 *
 * An object is written inline once (compact 0, type byte when keyed, body) and takes the next
 * reference slot; writing it again gives a reference (compact slot + 2); null is compact 1.
 * The content of each resource index comes from the Content classes: MenuPacks, PlayPacks,
 * SoundPacks and StorePacks. Art is blank single-colour placeholders, text is plain English.
 *
 * Usage: java PackGen OUTPUT_DIRECTORY
 */
public final class PackGen {
	/** Language codes of the localized packs. */
	public static final int[] LANGUAGES = { 3, 17, 18, 20, 23 };
	public static final int INDEX_COUNT = 58;

	/** A resource: its top-level objects, in entry order. */
	public static final class Entry {
		public final List<Object> objects = new ArrayList<Object>();

		public Entry add(Object o) {
			this.objects.add(o);
			return this;
		}

		/** Sets object index (filling any gap with nulls). */
		public Entry set(int index, Object o) {
			while (this.objects.size() <= index) {
				this.objects.add(null);
			}
			this.objects.set(index, o);
			return this;
		}
	}

	/** The content of one pack: entries by resource index. */
	public static final class Pack {
		public final Entry[] entries = new Entry[INDEX_COUNT];
		/** The language of a localized pack, or -1. */
		public final int language;

		public Pack(int language) {
			this.language = language;
		}

		public Entry entry(int index) {
			if (this.entries[index] == null) {
				this.entries[index] = new Entry();
			}
			return this.entries[index];
		}
	}

	/** Something that fills pack entries. */
	public interface Content {
		/** Fills the plain pack. */
		void plain(Pack pack);

		/** Fills the localized pack of one language. */
		void localized(Pack pack);
	}

	// ------------------------------------------------------------------ object model

	/** Type 11: text. */
	public static final class Txt {
		public final String s;

		public Txt(String s) {
			this.s = s;
		}
	}

	/** Type 15: Integer. */
	public static final class Int {
		public final int v;

		public Int(int v) {
			this.v = v;
		}
	}

	/** Type 16: three compact shorts, such as a colour. */
	public static final class Triple {
		public final int a, b, c;

		public Triple(int a, int b, int c) {
			this.a = a;
			this.b = b;
			this.c = c;
		}
	}

	/** Type 19: compact short array. */
	public static final class Shorts {
		public final int[] v;

		public Shorts(int... v) {
			this.v = v;
		}
	}

	/** Type 3: raw bytes; the body length is count * 3 + 4, so data is padded up to that. */
	public static final class Bytes {
		public final byte[] v;

		public Bytes(byte[] v) {
			this.v = v;
		}
	}

	/** Type 22: device font: face, style, size (MIDP constants) and colour. */
	public static final class Fnt {
		public int face, style, size;
		public int r = 255, g = 255, b = 255;

		public Fnt(int face, int style, int size, int r, int g, int b) {
			this.face = face;
			this.style = style;
			this.size = size;
			this.r = r;
			this.g = g;
			this.b = b;
		}
	}

	/** Widget fields shared by every element. */
	public static abstract class Wgt {
		public int x, y, w, h;
		public boolean visible = true;

		@SuppressWarnings("unchecked")
		public <T extends Wgt> T at(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public <T extends Wgt> T hidden() {
			this.visible = false;
			return (T) this;
		}
	}

	/** Type 5: container. */
	public static class Cont extends Wgt {
		public int offX, offY;
		public boolean clipped;
		public int layoutMode = -1;
		public final List<Wgt> children = new ArrayList<Wgt>();

		@SuppressWarnings("unchecked")
		public <T extends Cont> T add(Wgt... c) {
			for (Wgt w : c) {
				this.children.add(w);
			}
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public <T extends Cont> T clip() {
			this.clipped = true;
			return (T) this;
		}
	}

	/** Type 4: text label. align 0 left, 1 centre, 2 right; band: its colour in a focused button. */
	public static final class Lbl extends Wgt {
		public Txt text;
		public Fnt font;
		public int align;
		public boolean multiline;
		public Triple band = new Triple(48, 80, 160);

		public Lbl(Txt text, Fnt font, int align, boolean multiline) {
			this.text = text;
			this.font = font;
			this.align = align;
			this.multiline = multiline;
		}
	}

	/** Type 6: coloured rectangle. */
	public static final class Rect extends Wgt {
		public Triple color;

		public Rect(int r, int g, int b) {
			this.color = new Triple(r, g, b);
		}
	}

	/** Type 8: button; child 0 is its label. keyCode -1 for none. */
	public static final class Btn extends Cont {
		public Wgt target;
		public boolean checked = true;
		public int command;
		public int keyCode = -1;
		public int style;

		public Btn(int command) {
			this.command = command;
		}
	}

	/** Type 7: text box; its children are its items. */
	public static class TBox extends Cont {
		public boolean scrollable = true;
		public Cont scroller;
		public Btn next, prev;
	}

	/** Type 10: selection list of buttons. */
	public static final class SList extends TBox {
		public int initial = -1;
		public boolean skipDisabled = true;
		public boolean wrap;
	}

	/** Type 9: sprite (no image: drawn by the game's renderer). */
	public static final class Spr extends Wgt {
		public int frame = -1;
	}

	/** Type 21: three-state mark, one colour per state. */
	public static final class SBar extends Wgt {
		public Triple[] colors = new Triple[3];
	}

	// ------------------------------------------------------------------ shared helpers

	/** Device fonts: MIDP face system (0), style plain (0) or bold (1), size small (8) or medium (0). */
	public static final Fnt SMALL = new Fnt(0, 0, 8, 255, 255, 255);
	public static final Fnt BOLD = new Fnt(0, 1, 8, 255, 255, 160);

	public static Lbl label(String text, Fnt font, int align, boolean multiline, int x, int y, int w, int h) {
		Lbl l = new Lbl(new Txt(text), font, align, multiline);
		return l.at(x, y, w, h);
	}

	public static Rect rect(int r, int g, int b, int x, int y, int w, int h) {
		return new Rect(r, g, b).at(x, y, w, h);
	}

	/** A button of the given command whose child 0 is a one-line label filling it. */
	public static Btn button(int command, String text, int align, int x, int y, int w, int h) {
		Btn b = new Btn(command).at(x, y, w, h);
		b.add(label(text, SMALL, align, false, 0, 0, w, h));
		return b;
	}

	/**
	 * The frame every screen shares: entry 0 the cursor (a 128 x 160 container holding a
	 * background, the title and the soft keys), entries 1 and 2 the left and right soft keys. The
	 * screen adds its own widgets to the returned cursor.
	 */
	public static Cont frame(Entry e, String title, int leftCommand, String left, int rightCommand, String right) {
		Btn l = button(leftCommand, left, 0, 2, 148, 60, 12);
		Btn r = button(rightCommand, right, 2, 66, 148, 60, 12);
		Cont cursor = new Cont().at(0, 0, 128, 160);
		cursor.add(rect(16, 24, 48, 0, 0, 128, 160));
		if (title != null) {
			cursor.add(label(title, BOLD, 1, false, 0, 2, 128, 14));
		}
		cursor.add(l, r);
		e.set(0, cursor).set(1, l).set(2, r);
		return cursor;
	}

	// ------------------------------------------------------------------ writer

	private static final class Writer {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final IdentityHashMap<Object, Integer> slots = new IdentityHashMap<Object, Integer>();
		int refCount;

		void b(int v) {
			this.out.write(v & 255);
		}

		void s(int v) {
			this.b(v >> 8);
			this.b(v);
		}

		void i(int v) {
			this.s(v >> 16);
			this.s(v);
		}

		void c(int v) {
			if (v >= -64 && v <= 63) {
				this.b(v << 1);
			} else if (v >= -8192 && v <= 8191) {
				this.b((v & 0x7f) << 1 | 1);
				this.b(((v >> 7) & 0x7f) << 1);
			} else {
				this.b((v & 0x7f) << 1 | 1);
				this.b(((v >> 7) & 0x7f) << 1 | 1);
				this.b((v >> 14) << 1);
			}
		}

		void object(Object o, boolean keyed) {
			if (o == null) {
				this.c(1);
				return;
			}
			Integer slot = this.slots.get(o);
			if (slot != null) {
				this.c(slot + 2);
				return;
			}
			this.c(0);
			this.slots.put(o, this.refCount++);
			int type = typeOf(o);
			if (keyed) {
				this.b(type);
			}
			this.body(o);
		}

		void widget(Wgt w) {
			this.c(w.x);
			this.c(w.y);
			this.c(w.w);
			this.c(w.h);
			this.b(w.visible ? 1 : 0);
		}

		void container(Cont n) {
			this.widget(n);
			this.c(n.offX);
			this.c(n.offY);
			this.b(n.clipped ? 1 : 0);
			this.b(n.layoutMode);
			this.c(n.children.size());
			for (Wgt child : n.children) {
				this.object(child, true);
			}
		}

		void textBox(TBox t) {
			this.container(t);
			this.b(t.scrollable ? 1 : 0);
			this.object(t.scroller, true);
			this.object(t.next, true);
			this.object(t.prev, true);
		}

		void body(Object o) {
			if (o instanceof Txt) {
				byte[] bytes = ((Txt) o).s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
				this.c(bytes.length + 1);
				this.out.write(bytes, 0, bytes.length);
				this.b(0);
			} else if (o instanceof Int) {
				this.i(((Int) o).v);
			} else if (o instanceof Triple) {
				Triple t = (Triple) o;
				this.c(t.a);
				this.c(t.b);
				this.c(t.c);
			} else if (o instanceof Shorts) {
				int[] v = ((Shorts) o).v;
				this.c(v.length);
				for (int x : v) {
					this.c(x);
				}
			} else if (o instanceof Bytes) {
				byte[] v = ((Bytes) o).v;
				int count = (v.length - 4 + 2) / 3;
				if (count < 0) {
					count = 0;
				}
				this.c(count);
				byte[] padded = new byte[count * 3 + 4];
				System.arraycopy(v, 0, padded, 0, v.length);
				this.out.write(padded, 0, padded.length);
			} else if (o instanceof Fnt) {
				Fnt f = (Fnt) o;
				this.b(f.face);
				this.b(f.style);
				this.b(f.size);
				this.c(f.r);
				this.c(f.g);
				this.c(f.b);
			} else if (o instanceof Lbl) {
				Lbl l = (Lbl) o;
				this.widget(l);
				this.object(l.text, false);
				this.object(l.font, true);
				this.b(l.align);
				this.b(l.multiline ? 1 : 0);
				this.body(l.band);
			} else if (o instanceof Rect) {
				Rect r = (Rect) o;
				this.widget(r);
				this.body(r.color);
			} else if (o instanceof Btn) {
				Btn b = (Btn) o;
				this.container(b);
				this.object(b.target, true);
				this.b(b.checked ? 1 : 0);
				this.b(b.command);
				this.b(b.keyCode);
				this.b(b.style);
			} else if (o instanceof SList) {
				SList l = (SList) o;
				this.textBox(l);
				this.s(l.initial);
				this.b(l.skipDisabled ? 1 : 0);
				this.b(l.wrap ? 1 : 0);
			} else if (o instanceof TBox) {
				this.textBox((TBox) o);
			} else if (o instanceof Spr) {
				Spr s = (Spr) o;
				this.widget(s);
				this.object(null, true);
				this.b(s.frame);
			} else if (o instanceof SBar) {
				SBar s = (SBar) o;
				this.widget(s);
				for (Triple t : s.colors) {
					this.body(t);
				}
			} else if (o instanceof Cont) {
				this.container((Cont) o);
			} else {
				throw new IllegalArgumentException("no pack type for " + o);
			}
		}
	}

	static int typeOf(Object o) {
		if (o instanceof Txt) return 11;
		if (o instanceof Int) return 15;
		if (o instanceof Triple) return 16;
		if (o instanceof Shorts) return 19;
		if (o instanceof Bytes) return 3;
		if (o instanceof Fnt) return 22;
		if (o instanceof Lbl) return 4;
		if (o instanceof Rect) return 6;
		if (o instanceof Btn) return 8;
		if (o instanceof SList) return 10;
		if (o instanceof TBox) return 7;
		if (o instanceof Spr) return 9;
		if (o instanceof SBar) return 21;
		if (o instanceof Cont) return 5;
		throw new IllegalArgumentException("no pack type for " + o);
	}

	/** The bytes of one entry. */
	static byte[] entryBytes(Entry e) {
		Writer body = new Writer();
		for (Object o : e.objects) {
			body.object(o, true);
		}
		Writer head = new Writer();
		head.b(0);
		head.i(0);
		head.i(e.objects.size());
		head.i(body.refCount);
		byte[] b = body.out.toByteArray();
		head.out.write(b, 0, b.length);
		return head.out.toByteArray();
	}

	/** The bytes of one pack. */
	public static byte[] packBytes(Pack p) {
		Writer w = new Writer();
		w.i(0);
		w.i(0);
		w.c(INDEX_COUNT);
		byte[][] bodies = new byte[INDEX_COUNT][];
		for (int n = 0; n < INDEX_COUNT; n++) {
			bodies[n] = entryBytes(p.entries[n] == null ? new Entry() : p.entries[n]);
		}
		int offset = w.out.size() + 4 * INDEX_COUNT;
		for (int n = 0; n < INDEX_COUNT; n++) {
			w.i(offset);
			offset += bodies[n].length;
		}
		for (int n = 0; n < INDEX_COUNT; n++) {
			w.out.write(bodies[n], 0, bodies[n].length);
		}
		return w.out.toByteArray();
	}

	static final Content[] CONTENT = { new MenuPacks(), new PlayPacks(), new SoundPacks(), new StorePacks() };

	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		dir.mkdirs();
		Pack plain = new Pack(-1);
		for (Content c : CONTENT) {
			c.plain(plain);
		}
		write(new File(dir, "gamelib.pak"), packBytes(plain));
		for (int language : LANGUAGES) {
			Pack local = new Pack(language);
			for (Content c : CONTENT) {
				c.localized(local);
			}
			write(new File(dir, "gamelib" + language + ".pak"), packBytes(local));
		}
	}

	static void write(File f, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}
}
