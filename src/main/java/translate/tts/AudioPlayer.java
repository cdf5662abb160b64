/*
 * Turns queued MP3 chunks into sound on one worker thread: start launches loop, enqueue feeds a
 * blocking queue, and loop plays each chunk to its end before taking the next. play and endCurrent
 * share current and playing, so stop can cut short the chunk in progress from another thread.
 * release also ends the worker. The last flag decides when the chunk's callback hears onStop.
 */
package translate.tts;

import android.media.AudioAttributes;
import android.media.MediaDataSource;
import android.media.MediaPlayer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import app.util2.LogUtils;

/**
 * Plays the speech chunks (MP3 bytes) one after another on its own thread, in the order they were
 * queued. After a chunk marked last, its callback hears onStop.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private final int streamType;
    private final BlockingQueue<AudioChunk> queue = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private volatile MediaPlayer current;
    /**
     * Latch of the chunk now playing. It is counted down by completion, by error or by endCurrent,
     * and any of these lets play return.
     */
    private volatile CountDownLatch playing;
    private Thread thread;

    public AudioPlayer(int streamType) {
        this.streamType = streamType;
    }

    /**
     * Synchronized with release so that one worker runs at a time. A second start while running
     * does nothing.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this::loop, "tts_player");
        thread.start();
    }

    public void enqueue(AudioChunk chunk) {
        queue.offer(chunk);
    }

    /** Drops the queued chunks and ends the one playing. */
    public void stop() {
        // The queue is cleared first so that loop cannot pick up another chunk once the current
        // one ends.
        queue.clear();
        endCurrent();
    }

    public synchronized void release() {
        running = false;
        stop();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Counts the latch down even when no player is set yet. play checks this after prepare, so a
     * chunk stopped during prepare never starts.
     */
    private synchronized void endCurrent() {
        MediaPlayer player = current;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                LogUtils.error(TAG, "stop error: " + e);
            }
        }
        CountDownLatch latch = playing;
        if (latch != null) {
            latch.countDown();
        }
    }

    private void loop() {
        while (running) {
            AudioChunk chunk;
            try {
                chunk = queue.take();
            } catch (InterruptedException e) {
                // The interrupt from release ends the worker while it waits for a chunk.
                return;
            }
            play(chunk);
            // A last chunk dropped by stop never reaches this point, so its callback gets no
            // onStop. A last chunk that was cut short or failed still sends onStop.
            if (chunk.last && chunk.callback != null) {
                chunk.callback.onStop();
            }
        }
    }

    private void play(AudioChunk chunk) {
        MediaPlayer player = new MediaPlayer();
        CountDownLatch done = new CountDownLatch(1);
        playing = done;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
            player.setDataSource(new BytesSource(chunk.data));
            player.setOnCompletionListener(p -> done.countDown());
            player.setOnErrorListener((p, what, extra) -> {
                done.countDown();
                return true;
            });
            player.prepare();
            // The check and the start hold the same lock as endCurrent. A stop therefore lands
            // either before this block, and the chunk is skipped, or after current is set, and the
            // player is stopped.
            synchronized (this) {
                if (done.getCount() == 0) {
                    return;
                }
                current = player;
                player.start();
            }
            done.await();
        } catch (Exception e) {
            LogUtils.error(TAG, "play error: " + e);
        } finally {
            current = null;
            playing = null;
            player.release();
        }
    }

    /** One piece of synthesized speech; last marks the end of the text. */
    public static class AudioChunk {
        final byte[] data;
        final TtsCallback callback;
        final boolean last;

        public AudioChunk(byte[] data, TtsCallback callback, boolean last) {
            this.data = data;
            this.callback = callback;
            this.last = last;
        }
    }

    private static final class BytesSource extends MediaDataSource {
        private final byte[] data;

        BytesSource(byte[] data) {
            this.data = data;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) {
            if (position >= data.length) {
                return -1;
            }
            // Example: with 10 bytes at position 8 and size 4, it copies and returns 2. At
            // position 10 it returns -1 for end of data.
            int count = (int) Math.min(size, data.length - position);
            System.arraycopy(data, (int) position, buffer, offset, count);
            return count;
        }

        @Override
        public long getSize() {
            return data.length;
        }

        @Override
        public void close() {
        }
    }
}
