package audio;

import android.media.MediaPlayer;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;

import java.io.IOException;

/**
 * Player of one recording. The adapter gets its events and starts playback once the file is
 * prepared.
 */
public class AudioPlayer extends MediaPlayer {

    public AudioPlayer(String path, CallHistoryAdapter adapter) throws IOException {
        setOnPreparedListener(adapter);
        setOnInfoListener(adapter);
        setOnErrorListener(adapter);
        setOnCompletionListener(adapter);
        setDataSource(path);
        prepareAsync();
    }
}
