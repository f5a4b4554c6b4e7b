/*
 * Lets the user pick a new parent category for a category, or hand an annotation to a chosen
 * category, from an indented category list. onCreate loads both objects from argument ids, of
 * which at least one must be non-zero. It builds a fetch controller for the category and registers
 * with the event bus and the sync notifier; onDestroy undoes both registrations. Fetches on resume
 * and on CategoryModifiedEvent, and sync changes, all end in reload, which copies the controller's
 * categories into the adapter. A tap updates the object, saves it, posts sticky modification
 * events and pops to the root.
 */
package quabevio.melvovio.fragments.annotations;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.adapters.SeparatedListAdapter;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.CategoryModifiedEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.Annotation;
import unnamed.AnnotationSearchResult;
import unnamed.CategoryFetchController;
import unnamed.AnnotationCategory;
import unnamed.AnnotationManager;
import unnamed.ManagedDataObject;

public class AnnotationMoveFragment extends OTFragment
			implements AdapterView.OnItemClickListener {

	/**
	 * Argument keys for the ids; a missing key reads as 0, which counts as no object.
	 */
	static final String CATEGORY_ID = "CategoryInTransit";
	static final String ANNOTATION_ID = "AnnotationInTransit";

	private ListView mListView;

	private CategoryFetchController mFetchController;

	private Annotation mAnnotationInTransit;
	private AnnotationCategory mCategoryInTransit;

	private BetterArrayAdapter<AnnotationCategory> mCategoryAdapter;
	/**
	 * Bound to the main looper, so sync-driven reloads touch the adapter on the UI thread.
	 */
	private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
		public void onChange(boolean selfChange) {
			refresh(AnnotationMoveFragment.this);
		}
	};

	/**
	 * Used by the adapter's bindView to reach the controller's levels list.
	 */
	public static CategoryFetchController getFetchController(AnnotationMoveFragment instance) {
        return instance.mFetchController;
    }

	public static void refresh(AnnotationMoveFragment instance) {
        instance.reload();
    }

	private void close() {
        getContainer().popToRoot(this);
	}

	private void initAdapter() {
		mCategoryAdapter = new BetterArrayAdapter<>(getActivity(), R.layout.single_line_list_item) {

			@Override
			public void bindView(View view, Context context, int position) {
				TextView tv = view.findViewById(android.R.id.text1);
				AnnotationCategory category = getItem(position);

				tv.setText(category.getStringAtColumnNamed("name"));

				// levels is indexed by the same position as the adapter items. Depth 0 gives
				// indent 1, so a top-level row gets one padding unit of left margin and a depth-2
				// row gets three.
				AnnotationSearchResult result = (AnnotationSearchResult) getFetchController(AnnotationMoveFragment.this).levels.get(position);
				int indent = (int) result.depth + 1;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tv.getLayoutParams();
				// Left margin is indent times the dimension in pixels, truncated to int; with a
				// 24px dimension and depth 1 that is 48. The other margins are kept.
				params.setMargins((int)
                        (indent * AnnotationMoveFragment.this.getResources().getDimension(R.dimen.padding_size_xxxlarge)),
                        params.topMargin,
                        params.rightMargin,
                        params.bottomMargin);
				tv.setLayoutParams(params);
			}
		};

		SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());
		adapter.addSection(getString(R.string.annotations_categories), mCategoryAdapter);

		mListView.setAdapter(adapter);
	}

	private void reload() {
		CategoryFetchController controller = mFetchController;
		List<AnnotationCategory> records = Lists.newArrayList();
		// Size comes from categories.items while elements come from categories.get, so the two
		// must stay in step.
		for (int i = 0; i < controller.categories.items.size(); i++) {
			records.add((AnnotationCategory) controller.categories.get(i));
		}

		mCategoryAdapter.swapArray(records);
	}

	private void save() {
		// When both objects were loaded, only the annotation is saved and announced.
		if (mAnnotationInTransit != null) {
            final ManagedDataObject annotationCategory = mAnnotationInTransit;
			annotationCategory.Save();

			AnnotationModifiedEvent event = new AnnotationModifiedEvent(mAnnotationInTransit.GetObjectId());
			// This category event carries the id of the object returned by the annotation's
			// getColor.
			CategoryModifiedEvent categoryEvent = new CategoryModifiedEvent(mAnnotationInTransit.getColor().GetObjectId());

			// Sticky, so subscribers that register later still receive the latest event.
			EventBus.getDefault().postSticky(event);
			EventBus.getDefault().postSticky(categoryEvent);
		} else if (mCategoryInTransit != null) {
            final ManagedDataObject category = mCategoryInTransit;
			category.Save();

			CategoryModifiedEvent event = new CategoryModifiedEvent(mCategoryInTransit.GetObjectId());
			EventBus.getDefault().postSticky(event);
		}
	}

	@Override
	public RelativeLayout getOverrideToolBar() {		
		return null;
	}

	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        var arguments = Objects.requireNonNull(getArguments());
		long categoryId = arguments.getLong(CATEGORY_ID);
		long annotationId = arguments.getLong(ANNOTATION_ID);

		// Only the case where both ids are zero is rejected; the other id still goes to its loader
		// even when it is 0.
		if (categoryId == 0L && annotationId == 0L) {
			throw new RuntimeException("Need valid annotation or category id (have neither)");
		}

		mCategoryInTransit = AnnotationManager.getInstance().loadCategory(categoryId);
		mAnnotationInTransit = AnnotationManager.getInstance().loadAnnotation(annotationId);
		mFetchController = CategoryFetchController.forCategory(mCategoryInTransit);

        // Paired with the unregistration in onDestroy.
        EventBus.getDefault().register(this);
		SyncEventNotifier.registerObserver(mObserver);

		// Discards any CategoryModifiedEvent the bus still holds as sticky before this screen
		// starts.
		CategoryModifiedEvent sticky = EventBus.getDefault().getStickyEvent(CategoryModifiedEvent.class);
		if (sticky != null) {
			EventBus.getDefault().removeStickyEvent(sticky);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.sectioned_list, container, false);
		
		mListView = mRootView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);

		initAdapter();

		// The generic toolbar layout is used only when no toolbar layout was set beforehand.
		if (mToolbarID == 0) mToolbarID = R.layout.nux_toolbar_generic1;

		mToolbarView = inflater.inflate(mToolbarID, null);

		mToolbarBack = mToolbarView.findViewById(R.id.back);
		mToolbarBack.setOnClickListener(view -> onBackPressed());

		BaseTextView tv = mToolbarView.findViewById(R.id.note_title);
		if (inActivity()) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setFamilyAndStyle("SourceSansPro", "regular");
		}

		tv.setText(getString(R.string.annotations_categories));

		mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
		// This screen offers no toolbar options.
		mToolbarOptions.setVisibility(View.GONE);

		wrapper = new otFragmentViewWrapper(getActivity(), this);
		wrapper.addView(mRootView);

		return wrapper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        EventBus.getDefault().unregister(this);
		SyncEventNotifier.unregisterObserver(mObserver);
	}

	@Subscribe
	public void onEvent(CategoryModifiedEvent event) {
		// Removes the sticky copy so that later subscribers don't get it again, then refetches and
		// rebuilds the list.
		EventBus.getDefault().removeStickyEvent(event);

		mFetchController.fetch();
		reload();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The separated adapter's getItem is cast straight to AnnotationCategory, so a section header
        // row must not reach here.
        AnnotationCategory category = (AnnotationCategory) adapterView.getAdapter().getItem(position);

		// A loaded category takes precedence here: its parent id becomes the tapped category's id.
		// The annotation branch runs only when no category was loaded.
		if (mCategoryInTransit != null) {
			mCategoryInTransit.putInt64AtColumnNamed("parent_category_id", category.GetObjectId());
		} else if (mAnnotationInTransit != null) {
			category.notifyChanged(mAnnotationInTransit);
		}

		// Save runs before close, so the events are posted before the fragment leaves the
		// container.
		save();
		close();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refetch, then reload, so the list reflects current data each time the screen returns.
		mFetchController.fetch();
		reload();
	}

	@Override
	public void reset() {
	}
}
