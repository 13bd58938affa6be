package factories;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.List;
import java.util.Map;

public final class ExtractorsFactoryHelper {
    /** The URI and its headers don't change the choice: the factory gives its own extractors. */
    public static Extractor[] createExtractors(final ExtractorsFactory factory, final Uri uri, final Map<String, List<String>> headers) {
        return factory.createExtractors();
    }
}
