/*
 * Implements many single-method interfaces in one class, with an integer kind fixed at
 * construction. Methods whose interface has several possible targets switch on kind and send any
 * unlisted value to a default target. The remaining methods ignore kind and always do the same
 * thing. In practice, an instance only behaves as intended for the interface whose switch includes
 * its kind. Values a caller obtains through one interface do not affect calls made through
 * another, since the only state is kind.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.activities.ManualSyncActivity;
import quabevio.melvovio.activities.NavActivity;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.audio.PlaybackFooterFragment;

import com.google.android.datatransport.Transformer;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.HeartRating;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PercentageRating;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.source.MediaParserExtractorAdapter;
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.source.chunk.MediaParserChunkExtractor;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.xw.repo.BubbleSeekBar;

import core.otRelatedContent.config.RCBookConfig;
import core.otRelatedContent.entity.RCCrossReferencesGroup;

import java.util.List;

public final class MultiRoleAdapter implements Bundleable.Creator, Id3Decoder.FramePredicate, OnApplyWindowInsetsListener, ShapeAppearanceModel.CornerSizeUnaryOperator, ChunkExtractor.Factory, ProgressiveMediaExtractor.Factory, Transformer, LoginResultCallback, BubbleSeekBar.CustomSectionTextArray, ValueSupplier, BiFunction2 {
    // Selects which target the multi-purpose methods forward to.
    public final int kind;

    /**
     * kind is not validated. A kind meant for one interface, if used through another switching
     * method, silently takes that method's default branch.
     */
    public MultiRoleAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final CornerSize apply(CornerSize size) {
        // Only absolute sizes are wrapped into a clamped size. Relative or other corner sizes pass
        // through unchanged, so applying this twice to an absolute size wraps only once.
        return size instanceof AbsoluteCornerSize ? ClampedCornerSize.createFromCornerSize((AbsoluteCornerSize) size) : size;
    }

    @Override
    public final ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId) {
        // Creates a new MediaParser-based extractor on every call, tied to the given player id.
        return new MediaParserExtractorAdapter(playerId);
    }

    @Override
    public Object invoke_2() {
        // Kind 27 yields the book config table definition. Every other kind, including ones meant
        // for other interfaces, yields the cross-references table model.
        switch (this.kind) {
            case 27:
                return RCBookConfig.getTableDefinition();
            default:
                return RCCrossReferencesGroup.buildTableModel();
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Kinds 2, 3 and 14 to 18 pick a specific activity's inset handler. Any other kind, for
        // instance 0 or 19, goes to the popup's handler.
        switch (this.kind) {
            case 2:
                return LoginActivity.applySystemBarInsets(view, insets);
            case 3:
                return ManualSyncActivity.applySystemBarInsets(view, insets);
            case 14:
                return NavActivity.applyWindowInsets(view, insets);
            case 15:
                return OTAudioActivity.applySystemBarInsets(view, insets);
            case 16:
                return OTAudioTabletActivity.applyInsetsPadding(view, insets);
            case 17:
                return OTFragmentActivity.applyWindowInsets(view, insets);
            case 18:
                return OTFragmentDialog.applyInsetsPadding(view, insets);
            default:
                return OTFragmentPopup.applyWindowInsets(view, insets);
        }
    }

    @Override
    public final ChunkExtractor createProgressiveMediaExtractor(int primaryTrackType, Format format, boolean enableEventMessageTrack, List closedCaptionFormats, TrackOutput playerEmsgTrackOutput, PlayerId playerId) {
        // Forwards every argument unchanged to the shared MediaParser chunk extractor factory, so
        // the result depends only on that factory.
        return MediaParserChunkExtractor.FACTORY.createProgressiveMediaExtractor(primaryTrackType, format, enableEventMessageTrack, closedCaptionFormats, playerEmsgTrackOutput, playerId);
    }

    @Override
    public Object invoke(Object connection, Object id) {
        // Both arguments are cast without checks. A connection that is not a DatabaseConnection,
        // or an id that is not a Long, throws ClassCastException.
        return RCCrossReferencesGroup.createReference((DatabaseConnection) connection, (Long) id);
    }

    @Override
    public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        // Kind 1 accepts no frames by delegating to the decoder's predicate. Every other kind
        // keeps only comment and MPEG lookup-table frames.
        switch (this.kind) {
            case 1:
                return Id3Decoder.NO_FRAMES_PREDICATE.evaluate(majorVersion, id0, id1, id2, id3);
            default:
                // ID3 v2.2 frame ids have three characters, so id3 is ignored when majorVersion is
                // 2. For example, version 3 with C,O,M,M passes, version 2 with C,O,M and any
                // fourth value passes, and version 3 with C,O,M,X fails.
                return (id0 == 'C' && id1 == 'O' && id2 == 'M' && (id3 == 'M' || majorVersion == 2))
                        || (id0 == 'M' && id1 == 'L' && id2 == 'L' && (id3 == 'T' || majorVersion == 2));
        }
    }

    @Override
    public final SparseArray onCustomize(int sectionCount, SparseArray array) {
        // Ignores kind and lets the playback footer fill the seek bar's section labels.
        return PlaybackFooterFragment.fillSpeedLabels(sectionCount, array);
    }

    @Override
    public final Bundleable fromBundle(Bundle bundle) {
        // Each listed kind restores one exoplayer type from its bundle. Every other kind, such as
        // 26 or 0 through an unlisted path, restores a Player.PositionInfo.
        switch (this.kind) {
            case 0:
                return HeartRating.CREATOR.fromBundle(bundle);
            case 5:
                return MediaItem.CREATOR.fromBundle(bundle);
            case 6:
                return MediaItem.ClippingConfiguration.CREATOR.fromBundle(bundle);
            case 7:
                return MediaItem.LiveConfiguration.CREATOR.fromBundle(bundle);
            case 8:
                return MediaItem.RequestMetadata.CREATOR.fromBundle(bundle);
            case 9:
                return MediaMetadata.CREATOR.fromBundle(bundle);
            case 21:
                return PercentageRating.CREATOR.fromBundle(bundle);
            case 22:
                return PlaybackException.CREATOR.fromBundle(bundle);
            case 24:
                return PlaybackParameters.CREATOR.fromBundle(bundle);
            case 25:
                return Player.Commands.CREATOR.fromBundle(bundle);
            default:
                return Player.PositionInfo.CREATOR.fromBundle(bundle);
        }
    }

    /**
     * Intentionally empty: the outcome of the login step is not acted on here.
     */
    @Override
    public final void onResult(Boolean success, String message, Long value) {
    }

    @Override
    public final Object apply(Object extension) {
        // Ignores kind and serializes the messaging event extension to its encoded byte array; any
        // other input type throws ClassCastException.
        return ((MessagingClientEventExtension) extension).toByteArray();
    }
}
