// Stand-in for the vendor WiFi camera SDK (not served by any registry): the picture, video and preview bytes of the in-memory camera.
package com.lannotix.wificam.customer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Every picture shows diagonal grey stripes of 8x8 blocks; the phase moves the stripes, so
 * successive frames of a video or preview move.
 */
final class MediaBytes {
	// Huffman code lengths of the standard luminance DC table (JPEG Annex K), symbols 0..11.
	private static final int[] DC_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};

	private MediaBytes() {
	}

	private static int level(int blockX, int blockY, int phase) {
		return ((blockX + blockY + phase) & 8) != 0 ? 200 : 56;
	}

	/** Fills width x height RGBA8888 pixels. */
	static void paintRgba(byte[] out, int width, int height, int phase) {
		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				byte v = (byte) level(x >> 3, y >> 3, phase);
				out[i++] = v;
				out[i++] = v;
				out[i++] = (byte) (v / 2 + 100);
				out[i++] = (byte) 255;
			}
		}
	}

	/**
	 * A baseline greyscale JPEG. Each 8x8 block is flat, so it carries only its DC coefficient
	 * (quantiser 1) and an end-of-block code.
	 */
	static byte[] jpeg(int width, int height, int phase) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		bytes(o, 0xFF, 0xD8, 0xFF, 0xDB, 0, 67, 0);
		for (int i = 0; i < 64; i++) {
			o.write(1);
		}
		bytes(o, 0xFF, 0xC0, 0, 11, 8, height >> 8, height, width >> 8, width, 1, 1, 0x11, 0);
		bytes(o, 0xFF, 0xC4, 0, 31, 0x00);
		for (int b : DC_BITS) {
			o.write(b);
		}
		for (int s = 0; s < 12; s++) {
			o.write(s);
		}
		// AC table with two symbols: end-of-block is code "0".
		bytes(o, 0xFF, 0xC4, 0, 21, 0x10, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x01);
		bytes(o, 0xFF, 0xDA, 0, 8, 1, 1, 0x00, 0, 63, 0);
		int[] code = new int[12];
		int[] length = new int[12];
		for (int len = 1, c = 0, s = 0; len <= 16; len++, c <<= 1) {
			for (int n = 0; n < DC_BITS[len - 1]; n++, c++, s++) {
				code[s] = c;
				length[s] = len;
			}
		}
		BitWriter w = new BitWriter(o);
		int previous = 0;
		for (int by = 0; by < (height + 7) / 8; by++) {
			for (int bx = 0; bx < (width + 7) / 8; bx++) {
				int dc = 8 * (level(bx, by, phase) - 128);
				int diff = dc - previous;
				previous = dc;
				int category = 32 - Integer.numberOfLeadingZeros(Math.abs(diff));
				w.put(code[category], length[category]);
				w.put(diff < 0 ? diff + (1 << category) - 1 : diff, category);
				w.put(0, 1);
			}
		}
		w.flush();
		bytes(o, 0xFF, 0xD9);
		return o.toByteArray();
	}

	/** An AVI file holding the JPEG frames as an MJPG video stream. */
	static byte[] avi(List<byte[]> frames, int width, int height, int fps) {
		ByteArrayOutputStream movi = new ByteArrayOutputStream();
		ByteBuffer index = le(16 * frames.size());
		int biggest = 0;
		movi.write(ascii("movi"), 0, 4);
		for (byte[] frame : frames) {
			index.put(ascii("00dc")).putInt(0x10).putInt(movi.size()).putInt(frame.length);
			byte[] chunk = chunk("00dc", frame);
			movi.write(chunk, 0, chunk.length);
			biggest = Math.max(biggest, frame.length);
		}
		ByteBuffer avih = le(56).putInt(1000000 / fps).putInt(biggest * fps).putInt(0).putInt(0x10)
				.putInt(frames.size()).putInt(0).putInt(1).putInt(biggest).putInt(width).putInt(height);
		ByteBuffer strh = le(56).put(ascii("vids")).put(ascii("MJPG")).putInt(0).putInt(0).putInt(0)
				.putInt(1).putInt(fps).putInt(0).putInt(frames.size()).putInt(biggest).putInt(-1).putInt(0)
				.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
		ByteBuffer strf = le(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
				.putShort((short) 24).put(ascii("MJPG")).putInt(width * height * 3);
		byte[] strl = cat(ascii("strl"), chunk("strh", strh.array()), chunk("strf", strf.array()));
		byte[] hdrl = cat(ascii("hdrl"), chunk("avih", avih.array()), chunk("LIST", strl));
		return chunk("RIFF", cat(ascii("AVI "), chunk("LIST", hdrl), chunk("LIST", movi.toByteArray()),
				chunk("idx1", index.array())));
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/** A RIFF chunk: id, little-endian size, data, padded to an even length. */
	private static byte[] chunk(String id, byte[] data) {
		ByteBuffer b = le(8 + data.length + (data.length & 1)).put(ascii(id)).putInt(data.length).put(data);
		return b.array();
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			o.write(p, 0, p.length);
		}
		return o.toByteArray();
	}

	private static void bytes(ByteArrayOutputStream o, int... values) {
		for (int v : values) {
			o.write(v);
		}
	}

	/** Writes entropy-coded bits MSB first, stuffing a zero after every 0xFF byte. */
	private static final class BitWriter {
		private final ByteArrayOutputStream out;
		private int bits;
		private int count;

		BitWriter(ByteArrayOutputStream out) {
			this.out = out;
		}

		void put(int value, int length) {
			for (int i = length - 1; i >= 0; i--) {
				bits = (bits << 1) | ((value >> i) & 1);
				if (++count == 8) {
					out.write(bits);
					if (bits == 0xFF) {
						out.write(0);
					}
					bits = 0;
					count = 0;
				}
			}
		}

		/** Pads the last byte with one bits. */
		void flush() {
			while (count != 0) {
				put(1, 1);
			}
		}
	}
}
