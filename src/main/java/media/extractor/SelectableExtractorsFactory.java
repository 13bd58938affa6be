/*
 * ExoPlayer extractor factory whose format is fixed by an int given at construction, with a
 * ready-made instance for WAV. Each call to createExtractors builds one new extractor, fragmented
 * MP4 or WAV, and the URI and its headers never change that choice.
 */
package media.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SelectableExtractorsFactory implements ExtractorsFactory {
    public static final SelectableExtractorsFactory wavFactory = new SelectableExtractorsFactory(1);
    // 0 selects a fragmented MP4 extractor, any other value a WAV extractor.
    public final int type;

    public SelectableExtractorsFactory(final int type) {
        this.type = type;
    }

    @Override
    public Extractor[] createExtractors(final Uri uri, final Map<String, List<String>> map) {
        // Goes through the interface default, which falls back to the no-argument method below.
        return ExtractorsFactory.super.createExtractors(uri, map);
    }

    @Override
    public Extractor[] createExtractors() {
        switch (this.type) {
            case 0:
                // No flags, no timestamp adjuster, no side-loaded track, no caption formats and no
                // extra output track.
                return new Extractor[] {
                        new FragmentedMp4Extractor(
                                0,
                                null,
                                null,
                                Collections.emptyList(),
                                null)
                };
            default:
                return new Extractor[] {
                        new WavExtractor()
                };
        }
    }
}
