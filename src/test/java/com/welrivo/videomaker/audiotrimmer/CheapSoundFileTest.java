/*
 * Checks that CheapSoundFile finds the MPEG audio frames in an MP3 file and that WriteFile copies
 * out exactly the frames asked for. writeMp3 builds each file in memory from a tag, frames, stray
 * bytes and a trailer, writes it to a temporary file, and records every frame's bytes in the
 * frames list. frames() then joins recorded frames into the expected output, and write() runs
 * WriteFile and reads back what it produced for comparison. Because frames is filled by writeMp3,
 * each test must call writeMp3 before frames().
 */
package com.welrivo.videomaker.audiotrimmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheapSoundFileTest {

    /** MPEG-1 Layer III, 128 kbps, 44100 Hz, no CRC: 417 bytes, 418 with padding. */
    private static final int MPEG1_HEADER = 0xFFFB9000;
    /**
     * ORing this into the header sets the padding bit, which makes the frame one byte longer.
     */
    private static final int PADDING_BIT = 0x200;
    /** MPEG-2 Layer III, 64 kbps, 16000 Hz: 288 bytes. */
    private static final int MPEG2_HEADER = 0xFFF38800;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<byte[]> frames = new ArrayList<>();

    @Test
    public void readsFramesAndWritesExactRanges() throws Exception {
        CheapSoundFile sound = CheapSoundFile.create(writeMp3(MPEG1_HEADER, 10, 417), null);
        assertEquals(44100, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());
        assertArrayEquals(frames(0, 10), write(sound, 0, 1000));
        assertArrayEquals(frames(3, 4), write(sound, 3, 4));
        // A start of -2 with count 5 yields frames 0 to 2: the range ends at -2 + 5 = 3, and the
        // start is cut to 0.
        assertArrayEquals(frames(0, 3), write(sound, -2, 5));
        // A count past the end is clipped to the remaining frames, 8 and 9.
        assertArrayEquals(frames(8, 2), write(sound, 8, 100));
        assertEquals(0, write(sound, 10, 5).length);
        // 15 s × 44100 / 1152 = 574.2, truncated to 574 frames.
        assertEquals(574, Util.secondsToFrames(15f, 44100, 1152));
    }

    @Test
    public void mpeg2HasHalfFramesAndListenerCanStop() throws Exception {
        String path = writeMp3(MPEG2_HEADER, 200, 288);
        CheapSoundFile sound = CheapSoundFile.create(path, null);
        assertEquals(16000, sound.getSampleRate());
        assertEquals(576, sound.getSamplesPerFrame());
        assertArrayEquals(frames(0, 200), write(sound, 0, 1000));

        List<Double> reported = new ArrayList<>();
        // add returns true, so this listener always returns false; the asserts expect reading to
        // stop after the first progress report, with only part of the 200 frames written.
        CheapSoundFile stopped = CheapSoundFile.create(path, f -> reported.add(f) && false);
        int read = write(stopped, 0, 1000).length / 288;
        assertTrue(read > 0 && read < 200);
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) > 0 && reported.get(0) < 1);
    }

    @Test(expected = IOException.class)
    public void fileWithoutFramesFails() throws Exception {
        File file = tmp.newFile("empty.mp3");
        // 5000 zero bytes hold no frame sync, so create is expected to throw.
        Files.write(file.toPath(), new byte[5000]);
        CheapSoundFile.create(file.getPath(), null);
    }

    /**
     * Writes an ID3v2 tag (holding a fake frame header), numFrames frames of zeros marked by
     * their index (alternating the padding bit for MPEG-1), a few garbage bytes after frame 4
     * and an ID3v1 tag.
     */
    private String writeMp3(int header, int numFrames, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] id3 = new byte[10 + 300];
        System.arraycopy(new byte[] {'I', 'D', '3', 3}, 0, id3, 0, 4);
        // The size 300 is split into 7-bit bytes: 2 × 128 + 44.
        id3[8] = 300 >> 7; // synchsafe size
        id3[9] = 300 & 0x7F;
        // This header sits inside the tag body and is left out of the expected output, so the tag
        // must be skipped by its size.
        putInt(id3, 20, MPEG1_HEADER);
        out.write(id3, 0, id3.length);
        for (int i = 0; i < numFrames; i++) {
            boolean padded = header == MPEG1_HEADER && i % 2 == 1;
            byte[] frame = new byte[padded ? length + 1 : length];
            putInt(frame, 0, padded ? header | PADDING_BIT : header);
            // Marking the last byte with i + 1 makes frames differ, so a shifted or reordered
            // range fails the comparison.
            frame[frame.length - 1] = (byte) (i + 1);
            frames.add(frame);
            out.write(frame, 0, frame.length);
            if (i == 4) {
                // These stray bytes, including a 0xFF, sit between frames 4 and 5 and are not
                // recorded, so they must not appear in any output.
                out.write(new byte[] {1, 2, 3, (byte) 0xFF, 5}, 0, 5);
            }
        }
        // The 128-byte trailer starting "TAG" is not a frame and is never expected in the output.
        byte[] tag = new byte[128];
        System.arraycopy(new byte[] {'T', 'A', 'G'}, 0, tag, 0, 3);
        out.write(tag, 0, tag.length);
        File file = tmp.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file.getPath();
    }

    private byte[] frames(int start, int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames.subList(start, start + count)) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    private byte[] write(CheapSoundFile sound, int start, int count) throws IOException {
        File out = tmp.newFile();
        sound.WriteFile(out, start, count);
        return Files.readAllBytes(out.toPath());
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) {
            // Writes the value big-endian: the top byte goes first.
            b[at + i] = (byte) (value >>> (24 - 8 * i));
        }
    }
}
