/*
 * Runs a round trip through the first H.264 encoder found, using a YUV 4:2:0 buffer format it
 * supports. encode feeds generated frames until end of stream, muxes the output to outputPath, and
 * keeps each encoded sample and its BufferInfo in two parallel lists. decode feeds those lists to
 * a decoder built from the encoder's output format and checks each decoded frame, found by its
 * presentation time. The test passes only if no step throws and exactly NUM_FRAMES frames come
 * back; MediaMuxer is why the class targets JELLY_BEAN_MR2.
 */
package com.kwai.common.internal.compatibility;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks that the device's hardware H.264 encoder works: encodes generated 720p frames from
 * buffers (each frame colours one of eight regions differently), writes them as an MP4, decodes
 * them back to buffers and compares the coloured region of each frame. Any failure throws.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EncodeDecodeTest {
    private static final String MIME_TYPE = "video/avc";
    /**
     * A 4:2:0 frame of 1280 by 720 takes 1280 * 720 * 3 / 2 = 1382400 bytes.
     */
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private static final int BIT_RATE = 6000000;
    private static final int FRAME_RATE = 15;
    private static final int IFRAME_INTERVAL = 10;
    /**
     * 30 frames at 15 frames per second cover two seconds of presentation time.
     */
    private static final int NUM_FRAMES = 30;
    /**
     * 10000 microseconds, so each dequeue waits at most 10 ms, and the loops keep checking their
     * 15-second deadlines.
     */
    private static final long TIMEOUT_US = 10000;
    /** Largest difference allowed between a sent and a decoded luma/chroma value. */
    private static final int MAX_DELTA = 16;
    /** Y, U and V of the region a frame colours, and of the rest. */
    private static final int[] COLOUR = {120, 160, 200};
    private static final int[] BACKGROUND = {0, 128, 128};

    /**
     * encode must run first: it fills frames and infos and returns the format that decode
     * configures the decoder with.
     */
    public void testEncodeDecodeVideoFromBufferToBuffer720p(String outputPath) throws Exception {
        MediaCodecInfo codecInfo = selectEncoder(MIME_TYPE);
        if (codecInfo == null) {
            throw new UnsupportedOperationException("no encoder for " + MIME_TYPE);
        }
        int colorFormat = selectColorFormat(codecInfo, MIME_TYPE);
        List<byte[]> frames = new ArrayList<>();
        List<MediaCodec.BufferInfo> infos = new ArrayList<>();
        MediaFormat outputFormat = encode(codecInfo, colorFormat, outputPath, frames, infos);
        int decoded = decode(outputFormat, colorFormat, frames, infos);
        // A shortfall means frames were lost in the round trip even though every frame that came
        // back matched.
        if (decoded != NUM_FRAMES) {
            throw new IllegalStateException("decoded " + decoded + " of " + NUM_FRAMES + " frames");
        }
    }

    private MediaFormat encode(MediaCodecInfo codecInfo, int colorFormat, String outputPath,
            List<byte[]> frames, List<MediaCodec.BufferInfo> infos) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        // If the muxer cannot be created, the encoder is released here, because the finally below
        // is not yet in force.
        MediaCodec encoder = MediaCodec.createByCodecName(codecInfo.getName());
        MediaMuxer muxer;
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            encoder.release();
            throw e;
        }
        MediaFormat outputFormat = null;
        int track = -1;
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // One buffer is reused for every frame; generateFrame overwrites every byte of it.
            byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
            int generated = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long deadline = System.currentTimeMillis() + 15000;
            while (!outputDone) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("encoder stalled");
                }
                if (!inputDone) {
                    int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        long pts = computePresentationTime(generated);
                        // After 30 frames an empty buffer carries the end-of-stream flag; its time
                        // would be that of frame 30.
                        if (generated == NUM_FRAMES) {
                            encoder.queueInputBuffer(inputIndex, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            generateFrame(generated, colorFormat, frame);
                            ByteBuffer input = encoder.getInputBuffers()[inputIndex];
                            input.clear();
                            input.put(frame);
                            encoder.queueInputBuffer(inputIndex, 0, frame.length, pts, 0);
                            generated++;
                        }
                    }
                }
                int outputIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // The muxer track is added and the muxer started here, before any sample is
                // written; the format-before-data check below relies on this order.
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormat = encoder.getOutputFormat();
                    track = muxer.addTrack(outputFormat);
                    muxer.start();
                } else if (outputIndex >= 0) {
                    ByteBuffer output = encoder.getOutputBuffers()[outputIndex];
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    // Codec-config buffers are neither muxed nor kept, so the decoder gets that
                    // data only from the format it is configured with.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        if (track < 0) {
                            throw new IllegalStateException("encoder gave data before its format");
                        }
                        // The bytes are copied out because releaseOutputBuffer hands the buffer
                        // back; get moves the position, so it is reset before the muxer reads the
                        // same bytes.
                        byte[] data = new byte[info.size];
                        output.get(data);
                        output.position(info.offset);
                        muxer.writeSampleData(track, output, info);
                        MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
                        // Offset 0, because the copied array starts at the sample's first byte.
                        copy.set(0, info.size, info.presentationTimeUs, info.flags);
                        frames.add(data);
                        infos.add(copy);
                    }
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(outputIndex, false);
                }
            }
        } finally {
            encoder.stop();
            encoder.release();
            // The muxer is stopped only if it was started, which happens together with addTrack.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
        if (outputFormat == null) {
            throw new IllegalStateException("encoder gave no format");
        }
        return outputFormat;
    }

    private int decode(MediaFormat inputFormat, int colorFormat, List<byte[]> frames,
            List<MediaCodec.BufferInfo> infos) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(MIME_TYPE);
        int checked = 0;
        try {
            decoder.configure(inputFormat, null, null, 0);
            decoder.start();
            int fed = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Replaced when the decoder reports a format change, so checkFrame sees the decoder's
            // real output format, including any stride.
            MediaFormat outputFormat = decoder.getOutputFormat();
            long deadline = System.currentTimeMillis() + 15000;
            while (!outputDone) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("decoder stalled");
                }
                if (!inputDone) {
                    int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        if (fed == frames.size()) {
                            // After all kept samples, an empty end-of-stream buffer follows; its
                            // time is not used.
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            ByteBuffer input = decoder.getInputBuffers()[inputIndex];
                            input.clear();
                            input.put(frames.get(fed));
                            MediaCodec.BufferInfo sent = infos.get(fed);
                            // The end-of-stream bit is masked out so that the stream ends only
                            // with the empty buffer above.
                            decoder.queueInputBuffer(inputIndex, 0, sent.size, sent.presentationTimeUs,
                                    sent.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            fed++;
                        }
                    }
                }
                int outputIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormat = decoder.getOutputFormat();
                } else if (outputIndex >= 0) {
                    // Empty buffers, such as a bare end-of-stream buffer, are not checked or
                    // counted.
                    if (info.size > 0) {
                        ByteBuffer output = decoder.getOutputBuffers()[outputIndex];
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        // The frame is identified by its presentation time rather than by arrival
                        // order.
                        int frameIndex = computeFrameIndex(info.presentationTimeUs);
                        checkFrame(frameIndex, outputFormat, output);
                        checked++;
                    }
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    decoder.releaseOutputBuffer(outputIndex, false);
                }
            }
        } finally {
            decoder.stop();
            decoder.release();
        }
        return checked;
    }

    /**
     * Frame i colours region i % 8 of a 4 x 2 grid.
     */
    private static void generateFrame(int frameIndex, int colorFormat, byte[] frame) {
        // For example, frame 5 (or 13) uses region 5: left (5 % 4) * 320 = 320, top (5 / 4) * 360
        // = 360, covering x 320 to 639 and y 360 to 719.
        boolean semiPlanar = isSemiPlanar(colorFormat);
        int halfWidth = WIDTH / 2;
        int region = frameIndex % 8;
        int regionLeft = (region % 4) * (WIDTH / 4);
        int regionTop = (region / 4) * (HEIGHT / 2);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean inRegion = x >= regionLeft && x < regionLeft + WIDTH / 4
                        && y >= regionTop && y < regionTop + HEIGHT / 2;
                int[] colour = inRegion ? COLOUR : BACKGROUND;
                frame[y * WIDTH + x] = (byte) colour[0];
                // Chroma is subsampled by two in each direction, so only the top-left pixel of
                // each 2x2 block writes U and V.
                if (x % 2 == 0 && y % 2 == 0) {
                    int cx = x / 2;
                    int cy = y / 2;
                    if (semiPlanar) {
                        // Semi-planar: after the 921600 luma bytes, each chroma row holds 640
                        // interleaved U,V pairs, 1280 bytes per row.
                        frame[WIDTH * HEIGHT + cy * WIDTH + cx * 2] = (byte) colour[1];
                        frame[WIDTH * HEIGHT + cy * WIDTH + cx * 2 + 1] = (byte) colour[2];
                    } else {
                        // Planar: a 640x360 U plane starts at 921600 and the V plane at 921600 +
                        // 230400 = 1152000.
                        frame[WIDTH * HEIGHT + cy * halfWidth + cx] = (byte) colour[1];
                        frame[WIDTH * HEIGHT + HEIGHT * WIDTH / 4 + cy * halfWidth + cx] = (byte) colour[2];
                    }
                }
            }
        }
    }

    /**
     * The luma at the centre of the frame's coloured region must match what was sent.
     */
    private static void checkFrame(int frameIndex, MediaFormat format, ByteBuffer frame) {
        // Without a "stride" key, rows are assumed to be exactly WIDTH bytes apart.
        int stride = format.containsKey("stride") ? format.getInteger("stride") : WIDTH;
        int region = frameIndex % 8;
        // Samples the centre of the region; for region 5 that is x = 320 + 160 = 480, y = 360 +
        // 180 = 540, at offset 540 * stride + 480.
        int x = (region % 4) * (WIDTH / 4) + WIDTH / 8;
        int y = (region / 4) * (HEIGHT / 2) + HEIGHT / 4;
        int position = frame.position() + y * stride + x;
        // Catches a decoded buffer too short to reach the sample point, reporting it instead of
        // reading past the limit.
        if (position >= frame.limit()) {
            throw new IllegalStateException("decoded frame too small: " + frame.remaining());
        }
        int luma = frame.get(position) & 0xff;
        if (Math.abs(luma - COLOUR[0]) > MAX_DELTA) {
            throw new IllegalStateException("frame " + frameIndex + " luma " + luma + ", expected " + COLOUR[0]);
        }
    }

    /**
     * For example, frame 1 gets 132 + 1000000 / 15 = 132 + 66666 = 66798 microseconds.
     */
    private static long computePresentationTime(int frameIndex) {
        return 132 + frameIndex * 1000000L / FRAME_RATE;
    }

    /**
     * Rounding undoes the integer division above: 66798 gives round(66666 * 15 / 1000000.0) =
     * round(0.99999) = 1.
     */
    private static int computeFrameIndex(long presentationTimeUs) {
        return (int) Math.round((presentationTimeUs - 132) * FRAME_RATE / 1000000.0);
    }

    @SuppressWarnings("deprecation")
    private static MediaCodecInfo selectEncoder(String mimeType) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Takes the first planar or semi-planar format in the codec's own order; any other format is
     * not used.
     */
    private static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int colorFormat : capabilities.colorFormats) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return colorFormat;
            }
        }
        throw new UnsupportedOperationException("no YUV420 buffer format in " + codecInfo.getName());
    }

    /**
     * Only the two formats selectColorFormat returns reach here, so anything other than
     * semi-planar is laid out as planar.
     */
    private static boolean isSemiPlanar(int colorFormat) {
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }
}
