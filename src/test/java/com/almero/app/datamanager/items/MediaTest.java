/*
 * Drives the plain-packet file functions of a started session against real files in Robolectric's
 * external storage and a second memory root, and checks the replies byte by byte. data() encodes
 * typed fields the way the PC sends them. ask() sends a packet and reads the reply on another
 * thread while the test thread pumps the platform. Replies that span several packets are continued
 * with function 0x00, op 0x06 until byte 4 of a reply is 0. The media store tests scan files
 * through MediaProvider and supply movie metadata through Robolectric's retriever shadow.
 */
package com.almero.app.datamanager.items;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.IMountService;
import android.provider.MediaStore;

import com.almero.app.datamanager.PcSide;
import com.almero.app.datamanager.StartedSession;
import com.almero.app.datamanager.util.MemoryStatus;
import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

/** Photos, movies, files, directories, transfer end and USB mass storage (func 0E, 0F, 11, 00). */
public class MediaTest extends StartedSession {
	/**
	 * Size in bytes of one file entry in a list reply; the entries follow the 10-byte header and
	 * the 2-byte count, and each has its name 8 bytes in.
	 */
	private static final int FILE_INFO = 578;
	/** The item count that most requests carry before their fields. */
	private static final Short ONE = 1;

	private String root() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** Sends a plain packet and reads its reply, pumping the platform meanwhile (held replies need it). */
	private byte[] ask(byte[] packet) throws Exception {
		pc.sendPlain(packet);
		// readPlain runs on the common pool so that this thread is free to pump. get() surfaces a
		// read failure as an ExecutionException wrapping UncheckedIOException.
		CompletableFuture<byte[]> reply = CompletableFuture.supplyAsync(() -> {
			try {
				return pc.readPlain(PcSide.TIMEOUT);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// pumpWhile returns once the reply arrives, once the session stops or once TIMEOUT passes;
		// in the last two cases get() may still block until the read itself times out.
		pumpWhile(() -> !reply.isDone(), PcSide.TIMEOUT);
		return reply.get();
	}

	private byte[] ask(int func, int op, Object... fields) throws Exception {
		return ask(PcSide.plainPacket(0x53, 1, func, op, data(fields)));
	}

	/** Fields as the PC sends them: a String is a 256-byte path without its leading slash. */
	private static byte[] data(Object... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object f : fields) {
			// Each type has its own encoding. A String loses its first character, is encoded in
			// ASCII, and is zero-padded or cut to 256 bytes, so "/a/b" becomes "a/b" plus 253
			// zeros. A Short is two big-endian bytes, so (short) 2 gives {0, 2}. A Byte is one
			// byte and an Integer is four big-endian bytes. Anything else must be a byte[], which
			// is copied as is; another type throws ClassCastException.
			out.writeBytes(f instanceof String s ? Arrays.copyOf(s.substring(1).getBytes(StandardCharsets.US_ASCII), 256)
					: f instanceof Short s ? new byte[] { (byte) (s >> 8), (byte) (short) s }
					: f instanceof Byte b ? new byte[] { b }
					: f instanceof Integer i ? ByteBuffer.allocate(4).putInt(i).array() : (byte[]) f);
		}
		return out.toByteArray();
	}

	private static ByteBuffer body(byte[] reply) {
		// Skips the 10-byte header and leaves out the 2 CRC bytes. Absolute gets on the buffer
		// still index the whole reply, so info.get(270) reads reply byte 270.
		return ByteBuffer.wrap(reply, 10, reply.length - 12);
	}

	private static String name(byte[] reply, int at) {
		String s = new String(reply, at, 256, StandardCharsets.US_ASCII);
		// Keeps the text up to the first NUL; a 256-byte field with no NUL makes substring throw.
		return s.substring(0, s.indexOf('\0'));
	}

	private static byte[] write(File file, int size) throws IOException {
		byte[] bytes = new byte[size];
		// The generator is seeded with the size, so two writes of the same size produce the same
		// bytes.
		new Random(size).nextBytes(bytes);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return bytes;
	}

	@Test
	public void functionInfoAndResolutionForPhotoAndMovie() throws Exception {
		for (int func : new int[] { 0x0E, 0x0F }) {
			ByteBuffer info = body(ask(func, 0x40));
			assertEquals(0, info.getInt());
			// the internal root less its first segment, as the code makes it
			assertEquals(root().substring(root().indexOf('/', 1) + 1) + "/DCIM/Camera/", name(info.array(), 14));
			assertEquals(1, info.get(270)); // both memories
			assertEquals(1L << 32, info.getLong(527)); // the internal SD's size
			byte[] resolution = ask(func, 0x44);
			// The resolution reply is a 27-byte packet whose bytes 8 and 9 echo the function and
			// op.
			assertArrayEquals(new byte[] { 0x53, 2, 0, 27, 0, 0, 0, 0, (byte) func, 0x44 }, Arrays.copyOf(resolution, 10));
		}
	}

	@Test
	public void fileListsAreContinuedByAck() throws Exception {
		// 15 files go into the internal camera directory and 15 into the second memory's Movies
		// directory, so each list must carry all 15 names.
		String internal = root() + "/DCIM/Camera", external = MemoryStatus.getExternalMemory2RootDir() + "/Movies";
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 15; i++) {
			names.add("f" + i + ".jpg");
			write(new File(internal, "f" + i + ".jpg"), 10);
			write(new File(external, "f" + i + ".jpg"), 10);
		}
		// Each row gives the function, the op and the directory; op 0x60 requests carry an extra
		// short 0 before the path.
		Object[][] lists = { { 0x0E, 0x41, internal }, { 0x0F, 0x60, external }, { 0x11, 0x41, internal }, { 0x11, 0x60, external } };
		for (Object[] list : lists) {
			int func = (int) list[0];
			byte[] reply = list[1].equals(0x60) ? ask(func, 0x60, ONE, (short) 0, list[2]) : ask(func, 0x41, ONE, list[2]);
			Set<String> listed = new HashSet<>();
			for (int packets = 1;; packets++) {
				assertEquals(func, reply[8]);
				for (int i = 0; i < PcSide.u16(reply, 10); i++) {
					listed.add(name(reply, 12 + i * FILE_INFO + 8));
				}
				// Byte 4 is 0 on the last packet; the 15 entries must take exactly two packets.
				if (reply[4] == 0) {
					assertEquals(2, packets);
					break;
				}
				reply = ask(0x00, 0x06);
			}
			assertEquals(names, listed);
		}
	}

	@Test
	public void readFileByBlocksAndItsSize() throws Exception {
		String path = root() + "/Download/big.bin";
		byte[] bytes = write(new File(path), 5000);
		// Op 0x63 answers with the file size at reply byte 14.
		assertEquals(5000, ByteBuffer.wrap(ask(0x0F, 0x63, ONE, path)).getInt(14));
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] reply = ask(0x11, 0x61, ONE, path, (short) 0);
		for (int seq = 0;; seq++) {
			// Each block reply carries its sequence number at byte 14, the data length at byte 16
			// and the data from byte 18, and the sequence numbers count up from 0.
			assertEquals(seq, PcSide.u16(reply, 14));
			read.write(reply, 18, PcSide.u16(reply, 16));
			if (reply[4] == 0) {
				break;
			}
			reply = ask(0x00, 0x06);
		}
		assertArrayEquals(bytes, read.toByteArray());
		// a path that exists but can't be opened (a directory) gets a missing file's reply
		reply = ask(0x11, 0x61, ONE, root() + "/Download", (short) 0);
		assertArrayEquals(new byte[] { 0, 5 }, Arrays.copyOfRange(reply, 10, reply.length - 2));
	}

	private byte[] writeBlock(String path, int seq, byte[] block, boolean more) throws Exception {
		byte[] p = PcSide.plainPacket(0x53, 1, 0x11, 0x62, data(ONE, path, (short) seq, (short) block.length, block));
		// Byte 4 is set to 1 while more blocks follow. Changing it invalidates the CRC that
		// plainPacket wrote, so the CRC over all but the last two bytes is computed again and
		// stored big-endian.
		p[4] = (byte) (more ? 1 : 0);
		int crc = PcSide.crc16(p, p.length - 2);
		p[p.length - 2] = (byte) (crc >> 8);
		p[p.length - 1] = (byte) crc;
		return ask(p);
	}

	@Test
	public void writeFileInSeveralBlocks() throws Exception {
		String path = root() + "/Download/sent.bin";
		new File(path).getParentFile().mkdirs();
		byte[] bytes = new byte[3000];
		new Random(1).nextBytes(bytes);
		// Three 1000-byte blocks are sent; only the third is sent with the more flag cleared.
		for (int seq = 0; seq < 3; seq++) {
			byte[] reply = writeBlock(path, seq, Arrays.copyOfRange(bytes, seq * 1000, seq * 1000 + 1000), seq < 2);
			assertEquals(0, body(reply).getInt());
		}
		assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
		// a missing directory: each block fails with status 2
		String missing = root() + "/None/sent.bin";
		for (int seq = 0; seq < 2; seq++) {
			assertEquals(2, body(writeBlock(missing, seq, new byte[10], seq < 1)).getInt());
		}
		assertFalse(new File(missing).exists());
	}

	@Test
	public void deleteFilesDeleteFileInfoAndSetFileInfo() throws Exception {
		File a = new File(root(), "Download/a.txt"), b = new File(root(), "Download/b.txt"), c = new File(root(), "Download/c.txt");
		for (File f : new File[] { a, b, c }) {
			write(f, 3);
		}
		// Both files are deleted by one op 0x64 request; the reply body starts with the count 2,
		// followed by zeros.
		byte[] reply = ask(0x0E, 0x64, (short) 2, a.getPath(), b.getPath());
		assertArrayEquals(new byte[] { 0, 2, 0, 0, 0, 0, 0, 0, 0, 0 }, Arrays.copyOfRange(reply, 10, 20));
		assertFalse(a.exists() || b.exists());
		reply = ask(0x0E, 0x43, (short) 1, (byte) 0, (short) 1, c.getPath());
		assertArrayEquals(new byte[] { 0, 1, 0, 0 }, Arrays.copyOfRange(reply, 10, 14));
		assertFalse(c.exists());
		// Op 0x42 answers with 14 bytes: the header, two body bytes and the CRC.
		assertEquals(14, ask(0x0E, 0x42).length);
	}

	@Test
	public void directoriesListNewAndDelete() throws Exception {
		String parent = root() + "/Pictures", dir = parent + "/Trip";
		// a path that does not exist: no directories, status 6
		assertArrayEquals(new byte[] { 0, 0, 0, 6 }, Arrays.copyOfRange(ask(0x0E, 0x65, ONE, (byte) 1, root() + "/None"), 10, 14));
		// Op 0x66 with flag 0 creates the directory, which the next listing then shows as
		// Pictures' only entry.
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, Arrays.copyOfRange(ask(0x11, 0x66, ONE, (byte) 0, dir), 10, 14));
		byte[] list = ask(0x0E, 0x65, ONE, (byte) 1, parent);
		assertEquals(1, PcSide.u16(list, 10));
		assertEquals("Trip", name(list, 14));
		assertEquals(0, PcSide.u16(list, 12 + 2 + 256 + 4));
		write(new File(dir, "x.jpg"), 3);
		// not empty, deleted without the recursive flag: status 2, and it stays
		assertEquals(2, PcSide.u16(ask(0x11, 0x67, ONE, dir, (byte) 0), 12));
		assertTrue(new File(dir, "x.jpg").exists());
		// With the flag set to 1, the delete also removes the directory's file.
		assertEquals(0, PcSide.u16(ask(0x11, 0x67, ONE, dir, (byte) 1), 12));
		assertFalse(new File(dir).exists());
	}

	private static String string(ByteBuffer b, int length) {
		byte[] s = new byte[length];
		b.get(s);
		return new String(s, StandardCharsets.US_ASCII);
	}

	@Test
	public void allFileListAndFileDetailFromTheMediaStore() throws Exception {
		File jpg = new File(root(), "DCIM/Camera/a.jpg"), mp4 = new File(root(), "DCIM/Camera/b.mp4");
		jpg.getParentFile().mkdirs();
		// A real 40×30 JPEG lets the scanner read the dimensions, while the mp4 is random bytes,
		// so its size and duration come from the shadow metadata below.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		write(mp4, 100);
		MediaProvider.scan(RuntimeEnvironment.getApplication(), new File(root()));
		// what the platform's decoder reads from the movie
		DataSource movie = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"));
		ShadowMediaMetadataRetriever.addMetadata(movie, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(movie, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(movie, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		for (Object[] media : new Object[][] { { 0x0E, jpg, "image/jpeg", 40, 30 }, { 0x0F, mp4, "video/mp4", 320, 240 } }) {
			File file = (File) media[1];
			// An entry of the op 0x46 list holds a count, a short 0 and the id 1, then the MIME
			// type and the path, each with a short length, the size as a long, 9 skipped bytes,
			// and the album name with an int length.
			ByteBuffer list = body(ask((int) media[0], 0x46));
			assertEquals(1, list.getShort());
			assertEquals(0, list.getShort());
			assertEquals(1, list.getLong());
			assertEquals(media[2], string(list, list.getShort()));
			assertEquals(file.getPath(), string(list, list.getShort()));
			assertEquals(file.length(), list.getLong());
			list.position(list.position() + 9); // date, lock, protect
			assertEquals("Camera", string(list, list.getInt()));
			byte[] path = file.getPath().getBytes(StandardCharsets.US_ASCII);
			// The detail request carries the path as raw bytes with an Integer length, so unlike a
			// String field it keeps its leading slash and has no padding.
			ByteBuffer detail = body(ask((int) media[0], 0x47, ONE, path.length, path));
			assertEquals(1, detail.getShort());
			assertEquals(0, detail.getShort());
			assertEquals(media[3], (int) detail.getShort());
			assertEquals(media[4], (int) detail.getShort());
			assertEquals(0, detail.getInt()); // no thumbnail: Robolectric can't decode one
		}
		// a movie at the storage root has no bucket name: it is listed with an empty album name
		ContentValues atRoot = new ContentValues();
		// The row is inserted directly rather than scanned, so the list then has two movies and
		// the last four bytes of the body are the second movie's empty album-name length.
		atRoot.put("_data", root() + "/c.mp4");
		atRoot.put("mime_type", "video/mp4");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, atRoot);
		ByteBuffer list = body(ask(0x0F, 0x46));
		assertEquals(2, list.getShort());
		assertEquals(0, list.getInt(list.limit() - 4));
	}

	private int inMediaStore(Uri uri, File file) {
		// Counts the media store rows whose _data equals the file's path.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, "_data = ?", new String[] { file.getPath() }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void transferEndScansWhatWasWrittenThenReplies() throws Exception {
		File jpg = new File(root(), "DCIM/Camera/new.jpg"), mp4 = new File(MemoryStatus.getExternalMemory2RootDir(), "Movies/new.mp4");
		jpg.getParentFile().mkdirs();
		mp4.getParentFile().mkdirs();
		// one directory written, then two
		for (File[] written : new File[][] { { jpg }, { jpg, mp4 } }) {
			for (File file : written) {
				writeBlock(file.getPath(), 0, new byte[100], false);
			}
			assertArrayEquals(new byte[] { 0x11, 0x69, 0, 0, 0, 0 }, Arrays.copyOfRange(ask(0x11, 0x69), 8, 14));
			assertEquals(1, inMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, jpg));
		}
		assertEquals(1, inMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mp4));
	}

	@Test
	public void usbMassStorageOnAndOff() throws Exception {
		IMountService mount = IMountService.Stub.asInterface(null);
		// Op 0x13 turns mass storage on and op 0x14 turns it off; both replies echo function and
		// op at bytes 8 and 9, followed by four zero bytes. While it is on, a file must exist in
		// each memory's .SKY_DM directory.
		assertArrayEquals(new byte[] { 0x00, 0x13, 0, 0, 0, 0 }, Arrays.copyOfRange(ask(0x00, 0x13), 8, 14));
		assertTrue(mount.isUsbMassStorageEnabled());
		assertTrue(new File(root(), ".SKY_DM/.SKY_DM_FILE_0.dmp4").exists());
		assertTrue(new File(MemoryStatus.getExternalMemory2RootDir(), ".SKY_DM/.SKY_DM_FILE_1.dmp4").exists());
		assertArrayEquals(new byte[] { 0x00, 0x14, 0, 0, 0, 0 }, Arrays.copyOfRange(ask(0x00, 0x14), 8, 14));
		assertFalse(mount.isUsbMassStorageEnabled());
	}
}
