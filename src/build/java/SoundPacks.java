/**
 * Pack content: the music resources and the sound clips (see PackGen). A clip is a type-3 byte
 * array holding a whole WAV file; clip(ms, hz) makes a short placeholder tone (0 Hz is silent).
 */
final class SoundPacks implements PackGen.Content {
	public void plain(PackGen.Pack pack) {
	}

	public void localized(PackGen.Pack pack) {
	}

	/** A mono 8 kHz 8-bit WAV of ms milliseconds: a square tone of hz, or silence for 0. */
	static PackGen.Bytes clip(int ms, int hz) {
		int rate = 8000;
		int samples = rate * ms / 1000;
		byte[] wav = new byte[44 + samples];
		put(wav, 0, "RIFF");
		le32(wav, 4, 36 + samples);
		put(wav, 8, "WAVEfmt ");
		le32(wav, 16, 16);
		le16(wav, 20, 1);
		le16(wav, 22, 1);
		le32(wav, 24, rate);
		le32(wav, 28, rate);
		le16(wav, 32, 1);
		le16(wav, 34, 8);
		put(wav, 36, "data");
		le32(wav, 40, samples);
		for (int n = 0; n < samples; n++) {
			int level = 128;
			if (hz > 0) {
				level = (n * hz * 2 / rate) % 2 == 0 ? 128 + 24 : 128 - 24;
			}
			wav[44 + n] = (byte) level;
		}
		return new PackGen.Bytes(wav);
	}

	private static void put(byte[] b, int at, String s) {
		for (int n = 0; n < s.length(); n++) {
			b[at + n] = (byte) s.charAt(n);
		}
	}

	private static void le16(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}

	private static void le32(byte[] b, int at, int v) {
		le16(b, at, v);
		le16(b, at + 2, v >> 16);
	}
}
