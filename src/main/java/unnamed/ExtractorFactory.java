/*
 * ExoPlayer extractors factory that chooses one container format by an integer kind fixed at
 * construction. Each createExtractors call delegates to a static method on the chosen extractor
 * class, and the array that method returns is what the player probes the media with. Keeping the
 * choice in one switch lets a single class serve every format instead of one factory per format.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.amr.AmrExtractor;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

public final class ExtractorFactory implements ExtractorsFactory {
    /**
     * Never range-checked, so any value outside 0 to 13 selects WAV.
     */
    public final int kind;
    public ExtractorFactory(int i) {
        this.kind = i;
    }
    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        // Kinds 0 to 13 map in order to AC-3, AC-4, ADTS, AMR, the ExtractorsFactory interface's
        // own static method, FLAC, FLV, fragmented MP4, Matroska, MP3, MP4, Ogg, PS and TS. Any
        // other value, including negatives, yields WAV. Case 10 calls b rather than a on the MP4
        // extractor.
        return switch(this.kind) {
            case 0 -> Ac3Extractor.a();
            case 1 -> Ac4Extractor.a();
            case 2 -> AdtsExtractor.a();
            case 3 -> AmrExtractor.a();
            case 4 -> ExtractorsFactory.a();
            case 5 -> FlacExtractor.a();
            case 6 -> FlvExtractor.a();
            case 7 -> FragmentedMp4Extractor.a();
            case 8 -> MatroskaExtractor.a();
            case 9 -> Mp3Extractor.a();
            case 10 -> Mp4Extractor.b();
            case 11 -> OggExtractor.a();
            case 12 -> PsExtractor.a();
            case 13 -> TsExtractor.a();
            default -> WavExtractor.a();
        };
    }
}
