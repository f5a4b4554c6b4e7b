/*
 * Shows the details card for one audio product, chosen by the ProductID argument. It loads the
 * audiobook and its library entry, fills in cover, title, credits, metadata and size fields, and
 * wires the close, report-issue, offload and favorite buttons. The layout and extras depend on the
 * host: tablet activity, dialog activity or phone. A playback footer child fragment is added only
 * on phone and outside dialogs. The view tree is wrapped in an otFragmentViewWrapper before it is
 * returned.
 */
package quabevio.melvovio.fragments.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.audio.dash.util.AudioProductUtil;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.DownloadProductUtils;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.help.HelpLauncher;
import quabevio.melvovio.fragments.help.views.navigation.HelpScreenRoutes;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otBook.library.otLibrary;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import unnamed.AudioAuthorRecord;
import unnamed.DatabaseRecord;
import unnamed.LibraryProduct;
import unnamed.MetadataRecord;
import unnamed.NamedEntity;
import unnamed.NarratorRecord;
import unnamed.OtString;
import unnamed.ProductModel;
import unnamed.CompositeHandler;
import unnamed.TableDefinitionFactory;

public class AudioDetailsFragment extends OTFragment {
    /**
     * Loaded once in onCreateView; updateViews and its helpers cast it to ProductModel, so the
     * loaded object must be one.
     */
    private CompositeHandler mAudioBook;
    private View mCardView;
    private long mProductId;
    /**
     * Only set when setupFooter gets past its guard; onFooterCloseClicked depends on that, since
     * the root click that calls it is wired in the same place.
     */
    private PlaybackFooterFragment mFooterFragment;

    private ImageView mCoverImage;
    private TextView mTitle;
    private TextView mAuthor;
    private TextView mNarrator;
    private TextView mAddToFavorites;
    private TextView mPublisher;
    private TextView mCopyright;
    private TextView mBuildDate;
    private TextView mFileSize;
    private TextView mDuration;
    private TextView mProductIdLabel;
    private TextView mEditionType;

    @Override
    public RelativeLayout getOverrideToolBar()
    {
        return null;
    }

    /** Taps on the card are consumed without any action. */
    public static void onCoverClicked(View view) {
    }

    public static AudioDetailsFragment newInstance(Bundle args) {
        AudioDetailsFragment fragment = new AudioDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    private View inflateXml(LayoutInflater inflater, ViewGroup container) {
        OTFragmentContainerInterface containerInterface = getContainer();
        // Checks run in order: tablet, then dialog, then phone; any other container, or none, gets
        // the phone layout.
        if (containerInterface instanceof OTAudioTabletActivity) {
            return inflater.inflate(R.layout.nux_audio_details_fragment_tablet, container, false);
        } else if (containerInterface instanceof DialogActivity) {
            return inflater.inflate(R.layout.nux_audio_details_fragment_dialog, container, false);
        }
        return inflater.inflate(R.layout.nux_audio_details_fragment_phone, container, false);
    }

    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflateXml(inflater, container);

        mCardView = mRootView.findViewById(R.id.card_view);

        View closeButton = mRootView.findViewById(R.id.close);

        mCoverImage = mRootView.findViewById(R.id.cover_image);
        mTitle = mRootView.findViewById(R.id.title);
        mAuthor = mRootView.findViewById(R.id.author);
        mNarrator = mRootView.findViewById(R.id.narrator);
        mAddToFavorites = mRootView.findViewById(R.id.add_to_favorites);
        mPublisher = mRootView.findViewById(R.id.publisher);
        mCopyright = mRootView.findViewById(R.id.copyright);
        mBuildDate = mRootView.findViewById(R.id.build_date);
        mFileSize = mRootView.findViewById(R.id.file_size);
        mDuration = mRootView.findViewById(R.id.duration);
        mProductIdLabel = mRootView.findViewById(R.id.product_id);
        mEditionType = mRootView.findViewById(R.id.edition_type);

        View reportIssueButton = mRootView.findViewById(R.id.report_issue);
        View offloadButton = mRootView.findViewById(R.id.offload);

        // The findViewById results are used without null checks, so all three layouts must contain
        // close, report_issue and offload.
        closeButton.setOnClickListener(this::onCloseClicked);
        reportIssueButton.setOnClickListener(this::onEmailSupportClicked);
        offloadButton.setOnClickListener(this::onDeleteProductClicked);

        // -1 is the fallback when ProductID is absent; then only a toast is shown, the fields keep
        // their inflated contents, and the footer still receives -1.
        mProductId = requireArguments().getLong("ProductID", -1);
        if (mProductId == -1) {
            showErrorToast();
        } else {
            mAudioBook = AudioUtil.INSTANCE.GetAudioBook(mProductId);

            updateViews();

            updateFavoriteButton();
        }

        setupFooter();
        if (mCardView != null) {
            // An empty listener makes the card clickable, so taps on it are consumed and never
            // reach the root view, whose click hides the footer popup.
            mCardView.setOnClickListener((__) -> { });
            mCardView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed on its first call so the width cap runs once, after the first layout
                    // has given the card its real width.
                    mCardView.removeOnLayoutChangeListener(this);
                    int maxWidth = (int)UIUtils.convertDpToPixels(600);
                    // Only in a dialog host and only when the card is wider than 600dp: it is
                    // narrowed to that width and centred, e.g. if 600dp comes out as 1200 px, a
                    // 1500 px card becomes 1200 px.
                    if (getContainer() instanceof DialogActivity && right - left > maxWidth) {
                        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
                        rlp.width = maxWidth;
                        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        mCardView.setLayoutParams(rlp);
                    }
                }
            });
        }

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    private void setupFooter() {
        // No footer on tablets or in dialog hosts; on phone the footer gets the same ProductID as
        // this screen.
        if (!UIUtils.isPhone() || getContainer() instanceof DialogActivity) {
            return;
        }
        Bundle footerArgs = new Bundle();
        footerArgs.putLong("ProductID", mProductId);
        mFooterFragment = PlaybackFooterFragment.newInstance(footerArgs);

        // commit is asynchronous, so the footer is attached after this method returns.
        requireFragmentManager()
                .beginTransaction()
                .add(R.id.bottom_buttons_container, mFooterFragment)
                .commit();

        // Tapping outside the card hides the footer's popup card.
        mRootView.setOnClickListener(this::onFooterCloseClicked);
    }

    public void onCloseClicked(View v) {
        onBackPressed();
    }

    public void onEmailSupportClicked(View v) {
        HelpLauncher.INSTANCE.launchHelpActivity(HelpScreenRoutes.EmailSupportScreen.INSTANCE.withArgs(true, true), getContext());
    }

    public void onDeleteProductClicked(View v) {
        // Deletes the downloaded product; this screen is neither refreshed nor closed here.
        DownloadProductUtils.deleteProduct(getContext(), mProductId);
    }

    public void onFooterCloseClicked(View v) {
        mFooterFragment.hidePopupCard();
    }

    @Override
    public void onBackPressed() {
        // Asks the host to pop this fragment; a container must be bound, or this throws.
        getContainer().pop(this);
    }

    private void showErrorToast() {
        Toast.makeText(getContext(), "Error showing product details", Toast.LENGTH_LONG).show();
    }

    private void updateViews() {
        updateCoverImage();

        mTitle.setText(((ProductModel) mAudioBook).GetTitle());

        updateAuthors();
        updateNarrators();

        ProductModel docu = (ProductModel) mAudioBook;
        LibraryProduct item = otLibrary.getInstance().getDocument(mProductId);
        DatabaseRecord publisher = MetadataRecord.findByKey(docu, "Publisher");
        // A missing Publisher record passes null to setText, which leaves the field empty.
        mPublisher.setText(publisher == null ? null : publisher.GetString("Value"));
        mCopyright.setText(item.getDescription());
        // BuildDate is multiplied by 1000, so it is read as seconds and Date receives
        // milliseconds, e.g. a stored 5 becomes 5000 ms.
        mBuildDate.setText(new Date(MetadataRecord.getValue(docu, "BuildDate") * 1000).toString());
        mFileSize.setText(AudioProductUtil.getInstance().getDownloadedSize(((Long) docu.fileSize.getValue()).longValue()));
        // The duration value goes to formatDuration as milliseconds.
        mDuration.setText(formatDuration(((Long) docu.duration.getValue()).longValue()));
        mProductIdLabel.setText(String.valueOf(mProductId));
        mEditionType.setText(formatEditionType(docu));
    }

    private String formatEditionType(ProductModel docu) {
        DatabaseRecord abridgedRecord = MetadataRecord.findByKey(docu, "Abridged");
        // A missing Abridged record counts as unabridged.
        boolean abridged = abridgedRecord != null && abridgedRecord.GetBool("Value");
        return getString(abridged ? R.string.abridged : R.string.unabridged);
    }

    private void updateFavoriteButton() {
        LibraryProduct item = otLibrary.getInstance().getDocument(mProductId);
        // A product counts as a favorite when it has a sort entry; add and remove both call this
        // again afterwards, so the text and listener always match the current state.
        boolean isFavorite = otLibrary.getInstance().hasSortEntry(item);
        if (isFavorite) {
            mAddToFavorites.setText(R.string.library_remove_from_favorites);
            // setOnClickListener replaces the previous listener, so each tap runs only the action
            // for the current state.
            mAddToFavorites.setOnClickListener((__) -> onRemoveFavoriteClicked(item, __));
        } else {
            mAddToFavorites.setText(R.string.add_to_favorites);
            mAddToFavorites.setOnClickListener((__) -> onAddFavoriteClicked(item, __));
        }
    }

    public void onRemoveFavoriteClicked(LibraryProduct item, View __) {
        otLibrary.getInstance().deleteSortEntry(item);
        updateFavoriteButton();
    }

    public void onAddFavoriteClicked(LibraryProduct item, View __) {
        otLibrary.getInstance().addToManualOrder(item);
        updateFavoriteButton();
    }

    private void updateCoverImage() {
        // The whole byte array is decoded; decodeByteArray returns null for bytes it cannot
        // decode, and setImageBitmap(null) then leaves the image empty.
        byte[] imageBytes = ((ProductModel)mAudioBook).loadCoverImage(false).getImage().GetSourceData();
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        mCoverImage.setImageBitmap(bitmap);
    }

    private void updateAuthors() {
        ProductModel product = (ProductModel) mAudioBook;
        // Author names are queried from the product, joined into one label by createAuthorLabel,
        // and inserted into the by_authors string.
        String audioAuthors = LibraryUtil.createAuthorLabel(
                product.GetEntities(NamedEntity.class, product.Query("Authors", "Name"), new TableDefinitionFactory(26))
        );
        OtString narrators = OtString.formatNamed(getString(R.string.by_authors), audioAuthors);
        mAuthor.setText(narrators.value);
    }

    private void updateNarrators() {
        ProductModel product = (ProductModel) mAudioBook;
        // Same steps as updateAuthors, but using the Narrators table and the narrated_by_formatted
        // string.
        String narrators = LibraryUtil.createAuthorLabel(
                product.GetEntities(NamedEntity.class, product.Query("Narrators", "Name"), new TableDefinitionFactory(23))
        );
        OtString authorsNamed = OtString.formatNamed(getString(R.string.narrated_by_formatted), narrators);
        mNarrator.setText(authorsNamed.value);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, with hours not capped at 24: 3723500 ms
     * is 3723 s, which gives 1 h, 2 min, 3 s and "1:02:03"; leftover milliseconds are dropped.
     */
    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long seconds2 = seconds % 60;
        return String.format("%d:%02d:%02d", hours, minutes, seconds2);
    }
}
