// Stand-in for EpMedia's EpEditor (VideoHandle): only the members this app calls. There is no
// ffmpeg here: demuxer copies the source's first audio track, as it is, into an MPEG-4 audio
// container at out (whatever out's extension) with the platform's MediaExtractor and MediaMuxer,
// so no MP3 encoding takes place. It fails when the source has no audio track or the platform
// cannot put that track's codec into MPEG-4.
package VideoHandle;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

public class EpEditor {

    public enum Format {
        MP3
    }

    /**
     * Works on a background thread; the listener is called on the main thread.
     */
    public static void demuxer(final String videoIn, final String out, Format format, final OnEditorListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    done = extractAudio(videoIn, out, handler, listener);
                } catch (Exception e) {
                    Log.e("EpEditor", "demuxer failed", e);
                }
                if (!done) {
                    new File(out).delete();
                }
                final boolean success = done;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean extractAudio(String videoIn, String out, Handler handler, final OnEditorListener listener) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(videoIn);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    track = i;
                }
            }
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            int bufferSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20;

            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                // MediaExtractor's SAMPLE_FLAG_SYNC has the value of MediaCodec's BUFFER_FLAG_KEY_FRAME.
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                if (duration > 0) {
                    final float progress = Math.min(1f, (float) extractor.getSampleTime() / duration);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
                extractor.advance();
            }
            muxer.stop();
            return true;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
