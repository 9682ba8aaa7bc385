/*
 * Scans an MPEG audio file once, at creation, and records each frame's byte offset and length so
 * that ranges of frames can later be copied out without decoding. readFile trims a trailing ID3v1
 * tag via audioEnd and skips a leading ID3v2 tag. It then slides a four-byte window over the rest,
 * asking parseHeader whether the window holds a frame header, and addFrame stores each hit in two
 * parallel arrays. WriteFile seeks back to those recorded frames, so it works only on an instance
 * that create has returned.
 */
package com.welrivo.videomaker.audiotrimmer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads the frame layout of an MPEG audio (mp3) file and copies ranges of its frames,
 * unchanged, to a new file.
 */
public class CheapSoundFile {

    /**
     * Called every 64 frames with the stream position over the audio end, e.g. 0.5 halfway;
     * returning false ends the scan and keeps the frames found so far.
     */
    public interface ProgressListener {
        /** Returns false to stop reading. */
        boolean reportProgress(double fractionComplete);
    }

    /** Bitrates in kbps: MPEG-1 Layer I, II, III, then MPEG-2/2.5 Layer I, Layer II/III. */
    private static final int[][] BITRATES = {
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
    };
    /**
     * Indexed by the header's two-bit rate field; parseHeader halves these for MPEG-2 and quarters
     * them for MPEG-2.5, so 44100 becomes 22050 or 11025.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    /** Bytes of non-frame data skipped before giving up. */
    private static final int MAX_RESYNC = 64 * 1024;
    /**
     * Size of WriteFile's copy buffer; every length parseHeader can return fits in it, the largest
     * being 2881 bytes for MPEG-2.5 Layer II at 160 kbps and 8000 Hz with padding.
     */
    private static final int MAX_FRAME_LENGTH = 4096;

    private File mInputFile;
    /**
     * Both come from the first frame found; later frames with another rate or samples-per-frame
     * are passed over as non-frame data.
     */
    private int mSampleRate;
    private int mSamplesPerFrame;
    private int mNumFrames;
    /**
     * Parallel arrays indexed by frame number, valid below mNumFrames; addFrame doubles them when
     * full.
     */
    private long[] mOffsets = new long[1024];
    private int[] mLengths = new int[1024];

    private CheapSoundFile() {
    }

    public static CheapSoundFile create(String fileName, ProgressListener progressListener)
            throws IOException {
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.readFile(new File(fileName), progressListener);
        return soundFile;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    /** Writes frames startFrame .. startFrame + numFrames - 1 (those that exist) byte for byte. */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // The sum is taken in long so a large startFrame plus numFrames cannot overflow, and a
        // negative numFrames copies nothing; e.g. startFrame -3 with numFrames 10 copies frames 0
        // to 6.
        int start = Math.max(0, startFrame);
        long end = Math.min((long) startFrame + Math.max(0, numFrames), mNumFrames);
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            byte[] buffer = new byte[MAX_FRAME_LENGTH];
            for (int i = start; i < end; i++) {
                // Each frame is read from its own recorded offset, so tags or other bytes between
                // frames are left out of the output.
                in.seek(mOffsets[i]);
                in.readFully(buffer, 0, mLengths[i]);
                out.write(buffer, 0, mLengths[i]);
            }
        }
    }

    private void readFile(File inputFile, ProgressListener listener) throws IOException {
        mInputFile = inputFile;
        long end = audioEnd(inputFile);
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new FileInputStream(inputFile)))) {
            // pos counts the stream position by hand and lastFrameEnd marks where the last frame
            // stopped; the gap between them is the non-frame data scanned so far.
            long pos = skipId3v2(in, end);
            long lastFrameEnd = pos;
            int header = 0;
            while (pos < end && pos - lastFrameEnd < MAX_RESYNC) {
                // The int keeps the last four bytes read, and older bytes shift out of its top.
                header = (header << 8) | in.readUnsignedByte();
                pos++;
                // A header is tried only once four bytes have been read since the last frame
                // ended, so a window still holding bytes of the previous frame is never taken for
                // a header.
                int[] info = pos - lastFrameEnd >= 4 ? parseHeader(header) : null;
                if (info == null || (mNumFrames > 0
                        && (info[1] != mSampleRate || info[2] != mSamplesPerFrame))) {
                    continue;
                }
                long offset = pos - 4;
                // A frame whose declared length runs past the audio end is not recorded and ends
                // the scan.
                if (offset + info[0] > end) {
                    break;
                }
                addFrame(offset, info);
                // The four header bytes were already read, so only the body is skipped.
                in.skipBytes(info[0] - 4);
                pos = lastFrameEnd = offset + info[0];
                if (listener != null && mNumFrames % 64 == 0
                        && !listener.reportProgress((double) pos / end)) {
                    break;
                }
            }
        }
        // A file in which no frame was accepted, such as one holding only tags, is rejected so
        // callers never get an empty layout.
        if (mNumFrames == 0) {
            throw new IOException("No MPEG audio frames in " + inputFile);
        }
    }

    private void addFrame(long offset, int[] info) {
        if (mNumFrames == 0) {
            mSampleRate = info[1];
            mSamplesPerFrame = info[2];
        }
        if (mNumFrames == mOffsets.length) {
            // On the 1025th frame the 1024 slots become 2048.
            mOffsets = Arrays.copyOf(mOffsets, mNumFrames * 2);
            mLengths = Arrays.copyOf(mLengths, mNumFrames * 2);
        }
        mOffsets[mNumFrames] = offset;
        mLengths[mNumFrames++] = info[0];
    }

    /** Returns the file length, less a trailing 128-byte ID3v1 "TAG" block if present. */
    private static long audioEnd(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            // Files shorter than 128 bytes cannot hold the tag and are used whole.
            if (length >= 128) {
                byte[] tag = new byte[3];
                raf.seek(length - 128);
                raf.readFully(tag);
                if (tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
                    return length - 128;
                }
            }
            return length;
        }
    }

    /** Skips a leading ID3v2 tag; returns the offset of the first byte after it. */
    private static long skipId3v2(DataInputStream in, long end) throws IOException {
        if (end < 10) {
            return 0;
        }
        byte[] h = new byte[10];
        // mark lets the ten bytes be put back when they are not a tag, so the frame scan sees them
        // from offset 0.
        in.mark(10);
        in.readFully(h);
        if (h[0] != 'I' || h[1] != 'D' || h[2] != '3') {
            in.reset();
            return 0;
        }
        // Four syncsafe bytes of seven bits each, e.g. 0, 0, 2, 1 give 2*128+1 = 257; the 10-byte
        // header is not included, hence the 10L added on return.
        int size = (h[6] & 0x7F) << 21 | (h[7] & 0x7F) << 14 | (h[8] & 0x7F) << 7 | (h[9] & 0x7F);
        size += (h[5] & 0x10) != 0 ? 10 : 0; // footer
        in.skipBytes(size);
        return 10L + size;
    }

    /** Returns {frameLength, sampleRate, samplesPerFrame} for a valid frame header, else null. */
    private static int[] parseHeader(int h) {
        int version = (h >> 19) & 3; // 0: MPEG-2.5, 1: reserved, 2: MPEG-2, 3: MPEG-1
        int layer = 4 - ((h >> 17) & 3); // 1..3; 4 is reserved
        int bitrateIndex = (h >> 12) & 15;
        int rateIndex = (h >> 10) & 3;
        // The top 11 bits must all be set as the sync word; reserved version, layer and rate
        // values and bitrate indexes 0 and 15 are rejected.
        if ((h >>> 21) != 0x7FF || version == 1 || layer == 4
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        int table = version == 3 ? layer - 1 : Math.min(layer, 2) + 2;
        int bitrate = 1000 * BITRATES[table][bitrateIndex];
        int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int padding = (h >> 9) & 1;
        int samples = layer == 1 ? 384 : layer == 3 && version != 3 ? 576 : 1152;
        int length = layer == 1 ? (12 * bitrate / sampleRate + padding) * 4
                : samples / 8 * bitrate / sampleRate + padding;
        return new int[] {length, sampleRate, samples};
    }
}
