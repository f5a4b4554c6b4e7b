/*
 * Shows the related-content query sections as a reorderable list on a settings screen. On every
 * resume a loader fetches the sections off the main thread and hands them to
 * updateDocumentAdapter, which stores them in cachedSections and fills the list adapter. Row
 * binding, item clicks and drag swaps all index into cachedSections by position, so they depend on
 * a load having finished first. Tapping a row opens the section's sub-settings screen, and
 * dragging rows saves new sort indexes and posts a change notification.
 */
package com.melvovio.bible.ui.settings.rcSettings;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ReadingModeThemeEnum;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;
import com.melvovio.bible.views.DynamicListView;

import core.otFoundation.analytics.AnalyticsParam;
import core.otFoundation.application.otNotificationCenter;
import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.query.IRCQuerySection;

import java.util.ArrayList;
import java.util.List;

import unnamed.ComparableObject;
import unnamed.DownloadManager2;
import unnamed.ObjectArray;

public class RCSettings extends PreferenceFragment
    implements BetterArrayAdapter.ElementSwapListener, AdapterView.OnItemClickListener {

  /**
   * Also used by the nested adapter when it logs a failed id lookup.
   */
  private static final String TAG = "RCSettings";
  /**
   * Set in onCreate and returned by getInstance, so it points to the most recently created
   * fragment.
   */
  private static RCSettings mInstance;
  /**
   * The last non-null list the loader delivered; stays null until the first load finishes.
   */
  private List<IRCQuerySection> cachedSections;

  private DynamicListView mView;
  /**
   * Localized section names, lower-cased by initStrings so getIconForContentSection can match
   * titles without regard to case.
   */
  private String rg_section_bibles, rg_section_commentaries, rg_section_content, rg_section_topics;
  private String rg_section_maps, rg_section_people, rg_section_places, rg_section_charts;
  private String rg_section_outlines, rg_section_images, rg_section_my_notes, rg_section_sermons;
  private String rg_section_introductions, rg_section_tags, rg_section_videos, rg_section_cross_references;
  private String rg_section_related_verses;
  private BetterArrayAdapter<IRCQuerySection> mContentAdapter;
  /**
   * Creates an RCContentSectionLoader for each load and sends its result to updateDocumentAdapter;
   * a reset leaves the current list in place.
   */
  LoaderManager.LoaderCallbacks<List<IRCQuerySection>> mLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<List<IRCQuerySection>>() {

        @Override
        public void onLoadFinished(Loader<List<IRCQuerySection>> loader,
            List<IRCQuerySection> data) {
          RCSettings.this.updateDocumentAdapter(data);
        }

        @Override
        public void onLoaderReset(Loader<List<IRCQuerySection>> loader) {
        }

        @Override
        public Loader<List<IRCQuerySection>> onCreateLoader(int id, Bundle args) {
          return new RCContentSectionLoader(
              RCSettings.this.getActivity());

        }
      };

  /**
   * Builds a new, empty adapter on each call. Its bindView passes only the position to update, so
   * row content comes from cachedSections, not from the adapter's own items.
   */
  private BetterArrayAdapter getAdapter() {
    return new StableRCSettingsAdapter<IRCQuerySection>(getActivity(), R.layout.rc_setting_preference, new ArrayList<IRCQuerySection>()) {
      @Override
      public void bindView(View view, Context context, int position) {
        getItem(position);
        RCSettings.this.update(view, position);

      }
    };
  }

  /**
   * Matches a section title against the localized names and returns that section's icon; cross
   * references and related verses share one icon. Any title that matches none of them, for example
   * a section added later with a new name, falls through to the generic content icon.
   */
  private Drawable getIconForContentSection(String contentSection) {
    // Both sides use toLowerCase with the default locale, so the comparison ignores case
    // consistently; the caller only passes non-null titles.
    contentSection = contentSection.toLowerCase();


    if (contentSection.equals(rg_section_bibles)) {
      return getContext()
          .getDrawable(R.drawable.rg_bibles_icon);
    } else {
      if (contentSection.equals(rg_section_commentaries)) {
        return getContext()
            .getDrawable(R.drawable.rg_commentaries_icon);
      } else {
        if (contentSection.equals(rg_section_content)) {
          return getContext()
              .getDrawable(R.drawable.rg_content_icon);
        } else {
          if (contentSection.equals(rg_section_cross_references)) {
            return getContext()
                .getDrawable(R.drawable.rg_related_verses_icon);
          } else {
            if (contentSection.equals(rg_section_related_verses)) {
              return getContext()
                  .getDrawable(R.drawable.rg_related_verses_icon);
            }
            else {
              if (contentSection.equals(rg_section_introductions)) {
                return getContext()
                    .getDrawable(R.drawable.rg_introductions_icon);
              } else {
                if (contentSection.equals(rg_section_maps)) {
                  return getContext()
                      .getDrawable(R.drawable.rg_maps_icon);
                } else {
                  if (contentSection.equals(rg_section_my_notes)) {
                    return getContext()
                        .getDrawable(R.drawable.my_stuff_notes_icon);
                  } else {
                    if (contentSection.equals(rg_section_outlines)) {
                      return getContext()
                          .getDrawable(R.drawable.rg_outlines_icon);
                    } else {
                      if (contentSection.equals(rg_section_people)) {
                        return getContext()
                            .getDrawable(R.drawable.rg_people_icon);
                      } else {
                        if (contentSection.equals(rg_section_places)) {
                          return getContext()
                              .getDrawable(R.drawable.rg_places_icon);
                        } else {
                          if (contentSection.equals(rg_section_tags)) {
                            return getContext()
                                .getDrawable(R.drawable.my_stuff_tags_icon);
                          } else {
                            if (contentSection.equals(rg_section_topics)) {
                              return getContext()
                                  .getDrawable(R.drawable.rg_topics_icon);
                            } else {
                              if (contentSection.equals(rg_section_videos)) {
                                return getContext()
                                    .getDrawable(R.drawable.rg_videos_icon);
                              } else {
                                if (contentSection.equals(rg_section_sermons)) {
                                  return getContext()
                                      .getDrawable(R.drawable.rg_sermons_icon);
                                } else {
                                  if (contentSection.equals(rg_section_charts)) {
                                    return getContext()
                                        .getDrawable(R.drawable.rg_charts_icon);
                                  } else if (contentSection.equals(rg_section_images)) {
                                    return getContext()
                                        .getDrawable(R.drawable.rg_images_icon);
                                  } else {
                                    return getContext()
                                        .getDrawable(R.drawable.rg_content_icon);
                                  }
                                }

                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }


              }
            }
          }
        }

      }

    }
  }

  /**
   * Returns null if no instance has been created yet.
   */
  public static RCSettings getInstance() {
    return mInstance;
  }

  /**
   * Must run before any row is bound, because getIconForContentSection compares against these
   * fields; onCreate calls it before the view exists.
   */
  private void initStrings() {
    rg_section_related_verses = getString(com.melvovio.core.R.string.rg_section_related_verses)
        .toLowerCase();
    rg_section_commentaries = getString(com.melvovio.core.R.string.rg_section_commentaries)
        .toLowerCase();
    rg_section_bibles = getString(com.melvovio.core.R.string.rg_section_bibles)
        .toLowerCase();
    rg_section_people = getString(com.melvovio.core.R.string.rg_section_people)
        .toLowerCase();
    rg_section_places = getString(com.melvovio.core.R.string.rg_section_places)
        .toLowerCase();
    rg_section_topics = getString(com.melvovio.core.R.string.rg_section_topics)
        .toLowerCase();
    rg_section_maps = getString(com.melvovio.core.R.string.rg_section_maps)
        .toLowerCase();
    rg_section_charts = getString(com.melvovio.core.R.string.rg_section_charts)
        .toLowerCase();
    rg_section_images = getString(com.melvovio.core.R.string.rg_section_images)
        .toLowerCase();
    rg_section_outlines = getString(com.melvovio.core.R.string.rg_section_outlines)
        .toLowerCase();
    rg_section_introductions = getString(com.melvovio.core.R.string.rg_section_introductions)
        .toLowerCase();
    rg_section_sermons = getString(com.melvovio.core.R.string.rg_section_sermons)
        .toLowerCase();
    rg_section_my_notes = getString(com.melvovio.core.R.string.rg_section_my_notes)
        .toLowerCase();
    rg_section_videos = getString(com.melvovio.core.R.string.rg_section_videos)
        .toLowerCase();
    rg_section_tags = getString(com.melvovio.core.R.string.rg_section_tags)
        .toLowerCase();
    rg_section_content = getString(com.melvovio.core.R.string.rg_section_content)
        .toLowerCase();
    rg_section_cross_references = getString(com.melvovio.core.R.string.rg_section_cross_references).toLowerCase();
  }

  /**
   * Throws away loaders 0 and 1 and restarts loader 0, so each call starts a fresh load instead of
   * reusing a cached result. A failure while destroying is logged and the restart still happens.
   */
  private synchronized void reloadContent() {


    try {
      getLoaderManager().destroyLoader(0);
      getLoaderManager().destroyLoader(1);
    }
    catch (Exception e) {
      Log.e(TAG, "Error destroying loader", e);
    }



    getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
  }

  /**
   * A null result is ignored, so the previous list stays on screen. Reordering and long-click are
   * turned on only once there is data.
   */
  private void updateDocumentAdapter(List<IRCQuerySection> sections) {

    if (sections == null) {
      return;
    }

    // Assigned before the swap, so rows bound afterwards read the same list the adapter holds.
    cachedSections = sections;

    mContentAdapter.swapArray(sections);
    mView.setReorderEnabled(true);
    mView.enableLongClick();

  }

  /**
   * Redraws the visible rows without reloading; each rebind reads the title, enabled state and
   * theme tint again.
   */
  public void RefreshList() {
    if (mView != null) {
      mView.invalidateViews();
    }
  }

  /**
   * Returns the hosting activity, which is null while the fragment is detached.
   */
  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

  }

  /**
   * Returning false leaves the menu item for other handlers.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Logged on every creation, including re-creation after a configuration change.
    AnalyticsDelegate.Companion.logEvent("advanced_settings", "open_resource_guide");
    initStrings();
    mInstance = this;

  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Removes any items so the long-press menu shows nothing.
    menu.clear();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    // The layout has to contain a DynamicListView with the id android.R.id.list.
    RelativeLayout preferenceViewHolder = (RelativeLayout) inflater
        .inflate(R.layout.rc_settings_preference, container, false);

    mView = (DynamicListView) preferenceViewHolder.findViewById(android.R.id.list);
    mView.setAdapter(getAdapter());
    mView.setOnItemClickListener(this);


    // The adapter kept in mContentAdapter is the one installed last, so it receives loader data
    // and reports drag swaps to onElementsSwapped.
    mContentAdapter = getAdapter();
    mContentAdapter.setOnSwapListener(this);
    mView.setAdapter(mContentAdapter);

    return preferenceViewHolder;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }

  /**
   * Called after two list elements were swapped; saves the new order of the sections.
   *
   * @param first The first position to be swapped
   * @param second The second position to be swapped
   */
  @Override
  public void onElementsSwapped(int first, int second) {
    // Takes the list reference at swap time and numbers its entries in their current order. For
    // example, with three sections of which only the first and third are RCSectionConfig, those
    // two get sort indexes 0 and 1, and the skipped one uses no index.
    final List<IRCQuerySection> sections = cachedSections;
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(final Void... params) {
        int sortIndex = 0;
        for (IRCQuerySection section : sections) {
          // asType yields null for sections that are not RCSectionConfig; those are skipped.
          RCSectionConfig sectionConfig = ComparableObject.asType(section, RCSectionConfig.class);
          if (sectionConfig == null) {
            continue;
          }
          sectionConfig.SetSortIndex(sortIndex++);
          sectionConfig.Save();
        }
        AnalyticsDelegate.Companion.logEvent("advanced_rg_settings", "reorder_sections");

        // Posted once after all saves, from the background thread and with a null sender, so
        // listeners see the full new order.
        otNotificationCenter.Instance()
            .PostNotification(null, "RelatedContentConfigurationChangedEvent");

        return null;
      }
    }.execute();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    // Each opened sub-screen gets a newly generated UID.
    long docUID = UidUtil.createUID();

    Bundle args = new Bundle();

    // Target container, UID, window id, position, rc flag and title are passed to RCSubSetting.
    args.putInt(FragmentTargetContainers.TargetKey,
        R.id.activity_fragment_container);
    args.putLong("UID", docUID);
    args.putInt("WindowID", 4);
    args.putInt("Position", position);

    args.putBoolean("rc", true);

    // Indexes cachedSections by the clicked position, which assumes the list order matches what
    // the adapter shows.
    args.putString("Title", this.cachedSections.get(position).GetTitle());

    AnalyticsDelegate.Companion.logEvent("advanced_rg_settings", "select_section", new AnalyticsParam[]{new AnalyticsParam("section",
        this.cachedSections.get(position).GetTitle())});

    // Phones open the sub-screen as a full activity; other devices open it as a popup.
    if (UIUtils.isPhone()) {
      OTFragmentActivity.launch(getActivity(), RCSubSetting.class, args);
    } else {
      OTFragmentPopup.launch(getActivity(), RCSubSetting.class, args, true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The download item starts DownloadRunnable on a new thread. Every item returns true, so the
    // selection is treated as handled.
    if (menuItem.getItemId() == R.id.mnuRCDownload) {
      Thread thread = new Thread(new DownloadRunnable());
      thread.start();
    }

    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Provides the menu that contains the download item.
    getActivity().getMenuInflater()
        .inflate(R.menu.rc_settings, menu);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloading on each resume means changes saved on the sub-settings screen appear when the user
    // comes back.
    reloadContent();

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Binds one row: title, icon, theme tint and an enabled or disabled label. It needs
   * cachedSections to be non-null and to hold at least position + 1 entries.
   */
  public void update(View view, int position) {

    IRCQuerySection section = this.cachedSections.get(position);

    String sectionString = section.GetTitle();
    Drawable drawable = null;
    // With a null title, the title text and icon keep whatever a recycled view already showed.
    if (sectionString != null) {


      ((TextView) view.findViewById(R.id.firstLine)).setText(sectionString);
      drawable = getIconForContentSection(sectionString);

    }


    ImageView imageView = (ImageView) view.findViewById(androidx.media.R.id.icon);
    if (drawable != null) {
      imageView.setImageDrawable(drawable);
    }

    ReadingModeThemeEnum theme = ReadingModeUtils.Companion.getInstance()
        .getReadingMode()
        .getValue();
    // BLACK and NIGHT themes tint the icon with a fixed opaque colour using SRC_IN, which keeps
    // the icon's shape but replaces its colour. DEFAULT and CLASSIC clear the filter, and any
    // other theme leaves the filter a recycled view already had.
    switch (theme) {
      case BLACK_THEME:
      case NIGHT_THEME:
        imageView.setColorFilter(0xFFBBBCC4, PorterDuff.Mode.SRC_IN);
        break;
      case DEFAULT_THEME:
      case CLASSIC_THEME:
        imageView.setColorFilter(null);
        break;
      default:
        break;
    }

    // The second line shows the localized enabled or disabled label.
    if (section.IsEnabled()) {
      ((TextView) view.findViewById(R.id.secondLine))
          .setText(this.getString(com.melvovio.core.R.string.enabled));
    } else {
      ((TextView) view.findViewById(R.id.secondLine))
          .setText(this.getString(com.melvovio.core.R.string.disabled));
    }

  }

  /**
   * Gives rows stable ids by mapping each item's hashCode to its index from the last array set.
   * For items A, B, C the ids are 0, 1, 2, and they stay with those items until swapArray rebuilds
   * the map.
   */
  public static abstract class StableRCSettingsAdapter<T extends IRCQuerySection> extends BetterArrayAdapter<T> {

    final int INVALID_ID = -1;

    LongSparseArray<Integer> mIdMap = new LongSparseArray<>();

    public StableRCSettingsAdapter(Context context, int resource, List<T> objects) {
      super(context, resource, objects);
      setIdsForArray(objects);
    }

    /**
     * put overwrites an existing key, so items with equal hashCodes share one entry holding the
     * last index. Keys from earlier arrays are not removed.
     */
    private void setIdsForArray(List<T> objects) {
      for (int i = 0; i < objects.size(); i++) {
        mIdMap.put(objects.get(i)
            .hashCode(), i);
      }
    }

    @Override
    public long getItemId(int position) {

      // The range is checked against the map's size, not the item count; positions outside it get
      // -1.
      if (position < 0 || position >= mIdMap.size()) {
        return INVALID_ID;
      }
      int ret;
      try {
        // If the item's hash is not in the map, unboxing the null Integer throws, and the catch
        // returns 0.
        ret = mIdMap.get(((IRCQuerySection) getItem(position)).hashCode());
      }
      catch (NullPointerException e) {
        Log.e(TAG, "Couldn't get item id");
        return 0;
      }
      return ret;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public void swapArray(List<T> newArray) {
      super.swapArray(newArray);
      // Refreshes the map after the base class swap so the new items have ids.
      setIdsForArray(newArray);
    }
  }

  /**
   * Only this class can create it. It asks DownloadManager2 to download one fixed product id,
   * wrapped in a single-element ObjectArray.
   */
  public static class DownloadRunnable implements Runnable {

    private DownloadRunnable() {
    }

    @Override
    public void run() {
      Long[] productIds = {17530L};
      DownloadManager2.getInstance()
          .downloadProducts(new ObjectArray(Long.class, productIds, 1, false), true);
    }
  }

  /**
   * Loads the section list on a worker thread for the LoaderManager.
   */
  public static class RCContentSectionLoader extends AsyncTaskLoader<List<IRCQuerySection>> {

    public RCContentSectionLoader(Context context) {
      super(context);
    }

    @Override
    public void onStartLoading() {
      // Forces a new load each time loading starts; no earlier result is kept.
      forceLoad();
    }

    @Override
    public List<IRCQuerySection> loadInBackground() {
      // Adds the loader class and thread id to the worker thread's name so its log lines can be
      // told apart.
      Thread.currentThread().setName(getClass().getName() + " id=" + Thread.currentThread().getId());
      ArrayList<IRCQuerySection> sections = Lists.newArrayList();

      // Copies the provider's sections into a plain list, casting each element to IRCQuerySection.
      ObjectArray querySections = RCUserQueryProvider.Instance()
          .GetSections();
      for (long i = 0; i < querySections.length; i++) {
        IRCQuerySection section = (IRCQuerySection) querySections.elements[(int) i];
        sections.add(section);
      }
      return sections;
    }

  }

}
