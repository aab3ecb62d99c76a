import java.io.ByteArrayOutputStream;

/**
 * Pack content: the music resources and the sound clips (see PackGen). A clip is a type-3 byte
 * array holding a whole MIDI file; clip(ms, hz) makes a short placeholder tone (0 Hz is silent).
 * MIDI, not WAV: the host's WAV player reports no player states, so the game could not start it.
 * Menu music 393228 (index 12): entry 0. Game music 425997 (index 13): entries 2 + level, and
 * entry 12 the jingle of a completed round.
 */
final class SoundPacks implements PackGen.Content {
	public void plain(PackGen.Pack pack) {
		pack.entry(12).set(0, clip(4000, 0));
		for (int level = 0; level < 6; level++) {
			pack.entry(13).set(2 + level, clip(4000, 0));
		}
		pack.entry(13).set(12, clip(400, 880));
	}

	public void localized(PackGen.Pack pack) {
	}

	/** A one-track MIDI file of ms milliseconds (one tick a millisecond): a note near hz, or silence for 0. */
	static PackGen.Bytes clip(int ms, int hz) {
		int note = hz > 0 ? (int) Math.round(69 + 12 * Math.log(hz / 440.0) / Math.log(2)) : 0;
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		if (hz > 0) {
			track.write(0);
			track.write(0x90);
			track.write(note);
			track.write(100);
		}
		for (int shift = 21; shift > 0; shift -= 7) {
			track.write(ms >> shift & 127 | 128);
		}
		track.write(ms & 127);
		if (hz > 0) {
			track.write(0x80);
			track.write(note);
			track.write(0);
			track.write(0);
		}
		track.write(0xff);
		track.write(0x2f);
		track.write(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 1, (byte) 0xf4, 'M', 'T', 'r', 'k' };
		out.write(head, 0, head.length);
		int length = track.size();
		out.write(length >> 24);
		out.write(length >> 16);
		out.write(length >> 8);
		out.write(length);
		out.write(track.toByteArray(), 0, length);
		return new PackGen.Bytes(out.toByteArray());
	}
}
