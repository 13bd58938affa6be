/*
 * Checks the media extractor factories and helpers by feeding ExoPlayer extractors small files
 * built in memory. The box helper assembles MP4 boxes, and a raw buffer builds a WAV header.
 * inputAt wraps a byte array as extractor input that starts at any offset. read drives an
 * extractor from sniff through init and repeated read calls, and reopens the input whenever the
 * extractor asks to seek. Output collects what the extractor emits so the tests can assert on it.
 */
package media.extractor

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.extractor.DefaultExtractorInput
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorOutput
import com.google.android.exoplayer2.extractor.PositionHolder
import com.google.android.exoplayer2.extractor.SeekMap
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor
import com.google.android.exoplayer2.extractor.mp4.Track
import com.google.android.exoplayer2.extractor.wav.WavExtractor
import com.google.android.exoplayer2.upstream.DataReader
import com.google.android.exoplayer2.util.ParsableByteArray
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtractorsTest {
    /** Keeps what an extractor reports: its tracks' format, the sample bytes and the seek map. */
    private class Output : ExtractorOutput, TrackOutput {
        var format: Format? = null
        var bytes = 0
        var seekMap: SeekMap? = null

        /**
         * Every track id maps to this one object, so format holds the last format given and bytes
         * sums the samples of all tracks.
         */
        override fun track(id: Int, type: Int) = this
        override fun endTracks() {}
        override fun seekMap(seekMap: SeekMap) { this.seekMap = seekMap }
        override fun format(format: Format) { this.format = format }
        /**
         * Reads the requested bytes into a scratch array and counts only positive results, because
         * read gives the negative C.RESULT_END_OF_INPUT at the end of the data.
         */
        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int) =
            input.read(ByteArray(length), 0, length).also { if (it > 0) bytes += it }
        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            data.skipBytes(length)
            bytes += length
        }
        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {}
    }

    /**
     * The stream skips ahead to position and the input is told it already stands there, so its
     * position matches the file offset; ByteArrayInputStream caps the over-long length at the
     * array's end.
     */
    private fun inputAt(file: ByteArray, position: Long): DefaultExtractorInput {
        val stream = ByteArrayInputStream(file, position.toInt(), file.size)
        return DefaultExtractorInput({ buffer, offset, length -> stream.read(buffer, offset, length) }, position, file.size.toLong())
    }

    private fun read(extractor: Extractor, file: ByteArray): Output {
        // Sniffing uses its own input, so extraction below starts from a fresh one at offset 0; a
        // file the extractor rejects fails the test here.
        assertTrue(extractor.sniff(inputAt(file, 0)))
        val output = Output()
        extractor.init(output)
        val seek = PositionHolder()
        var input = inputAt(file, 0)
        // RESULT_CONTINUE matches no branch and simply loops again; RESULT_SEEK reopens the file
        // at the offset the extractor wrote into seek.
        while (true) when (extractor.read(input, seek)) {
            Extractor.RESULT_SEEK -> input = inputAt(file, seek.position)
            Extractor.RESULT_END_OF_INPUT -> return output
        }
    }

    /**
     * The 4-byte size counts the 8-byte header of size and type plus the body, so box("mvex") with
     * no content is 8 bytes long; type has to be four ASCII characters for that count to hold.
     */
    private fun box(type: String, vararg content: ByteArray): ByteArray {
        val body = content.fold(ByteArray(0)) { all, part -> all + part }
        return ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
    }

    /**
     * Major brand isom, minor version 0 and one compatible brand isom, 20 bytes in all.
     */
    private val ftyp = box("ftyp", "isom".toByteArray(), ByteArray(4), "isom".toByteArray())
    /** A movie header of version 0: timescale 1000, no duration. */
    private val mvhd = box("mvhd", ByteBuffer.allocate(100).putInt(12, 1000).array())

    @Test
    fun mp4FactoryGivesAnMp4ExtractorThatReadsAnMp4() {
        val factory = Mp4ExtractorsFactory.INSTANCE
        assertTrue(factory.createExtractors(Uri.parse("file:///a.mp4"), emptyMap()).single() is Mp4Extractor)
        // The overload without arguments is read end to end; a non-null seek map shows that the
        // moov box with its mvhd was parsed.
        assertNotNull(read(factory.createExtractors().single(), ftyp + box("moov", mvhd)).seekMap)
    }

    @Test
    fun selectableFactoryGivesFragmentedMp4ForType0AndWavOtherwise() {
        val fragmented = SelectableExtractorsFactory(0).createExtractors(Uri.EMPTY, emptyMap()).single()
        assertTrue(fragmented is FragmentedMp4Extractor)
        // An mvex box inside moov marks the file as fragmented, so FragmentedMp4Extractor accepts
        // it when sniffing and Mp4Extractor refuses it.
        val file = ftyp + box("moov", mvhd, box("mvex"))
        assertTrue(fragmented.sniff(inputAt(file, 0)))
        assertFalse(Mp4Extractor().sniff(inputAt(file, 0)))

        val wav = SelectableExtractorsFactory.wavFactory.createExtractors().single()
        assertTrue(wav is WavExtractor)
        val samples = 800
        // A 44-byte PCM header: RIFF size 36 + 800, a 16-byte fmt chunk with format 1, one
        // channel, 8000 Hz, byte rate 16000 (8000 × 1 channel × 2 bytes), block align 2 and 16
        // bits, then a data chunk of 800 bytes.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + samples)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2)
            .putShort(16).put("data".toByteArray()).putInt(samples).array()
        val output = read(wav, header + ByteArray(samples))
        assertEquals(8000, output.format!!.sampleRate)
        // All 800 data bytes, that is 400 samples of 16 bits, have to reach the output.
        assertEquals(samples, output.bytes)
    }

    @Test
    fun trackMappersPassTheTrackThroughAndKeysJoinTheirParts() {
        val track = Track(1, C.TRACK_TYPE_AUDIO, 1000, 1000, C.TIME_UNSET, Format.Builder().build(), Track.TRANSFORMATION_NONE, null, 0, null, null)
        assertSame(track, Mp4TrackMapper.INSTANCE.apply(track))
        assertSame(track, FragmentTrackMapper(FragmentedMp4Extractor()).apply(track))
        // Building the mapper with null succeeds, and the NullPointerException comes only when
        // apply runs.
        assertTrue(runCatching { FragmentTrackMapper(null).apply(track) }.exceptionOrNull() is NullPointerException)
        // The key joins the remaining parts in order as text, and the 16 does not appear in it.
        assertEquals("a1b2", KeyFormatter.buildKey(16, "a", 1, "b", 2))
    }
}
