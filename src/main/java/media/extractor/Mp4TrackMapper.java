/*
 * Identity function over tracks, offered as one shared instance.
 */
package media.extractor;

import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.common.base.Function;

public final class Mp4TrackMapper implements Function<Track, Track> {
    public static final Mp4TrackMapper INSTANCE;

    @Override
    public Track apply(final Track track) {
        // Hands back the same object; nothing is copied or changed.
        return track;
    }

    static {
        INSTANCE = new Mp4TrackMapper();
    }
}
