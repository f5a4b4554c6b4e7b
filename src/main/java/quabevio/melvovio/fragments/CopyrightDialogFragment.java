/*
 * Shows a dialog with a library document's title, author names and description as HTML text, next
 * to its cover image. onCreateDialog puts a loading message in place and starts an AsyncTask. The
 * task builds the HTML and the cover file path off the UI thread, then fills the text view on the
 * UI thread and queues a Coil request for the image file. Starting a new fetch cancels any
 * previous task, and onStop cancels a pending one.
 */
package quabevio.melvovio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import coil.Coil;
import coil.request.ImageRequest;

import core.otBook.library.otLibrary;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import unnamed.AppServices;
import unnamed.FileDirectory;
import unnamed.LibraryProduct;
import unnamed.ShapePathAndStringHelpers;
import unnamed.VectorPaths;

public class CopyrightDialogFragment extends DialogFragment {

    private AsyncTask<Void, Void, Pair<String, String>> fetcher;

    private void getCopyrightAsync(final long id) {
        if (fetcher != null) {
            fetcher.cancel(true);
        }

        fetcher = new AsyncTask<Void, Void, Pair<String, String>>() {
            @Override
            protected Pair<String, String> doInBackground(Void... voids) {
                return getTextAndImagePath(id);
            }

            @Override
            protected void onPostExecute(Pair<String, String> pair) {
                // A cancelled AsyncTask runs onCancelled instead of this method, so the cancel in
                // onStop keeps it from touching a stopped dialog. requireDialog throws if no
                // dialog exists.
                Dialog dialog = requireDialog();
                TextView textView = dialog.findViewById(R.id.text);
                ImageView imageView = dialog.findViewById(R.id.image);

                // Flag 0 is the legacy parsing mode. It renders the h3 headings and br breaks
                // built in getTextAndImagePath.
                textView.setText(Html.fromHtml(pair.first, 0));

                // A square target size is taken from the dimension resource and truncated to whole
                // pixels.
                int imageSize = (int) getResources().getDimension(R.dimen.copyright_item_height);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                ImageRequest imageRequest = new ImageRequest.Builder(getContext())
                        .data(new File(pair.second))
                        .placeholder(R.drawable.generic_missing_book_cover)
                        .size(imageSize, imageSize)
                        .target(imageView)
                        .build();
                Coil.imageLoader(getContext()).enqueue(imageRequest);
            }
        };

        fetcher.execute();
    }

    private Pair<String, String> getTextAndImagePath(long id) {
        // Throws if called on the UI thread. Running it from doInBackground meets that rule.
        UIUtils.enforceNotOnUIThread();

        LibraryProduct document = otLibrary.getInstance().getDocument(id);

        StringBuilder finalText;
        // Missing author names become null and are then skipped by the length check below.
        String authorNames = document.getAuthorNames() != null ? document.getAuthorNames().ToOTString().value : null;

        // The cover path is the settings directory, then "/", then the document object id and
        // ".jpg". For example, directory /data/x and id 42 give /data/x/42.jpg.
        String imagePath = ShapePathAndStringHelpers.newBuilderTwoStrings(((FileDirectory) AppServices.getSettings()).dir.getPath(), "/")
                .append(document.GetObjectId())
                .append(".jpg")
                .toString();

        String authorStr = "";
        // The author heading is added only for non-empty names. Otherwise authorStr stays "" and
        // adds nothing to the text.
        if (authorNames != null && authorNames.length() > 0) {
            authorStr = ShapePathAndStringHelpers.concatFiveStrings("<h3>", getString(R.string.library_author), "</h3>", authorNames, "<br><br>");
        }

        String text;
        try {
            text = document.getDescription().value;
        } catch (Throwable ignored) {
            text = getString(R.string.no_copyright);
        }

        String titleStr = getString(R.string.title);
        String title = document.GetTitle();

        String copyrightStr = getString(R.string.about_info_copyright);

        finalText = VectorPaths.concatStrings(
                "<h3>",
                titleStr,
                "</h3>",
                title,
                "<br><br>"
        );

        VectorPaths.appendFourStrings(finalText, authorStr, "<h3>", copyrightStr, "</h3>");
        finalText = finalText.append(text);

        return new Pair<>(finalText.toString(), imagePath);
    }

    public static CopyrightDialogFragment newInstance(long documentId) {
        CopyrightDialogFragment dialog = new CopyrightDialogFragment();

        Bundle args = new Bundle();
        args.putLong("document-id", documentId);

        dialog.setArguments(args);
        return dialog;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.fragment_dialog, null);
        TextView entryFrame = contentView.findViewById(R.id.text);

        entryFrame.setText(R.string.text_view_loading);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.library_resource_information)
                .setView(contentView)
                .setPositiveButton(R.string.about_ok, null)
                .create();

        // The fetch starts while the dialog is being built, and its result is applied later on the
        // UI thread. requireArguments throws if the arguments are missing, but newInstance always
        // sets them.
        getCopyrightAsync(requireArguments().getLong("document-id"));

        return dialog;
    }

    @Override
    public void onStop() {
        // Stops a pending fetch so its result is not applied after the fragment stops.
        if (fetcher != null) {
            fetcher.cancel(true);
        }

        super.onStop();
    }
}
