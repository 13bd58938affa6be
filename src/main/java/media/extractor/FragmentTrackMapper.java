/*
 * Track function bound to a fragmented MP4 extractor: it checks that the extractor was given and
 * hands each track back unchanged.
 */
package media.extractor;

import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.common.base.Function;

import java.util.Objects;

public final class FragmentTrackMapper implements Function<Track, Track> {
    public final FragmentedMp4Extractor mp4Extractor;

    public FragmentTrackMapper(final FragmentedMp4Extractor mp4Extractor) {
        this.mp4Extractor = mp4Extractor;
    }

    @Override
    public Track apply(final Track track) {
        // Throws NullPointerException before returning when the mapper was built with a null
        // extractor.
        Objects.requireNonNull(this.mp4Extractor);
        return track;
    }
}
