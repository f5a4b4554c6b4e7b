/*
 * Shows downloadable audio items as RecyclerView rows, each with a name, a progress percentage, a
 * total size and a download, cancel or remove button. The list arrives through swapList, and the
 * editing and offload flags decide which buttons appear and which analytics events fire. A button
 * click resolves the item's product to a ProductModel and hands the request to
 * DownloadProductUtils. It then updates the DownloadItem's flags in place and asks RecyclerView to
 * rebind that row, so onBindViewHolder redraws it from the new state. Removal also posts a library
 * reload event.
 */
package quabevio.melvovio.audio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.dash.util.AudioProductUtil;
import quabevio.melvovio.audio.data.DownloadItem;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.DownloadProductUtils;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent;

import core.otFoundation.analytics.AnalyticsParam;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.ProductModel;

public class AudioDownloadsAdapter extends RecyclerView.Adapter<AudioDownloadsAdapter.ViewHolder> {

    /**
     * Null until swapList is first called; getItemCount treats that as an empty list, so binding
     * never runs without data.
     */
    private List<DownloadItem> mDataset;
    /**
     * Text colors for finished downloads versus unfinished ones.
     */
    private final int mPrimaryColor, mSecondaryColor;
    /**
     * Neither setter notifies the adapter, so a change shows only after rows are rebound, for
     * example by the next swapList.
     */
    private boolean isEditing, isOffload;

    /**
     * Caches the row's buttons and labels so binding avoids repeated view lookups.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView downloadButton, removeButton, cancelButton;
        public BaseTextView name, sizePrimary, sizeSecondary;

        public ViewHolder(View v) {
            super(v);
            downloadButton = v.findViewById(R.id.download_button);
            removeButton = v.findViewById(R.id.remove_button);
            cancelButton = v.findViewById(R.id.cancel_button);
            name = v.findViewById(R.id.download_name);
            sizePrimary = v.findViewById(R.id.size_primary);
            sizeSecondary = v.findViewById(R.id.size_secondary);
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row; click handlers
     * later mutate items of that same list.
     */
    public void swapList(List<DownloadItem> list) {
        mDataset = list;
        notifyDataSetChanged();
    }

    public AudioDownloadsAdapter(int primaryColor, int secondaryColor) {
        mPrimaryColor = primaryColor;
        mSecondaryColor = secondaryColor;
    }

    @NonNull
    @Override
    public AudioDownloadsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.nux_audio_download_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioDownloadsAdapter.ViewHolder holder, int position) {
        DownloadItem downloadItem = mDataset.get(position);

        // In edit mode the checks run in order and each later match overrides earlier ones: an
        // active download shows cancel, a canceled one shows download, and any item that is fully
        // downloaded, or has bytes on disk and is not downloading, shows remove.
        if(isEditing){
            holder.cancelButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);

            if(downloadItem.isDownloading()){
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
            }

            if(downloadItem.wasCanceled()){
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.GONE);
            }

            if(downloadItem.getCurrentSize() > 0 && !downloadItem.isDownloading()){
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            }

            if(downloadItem.isDownloaded() || (!downloadItem.isDownloading() && downloadItem.getCurrentSize() > 0) ){
                holder.downloadButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            }

        }else{
            // Outside edit mode remove is always hidden, and the checks again run in order with
            // later matches winning.
            holder.removeButton.setVisibility(View.GONE);

            if(downloadItem.isDownloading()){
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
            }

            if(downloadItem.wasCanceled()){
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
            }

            if(downloadItem.getCurrentSize() > 0 && !downloadItem.isDownloading()){
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
            }
            // Any item that is not downloading and has a size of zero or more lands here and shows
            // download, unless the next check finds it fully downloaded, in which case neither
            // button shows.
            if(downloadItem.getCurrentSize() >= 0 && !downloadItem.isDownloading()){
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
            }
            if(downloadItem.isDownloaded()){
                holder.downloadButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
            }
        }

        holder.sizeSecondary.setVisibility(downloadItem.isDownloaded() ? View.GONE : View.VISIBLE);

        // Finished items use the primary color for the name and size labels, everything else the
        // secondary color.
        int textColor = downloadItem.isDownloaded() ? mPrimaryColor : mSecondaryColor;

        holder.name.setTextColor(textColor);
        holder.sizeSecondary.setTextColor(textColor);

        holder.name.setText(downloadItem.getName());
        // Canceled items show 0; otherwise progress is current size divided by total size, times
        // 100.
        float percentage = downloadItem.wasCanceled() ? 0 : (downloadItem.getCurrentSize() / downloadItem.getSize()) * 100;
        // At most one decimal is kept and trailing zeros are dropped, so 42.57 prints as "42.6 %"
        // and 100 as "100 %".
        DecimalFormat df = new DecimalFormat("#.#");
        String formattedPercentage = df.format(percentage);
        String percentageWithSign = formattedPercentage + " %";
        holder.sizePrimary.setText(percentageWithSign);

        // The secondary label shows the item's total size, not the bytes received, formatted by
        // AudioProductUtil and wrapped in parentheses.
        long currentSize = (long)downloadItem.getSize();
        String formatCurrSize = AudioProductUtil.getInstance().getDownloadedSize(currentSize);
        holder.sizeSecondary.setText("(" + formatCurrSize  + ")");

        // Both labels are reset to visible on every bind because holders are recycled; only an
        // active, uncanceled download hides the total size, leaving just the percentage.
        holder.sizePrimary.setVisibility(View.VISIBLE);
        holder.sizeSecondary.setVisibility(View.VISIBLE);
        if(downloadItem.isDownloading() && !downloadItem.wasCanceled())
        {
            holder.sizeSecondary.setVisibility(View.GONE);
            holder.sizePrimary.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind so each click acts on the item this recycled
        // holder currently shows.
        holder.downloadButton.setOnClickListener(view -> onDownloadClick(downloadItem, view));

        holder.cancelButton.setOnClickListener(view -> onCancelClick(downloadItem, view));

        holder.removeButton.setOnClickListener(view -> onRemoveClick(downloadItem, view));

    }

    /**
     * Starts downloading one book, then marks the item as downloading and not canceled so the
     * rebind shows the cancel button and the percentage.
     */
    public void onDownloadClick(DownloadItem downloadItem, View view) {
        // The cast assumes every product in this list resolves to a ProductModel; a null
        // result fails at hasBibleFlag below.
        ProductModel audioProduct = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(downloadItem.getProduct());

        DownloadProductUtils.downloadBook(view.getContext(), downloadItem.getProduct(), audioProduct.hasBibleFlag(), downloadItem.getBook(), downloadItem.getIndex());
        downloadItem.setDownloading(true);
        downloadItem.setCanceled(false);
        // Rebinds by the item's own index, so this relies on that index matching the item's
        // position in the adapter's list.
        notifyItemChanged(downloadItem.getIndex());

        // In offload mode every download is logged under library_offload; otherwise only products
        // with the Bible flag log an audio event.
        if(isOffload){
            AnalyticsDelegate.Companion.logEvent("library_offload", "download_audio_bible_book",
                    new AnalyticsParam("product_id", downloadItem.getProduct()),
                    new AnalyticsParam("book_num", downloadItem.getBook()));
        }else{
            if(audioProduct.hasBibleFlag()){
                AnalyticsDelegate.Companion.logEvent("audio", "download_book_of_audio_bible",
                        new AnalyticsParam("product_id", downloadItem.getProduct()),
                        new AnalyticsParam("book_num", downloadItem.getBook()));
            }
        }
    }

    /**
     * Cancels the book's download and flags the item canceled, so the next bind shows the download
     * button and 0 % progress.
     */
    public void onCancelClick(DownloadItem downloadItem, View view) {
        ProductModel audioProduct = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(downloadItem.getProduct());

        DownloadProductUtils.cancelDownloadBook(view.getContext(), downloadItem.getProduct(), audioProduct.hasBibleFlag(), downloadItem.getBook(), downloadItem.getIndex());
        downloadItem.setDownloading(false);
        downloadItem.setCanceled(true);
        notifyItemChanged(downloadItem.getIndex());

    }

    /**
     * Removes the book, then resets the item to not downloading, not downloaded, canceled and size
     * zero, so its row rebinds with the download button and 0 % progress.
     */
    public void onRemoveClick(DownloadItem downloadItem, View view) {
        ProductModel audioProduct = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(downloadItem.getProduct());

        DownloadProductUtils.removeBook(view.getContext(), downloadItem.getProduct(), audioProduct.hasBibleFlag(), downloadItem.getBook(), downloadItem.getIndex());
        downloadItem.setDownloading(false);
        downloadItem.setCanceled(true);
        downloadItem.setDownloaded(false);
        downloadItem.setCurrentSize(0);
        notifyItemChanged(downloadItem.getIndex());
        // Posts a LibraryReloadEvent on the library event bus so subscribers can refresh after the
        // removal.
        EventBusLibrary.getDefault().post(new LibraryReloadEvent());

        // Removals are logged only outside offload mode and only for products with the Bible flag.
        if(!isOffload){
            if(audioProduct.hasBibleFlag()){
                AnalyticsDelegate.Companion.logEvent("audio", "delete_downloaded_bible_book",
                        new AnalyticsParam("product_id", downloadItem.getProduct()),
                        new AnalyticsParam("book_num", downloadItem.getBook()));                }
        }

    }

    @Override
    public int getItemCount() {
        return mDataset == null ? 0 : mDataset.size();
    }

    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public void setIsOffload(boolean isOffload) {
        this.isOffload = isOffload;
    }
}
