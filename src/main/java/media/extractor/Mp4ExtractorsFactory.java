/*
 * Shared ExoPlayer extractor factory for plain MP4 content. Each call returns an array with one
 * new MP4 extractor, whatever URI or headers come with it.
 */
package media.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;

import java.util.List;
import java.util.Map;

public final class Mp4ExtractorsFactory implements ExtractorsFactory {
    /**
     * Holds no state, so one instance serves every caller.
     */
    public static final Mp4ExtractorsFactory INSTANCE;

    @Override
    public Extractor[] createExtractors(final Uri uri, final Map<String, List<String>> map) {
        // The URI and its headers change nothing: the interface's default gives createExtractors().
        return ExtractorsFactory.super.createExtractors(uri, map);
    }

    @Override
    public Extractor[] createExtractors() {
        // Flags 0 turns on no optional behaviour, and a new extractor is made per call because
        // each one keeps its own parsing state.
        return new Extractor[] { new Mp4Extractor(0) };
    }

    static {
        INSTANCE = new Mp4ExtractorsFactory();
    }
}
