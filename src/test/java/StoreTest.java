/*
 * Checks the store screen through MicroEmulator, where platformRequest calls appear as emulator
 * messages. A static listener collects these messages so a test can read the URL that was asked
 * for. JAD properties are changed at runtime by reflection on the emulator's Manifest, which lets
 * a test switch browser launching off and on. Screens are reached with keys, and Emu.waitFor
 * returns the StageScreen of the awaited id.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import java.util.jar.Manifest;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The store: it lists the items of the store texts, and buy or catalogue opens the link of
 * the MG_BUYURI_ / MG_CATURI_ property through platformRequest, which MicroEmulator reports as a
 * message; the rules of the properties.
 */
public class StoreTest {
	/**
	 * Filled by the message listener and emptied by opened(); Vector's methods are synchronized.
	 */
	static final Vector opened = new Vector();
	static {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable error) {
				opened.addElement(text);
			}
		});
	}

	/** The URL platformRequest was asked to open since the last call, or null. */
	static String opened() {
		// Polls up to 50 times at 20 ms, about one second, for a message. Only the last message is
		// kept, the rest are cleared, and the text is cut from its first http.
		for (int n = 0; n < 50 && opened.isEmpty(); n++) {
			Emu.sleep(20);
		}
		String text = opened.isEmpty() ? null : (String) opened.lastElement();
		opened.removeAllElements();
		return text == null ? null : text.substring(text.indexOf("http"));
	}

	static void property(String name, String value) throws Exception {
		// Common keeps the JAD in a private Manifest field named jad, and reflection writes a main
		// attribute into it directly.
		java.lang.reflect.Field jad = Common.class.getDeclaredField("jad");
		jad.setAccessible(true);
		((Manifest) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes().putValue(name, value);
	}

	static StageScreen store() {
		Emu.mainMenu();
		synchronized (Game.host) {
			// -18 opens the store, which is screen 2.
			Emu.root().model.dispatcher.handleKey(-18);
		}
		return Emu.waitFor(2);
	}

	static SelectionList options(StageScreen store) {
		// Object 4 of the screen's resource table is the option list of the current item.
		return (SelectionList) store.resourceTable.getObject(4);
	}

	@Test
	public void buyAndCatalogueOpenTheirLinks() {
		StageScreen store = store();
		assertEquals(3, store.choiceList.count);
		// Soft left opens screen 9, and a second soft left opens the buy link of the first item.
		Emu.key(Emu.SOFT_LEFT);
		Emu.waitFor(9);
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("http://127.0.0.1:8080/buy/GAME1", opened());
		store = store();
		// Right moves to the option with command -24, which opens the catalogue link the same way.
		Emu.key(Emu.RIGHT);
		assertEquals(-24, options(store).itemAt(options(store).selected).command);
		Emu.key(Emu.SOFT_LEFT);
		Emu.waitFor(9);
		Emu.key(Emu.SOFT_LEFT);
		assertEquals("http://127.0.0.1:8080/catalog/GAME1", opened());
	}

	@Test
	public void anItemWithoutLinksOffersTheOfflineCatalogueOnly() {
		StageScreen store = store();
		// The second item offers a single option, command -19.
		Emu.key(Emu.DOWN);
		assertEquals(1, options(store).count);
		assertEquals(-19, options(store).itemAt(0).command);
	}

	@Test
	public void nothingOpensUnlessLaunchingIsEnabledAndTheLinkExists() throws Exception {
		Emu.start();
		InputHandler root = Emu.root();
		StoreSettings settings = root.model.store;
		synchronized (Game.host) {
			assertFalse(root.launchBrowser(Game.text("MG_BUYURI_GAME2"), true));
			// -25 is dispatched while settings.key holds a new Text, and the original key is put
			// back afterwards.
			Text key = settings.key;
			settings.key = new Text();
			root.model.dispatcher.handleKey(-25);
			settings.key = key;
			// With Browser-Launch-Enabled at 0, the store is offline and even the GAME1 link,
			// which the first test opens, is refused; setting it to 1 brings the store back
			// online.
			property("Browser-Launch-Enabled", "0");
			assertFalse(settings.isOnline());
			assertFalse(root.launchBrowser(Game.text("MG_BUYURI_GAME1"), true));
			property("Browser-Launch-Enabled", "1");
			assertTrue(settings.isOnline());
		}
		// None of these calls posted a message, so opened() waits about a second and then returns
		// null.
		assertNull(opened());
	}
}
