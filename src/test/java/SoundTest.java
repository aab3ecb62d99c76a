/*
 * Checks how the game's sound scheduler drives MIDP Players: slot 0 of the scheduler is the music
 * channel, and its source handle's data is compared with objects of the menu and game music
 * tables. The sound setting is changed through screen commands, and hiding or showing the MIDlet
 * is checked after a frame. Tests that play other sounds end by starting menu music again with
 * sound.play(0, true, false). States are compared with the MIDP constants REALIZED (200),
 * PREFETCHED (300) and STARTED (400).
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import org.junit.Test;

/**
 * Sound: the menu music and the music of a match follow the sound setting and the
 * visibility of the MIDlet; the rules of the player pool, the volume step and the effect slots.
 * The test machine has no audio device: MicroEmulator's MIDI player then keeps its states
 * without sound.
 */
public class SoundTest {
	static Channel music() {
		// Slot 0 of the scheduler carries the music.
		return Game.getScheduler().slots[0];
	}

	@Test
	public void menuMusicStopsAndRestartsWithTheSoundSettingAndVisibility() {
		Emu.mainMenu();
		MusicController sound = Emu.root().model.sound;
		// The menu music is object 0 of its table, and it plays in a loop.
		assertSame(sound.bank.menuMusic.current.getObject(0), music().source.handle.data);
		assertTrue(music().player.isPlaying());
		assertTrue(music().player.looping);
		synchronized (Game.host) {
			// -12 opens screen 14, whose -35 and -34 commands stop and start the music with no
			// frame in between.
			Emu.root().model.dispatcher.handleKey(-12);
		}
		StageScreen settings = Emu.waitFor(14);
		synchronized (Game.host) {
			settings.onCommand(-35);
		}
		assertFalse(music().player.isPlaying());
		synchronized (Game.host) {
			settings.onCommand(-34);
		}
		assertTrue(music().player.isPlaying());
		// Hiding the MIDlet stops the music by the next frame, and showing it starts the music
		// again.
		Game.keyHandler.hideNotify();
		Emu.frames(1);
		assertFalse(music().player.isPlaying());
		Game.keyHandler.showNotify();
		Emu.frames(1);
		assertTrue(music().player.isPlaying());
	}

	@Test
	public void aMatchPlaysTheMusicOfItsLevelAndTheMenuMusicComesBackAfter() {
		Emu.mainMenu();
		synchronized (Game.host) {
			// Key 19, followed by FIRE on screens 3 and 17, leads to screen 1, where the match
			// runs.
			Emu.root().model.dispatcher.handleKey(19);
		}
		Emu.waitFor(3);
		Emu.key(Emu.FIRE);
		Emu.waitFor(17);
		Emu.key(Emu.FIRE);
		Emu.waitFor(1);
		SoundBank bank = Emu.root().model.sound.bank;
		// The match music is object 2 + baseLevel of the game music table; for example, base level
		// 0 plays object 2.
		assertSame(bank.gameMusic.current.getObject(2 + Emu.root().model.tournament.baseLevel), music().source.handle.data);
		assertTrue(music().player.isPlaying());
		// Back in the main menu, the channel returns to menu object 0 and keeps playing.
		Emu.mainMenu();
		assertSame(bank.menuMusic.current.getObject(0), music().source.handle.data);
		assertTrue(music().player.isPlaying());
	}

	@Test
	public void aSoundTakesThePlayerOfTheMusicAndTheNextOneClosesIt() {
		Emu.mainMenu();
		ObjectReader table = Emu.root().model.sound.bank.menuMusic.current;
		Audio audio = new Audio();
		synchronized (Game.host) {
			// Only slot 1 ends up loaded. Playing it borrows pool player 0, which leaves the music
			// handle REALIZED (200) rather than started.
			audio.load(table, (byte) 1, 0, 2);
			audio.play((byte) 1, (byte) 1);
		}
		assertFalse(audio.isLoaded((byte) 2));
		assertSame(audio.slots[1].source.handle, Game.getScheduler().pool.slots[0]);
		assertEquals(200, music().source.handle.getState());
		PlayerHandle first = audio.slots[1].source.handle;
		synchronized (Game.host) {
			// Loading and playing slot 3 closes the player held by slot 1's handle, leaving that
			// handle's player null.
			audio.load(table, (byte) 3, 0, 1);
			audio.play((byte) 3, (byte) 1);
		}
		assertNull(first.player);
		assertTrue(audio.isPlaying((byte) 3));
		synchronized (Game.host) {
			// Restarting the menu music gives the music channel a playing player again before the
			// next test.
			Emu.root().model.sound.play(0, true, false);
		}
		assertTrue(music().player.isPlaying());
	}

	@Test
	public void anEffectIsDoneOnceItStoppedUntilReset() {
		Emu.mainMenu();
		Audio audio = new Audio();
		synchronized (Game.host) {
			audio.load(Emu.root().model.sound.bank.menuMusic.current, (byte) 5, 0);
			// isDone is false before play and while playing, true once the player has left STARTED
			// (paused here), and false again after reset.
			assertFalse(audio.isDone((byte) 5));
			audio.play((byte) 5, (byte) 1);
			assertFalse(audio.isDone((byte) 5));
			audio.slots[5].player.pause();
			assertTrue(audio.isDone((byte) 5));
			audio.reset((byte) 5);
			assertFalse(audio.isDone((byte) 5));
			Emu.root().model.sound.play(0, true, false);
		}
	}

	/** The volume level is master volume * volume * 100 / 65025. */
	@Test
	public void theVolumeStepScalesTheLevel() {
		Emu.start();
		// One-element arrays let the anonymous handler write values that the test reads; -1 means
		// setLevel was never called.
		final int[] level = { -1 };
		final int[] state = { 200 };
		// The proxy acts as both Player and VolumeControl: getControl returns the proxy itself,
		// prefetch and stop set PREFETCHED (300), start sets STARTED (400), setLevel records its
		// argument, and other calls return 0, 0L or null.
		Object player = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class, VolumeControl.class },
				new InvocationHandler() {
					public Object invoke(Object self, Method m, Object[] args) {
						String name = m.getName();
						if (name.equals("getState")) {
							return state[0];
						}
						if (name.equals("prefetch") || name.equals("stop")) {
							state[0] = 300;
						} else if (name.equals("start")) {
							state[0] = 400;
						} else if (name.equals("setLevel")) {
							level[0] = (Integer) args[0];
						} else if (name.equals("getControl")) {
							return self;
						}
						return m.getReturnType() == int.class ? 0 : m.getReturnType() == long.class ? (Object) 0L : null;
					}
				});
		SoundPlayer sound = new SoundPlayer();
		sound.player = new PlayerHandle();
		sound.player.player = (Player) player;
		sound.volume = 128;
		// With the master volume at 255, level = 255 * 128 * 100 / 65025 = 3264000 / 65025 = 50 in
		// integer division. The player also ends at 400, so isPlaying is true.
		sound.sync();
		assertEquals(50, level[0]);
		assertTrue(sound.isPlaying());
		// Takes the fake handle out of the shared pool so later sounds don't get the proxy.
		Game.getScheduler().pool.remove(sound.player);
		synchronized (Game.host) {
			Emu.root().model.sound.play(0, true, false);
		}
	}
}
