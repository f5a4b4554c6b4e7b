/*
 * Fills a RecyclerView with related-content results grouped by section. loadAsync builds the
 * groups: first the group from getFirstGroup, then one titled group per query section.
 * getItemViewType maps each row's item to an RCItemType integer, onCreateViewHolder turns that
 * integer back into a holder class, and onBindViewHolder hands the item to the holder's bindItem,
 * or sets the title and divider for headers. Holders with slow work (HTML fragments through a
 * shared XSLT Transformer, media thumbnails, more rows) run it in AsyncTasks and cancel the
 * earlier task when a recycled view is bound again. Clicks on more rows and expired books are
 * handled here; all other clicks go to the handler.
 */
package quabevio.melvovio.relatedcontent.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.adapters.OTGroupWrapper;
import quabevio.melvovio.adapters.RecyclerLoaderAdapter;
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModel;
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModelFactory;
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher;
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum;
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingToggle;
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUrlUtil;
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUtil;
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes;
import quabevio.melvovio.relatedcontent.RCSubscriptionItem;
import quabevio.melvovio.relatedcontent.RGVideoAdView;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;

import com.google.android.flexbox.FlexboxLayout;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.image.otImage;
import core.otRelatedContent.entity.ICrossReference;
import core.otRelatedContent.entity.ICrossReferencesGroup;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IMediaItem;
import core.otRelatedContent.items.IRCBookContent;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.IVideoProductItem;
import core.otRelatedContent.items.RCAddNoteItem;
import core.otRelatedContent.items.RCAnnotation;
import core.otRelatedContent.items.RCBookResult;
import core.otRelatedContent.items.RCBookResultBase;
import core.otRelatedContent.items.RCExpiredBook;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.results.BibleProjectPromoItem;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCMoreItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import kotlin.Unit;

import org.apache.commons.lang3.NotImplementedException;

import unnamed.RelatedContentItem;
import unnamed.BookReferenceContent;
import unnamed.CancelToken;
import unnamed.CoverImageHelper;
import unnamed.DatabaseRecord;
import unnamed.OtString;
import unnamed.LibraryProduct;
import unnamed.DrmItemState;
import quabevio.melvovio.util.PlatformReadStreamAdapter;
import unnamed.EncryptedInputStream;
import unnamed.ChapterContent;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.SubscriptionRecord;

/**
 * Adds to the base loader adapter a view type per item class, a holder class per type, and click
 * handling for items that need work before or instead of the handler. _groups, _context and
 * _adapterHandler are not declared here and come from the base class.
 */
public class RCQueryAdapter
        extends RecyclerLoaderAdapter<IRCItem, View>
{
	/**
	 * Static, so one compiled XSLT Transformer is shared by every adapter instance and every
	 * FragmentHolder; it starts null and FragmentHolder.getTransformer fills it on first use.
	 */
	private static Transformer sharedTransformer;
	/**
	 * Query whose sections loadAsync reads; when it is null, loadAsync returns an empty list.
	 */
	private final IRCQuery _source;
	/**
	 * Built once from the constructor's context; every holder constructor inflates its layout or
	 * creates its child views with it.
	 */
	protected final LayoutInflater _layoutInflater;

	/**
	 * Adds a click callback that also receives the clicked view; XrefsHolder casts _adapterHandler
	 * to this type, so the handler given to the constructor must implement it.
	 */
	public interface RCItemHandler
			extends AdapterHandler<IRCItem>
	{
		void onItemClicked( IRCItem item, View view, int pos );
	}

	/**
	 * Row kinds, each carrying the int RecyclerView uses as a view type. getItemViewType converts
	 * an item to this int and onCreateViewHolder converts it back, so each value must stay unique.
	 */
	public enum RCItemType
	{
		Unknown( 0 ),
		Header( 1 ),
		Item( 2 ),
		Book( 3 ),
		Fragment( 4 ),
		Xrefs( 5 ),
		Entity( 6 ),
		Note( 7 ),
		AddNote( 8 ),
		Media( 9 ),
		Search( 10 ),
		Store( 11 ),
		BookWithTitle( 12 ),
		Subscription( 13 ),
		ExpiredBook( 14 ),
		Video( 15 ),
		VideoAd( 16 );

		private final int _value;

		RCItemType( int value )
		{
			_value = value;
		}

		public int getValue()
		{
			return _value;
		}

		/**
		 * Maps a list item to its row type by runtime class, testing in order, so the first match
		 * wins. BookReferenceContent (a reference to another book) is tested before RCBookResultBase, and IRCBookContent after
		 * both, so an object that fits several of these gets the earlier type. Anything matching
		 * none, including null, falls through to Item.
		 */
		public static RCItemType from( Object item )
		{
			if( item instanceof RCEntity )
			{
				return Entity;
			}
			else if( item instanceof BookReferenceContent )
			{
				return BookWithTitle;
			}
			else if( item instanceof RCBookResultBase )
			{
				return Book;
			}
			else if( item instanceof ICrossReferencesGroup )
			{
				return Xrefs;
			}
			else if( item instanceof ChapterContent )
			{
				return Search;
			}
			else if( item instanceof IRCBookContent )
			{
				return Fragment;
			}
			else if( item instanceof IMediaItem )
			{
				return Media;
			}
			else if( item instanceof RCAnnotation )
			{
				return Note;
			}
			else if( item instanceof RCAddNoteItem )
			{
				return AddNote;
			}
			else if (item instanceof IVideoProductItem)
			{
				return Video;
			}
			else if (item instanceof BibleProjectPromoItem)
			{
				return VideoAd;
			}
			else if( item instanceof RCStoreItem )
			{
				return Store;
			}
			else if( item instanceof RCSubscriptionItem )
			{
				return Subscription;
			}
			else if( item instanceof RCExpiredBook )
			{
				return ExpiredBook;
			}
			else if( item instanceof RCGroup )
			{
				// Section groups and plain strings both use the header row.
				return Header;
			}
			else if( item instanceof String )
			{
				return Header;
			}
			return Item;
		}

		/**
		 * Linear search over all constants. An int with no matching constant yields Unknown, which
		 * onCreateViewHolder sends to its default plain RCItemHolder.
		 */
		public static RCItemType from( int value )
		{
			for( RCItemType itemType : RCItemType.values() )
			{
				if( itemType._value == value )
				{
					return itemType;
				}
			}
			return Unknown;
		}
	}

	/**
	 * The inflater comes from the same context that is passed to the base class, so holders
	 * inflate with that context's theme.
	 */
	public RCQueryAdapter( Context context,
	                       RCItemHandler handler,
	                       IRCQuery source )
	{
		super( context, handler );
		_layoutInflater = LayoutInflater.from( context );
		_source = source;
	}

	/**
	 * Static accessors for the shared Transformer; setting it to null makes the next fragment bind
	 * compile the stylesheet asset again.
	 */
	public static Transformer getSharedTransformer()
	{
		return RCQueryAdapter.sharedTransformer;
	}

	public static void setSharedTransformer( Transformer sharedTransformer )
	{
		RCQueryAdapter.sharedTransformer = sharedTransformer;
	}

	public IRCQuery getSource()
	{
		return _source;
	}

	/**
	 * Example: an RCAnnotation at position 3 maps to Note, so 7 is returned, and
	 * onCreateViewHolder with 7 then builds a NoteHolder.
	 */
	@Override
	public int getItemViewType( int position )
	{
		return RCItemType.from( getItem( position ) ).getValue();
	}

	/**
	 * Always throws. This adapter builds rows through onCreateViewHolder, so any call down the
	 * base class's single-view path fails at once.
	 */
	@Override
	public View createItemView()
	{
		throw new NotImplementedException( "Resource guide needed to override more than this" );
	}

	/**
	 * Cancellation is checked before starting, before each section and before each item, and
	 * whatever has been built so far is returned. Sections keep query order, and each is asked for
	 * its data with a count of 5 and the same token.
	 */
	@Override
	public Iterable<OTGroupWrapper<IRCItem>> loadAsync( CancelToken token )
	{
		ArrayList<OTGroupWrapper<IRCItem>> groups = new ArrayList<>();
		final IRCQuery source = getSource();
		if( source != null )
		{
			if( ! token.cancelled.get() )
			{
				OTGroupWrapper<IRCItem> subscriptionGroup = getFirstGroup();
				if( subscriptionGroup != null )
				{
					groups.add( subscriptionGroup );
				}

				// Either caught exception ends the loop quietly: sections finished before it stay
				// in the list, and the section being built when it is thrown is dropped.
				try
				{
					int groupIndex = 0;
					for( final Object sectionItem : source.GetSections( token ) )
					{
						// GetSections yields plain objects, so each is cast; anything that is not
						// an IRCSection throws ClassCastException, which is not caught here.
						final IRCSection section = (IRCSection) sectionItem;
						++groupIndex;
						AtomicBoolean cancelled = token.cancelled;
						if( cancelled.get() )
						{
							break;
						}

						@SuppressWarnings( "WeakerAccess" )
						RCGroup group = new RCGroup( section );
						if( groupIndex == 1 )
						{
							// if this is the first group, don't show the divider
							RCGroup.hideDivider(group);
						}
						for( Object item : section.LoadData( 5, token ) )
						{
							// A cancel in the middle of a section stops adding items, but the
							// partly filled group is still added below.
							if( cancelled.get() )
							{
								break;
							}
							group.Append( (IRCItem) item );
						}
						groups.add( group );
					}
				}
				catch( otArgumentNullException ignore )
				{
					// do we need to inform the user?
				}
				catch( NullPointerException ignore )
				{
				}
			}
		}
		return groups;
	}

	/**
	 * Hook for subclasses to change or drop the leading group; returning null leaves only the
	 * section groups. The default builds a new SubscriptionGroup on every load.
	 */
	public OTGroupWrapper<IRCItem> getFirstGroup()
	{
		return createSubscriptionGroup();
	}

	/**
	 * Always throws, like createItemView; binding goes through onBindViewHolder.
	 */
	@Override
	public void bindItemView( View itemView, IRCItem firstItem )
	{
		throw new NotImplementedException( "Resource guide needed to override more than this" );
	}

	/**
	 * Turns the int from getItemViewType back into a holder. Unknown, Item and Search have no
	 * case, so they fall to the plain two-line RCItemHolder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		switch( RCItemType.from( viewType ) )
		{
			case Header:
				return new HeaderViewHolder( parent );
			case BookWithTitle:
				return new BookFragmentWithTitleHolder( parent );
			case Fragment:
				return new BookFragmentHolder( parent );
			case Book:
				return new BookResultHolder( parent );
			case Entity:
				return new EntityHolder( parent );
			case Note:
				return new NoteHolder( parent );
			case AddNote:
				return new AddNoteHolder( parent );
			case Media:
				return new MediaHolder( parent );
			case Store:
				return new StoreItemHolder( parent );
			case Xrefs:
				return new XrefsHolder( parent );
			case Video:
				return new VideoHolder( parent );
			case VideoAd:
				return new VideoAdHolder( parent );
			case Subscription:
				return new SubscriptionHolder( parent );
			case ExpiredBook:
				return new ExpiredBookHolder( parent );
			default:
				return new RCItemHolder<>( parent );
		}
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
	{
		// A null item leaves the holder as it was, including the views from its previous binding.
		Object item = getItem( position );
		if( item != null )
		{
			// Typed holders bind themselves. The unchecked cast is needed because the holder's
			// item type is not known here.
			if( holder instanceof ItemViewHolder )
			{
				//noinspection unchecked
				ItemViewHolder<Object, View> itemViewHolder = (ItemViewHolder<Object, View>) holder;
				itemViewHolder.bindItem( item, position );
			}
			else
			{
				if( holder.getClass().equals( HeaderViewHolder.class ) )
				{
					if( item instanceof RCGroup )
					{
						final RCGroup grouping = (RCGroup) item;
						((HeaderViewHolder)holder).getTextView().setText( grouping.GetTitle() );

						// The position rule runs first and the divider flag afterwards, so the
						// flag sets the final visibility: a group that had hideDivider called gets
						// GONE, and any other gets VISIBLE, even at position 0.
						if( position == 0 )
						{
							((HeaderViewHolder)holder).getDivider().setVisibility( View.INVISIBLE );
						}
						else
						{
							((HeaderViewHolder)holder).getDivider().setVisibility( View.VISIBLE );
						}

						if( RCGroup.isDividerShown( grouping ) )
						{
							((HeaderViewHolder)holder).getDivider().setVisibility( View.VISIBLE );
						} else {
							((HeaderViewHolder)holder).getDivider().setVisibility( View.GONE );
						}
					}
				}
			}
		}
	}

	/**
	 * Three outcomes: a more row loads the rest of its group, an expired book may open a
	 * subscription screen, and every other item goes to the handler with its position.
	 */
	@Override
	public void onItemClicked( IRCItem item, int pos )
	{

		if(item instanceof RCMoreItem )
		{
			OTGroupWrapper<IRCItem> group;
			// Rebuilds the item's adapter position by counting one header row per non-empty group
			// plus each item before it. Example: groups [A, B] and [C, More] give header 0, A 1, B
			// 2, header 3, C 4, More 5, and the loop reaches More with itemPosition 5.
			int itemPosition = 0;
			for ( int i = 0; i < _groups.size(); ++i )
			{
				group = _groups.get( i );
				if ( group.Length() == 0 )
				{
					continue;
				}
				// the group's header takes one position
				++itemPosition;
				for ( Object groupItem : group )
				{
					// The match is by identity, not equals, so the clicked object must be the same
					// instance that is stored in the group.
					if ( groupItem == item )
					{
						loadMoreItems( group, (RCMoreItem) item, itemPosition );
						return;
					}
					++itemPosition;
				}
			}
		}
		else if( item instanceof RCExpiredBook )
		{
			RelatedContentItem doc = ((RCExpiredBook) item).GetDocument();
			if (doc instanceof LibraryProduct )
			{
				LibraryProduct docment = (LibraryProduct)doc;
				DrmItemState documentInfo = new DrmItemState( docment );

				// Both values are compared with 2; only when both match does the click go on, and
				// any other expired book click does nothing.
				int documentState = documentInfo.getAggregateStatus();
				int memberType = documentInfo.getAvailability();

				if ( documentState == 2 && ( memberType == 2) ) {
					ObjectList2 recordsList = documentInfo.getLicenses();
					// Only the first license record is read, and it is cast to SubscriptionRecord;
					// an empty list ends the click with no action.
					if ( recordsList.Length() > 0 ) {
						SubscriptionRecord subscriptionRecord = (SubscriptionRecord) recordsList.getAt(0L);

						// With the marketing toggle on, the in-app overview screen opens with the
						// record's subscription_id and billing_id columns, the EXPIRATION_WARNING
						// location and the document's object id. Otherwise the management page
						// opens, but only when a context exists.
						if ( SubscriptionMarketingToggle.INSTANCE.isActive() ) {
							SubscriptionLauncher.INSTANCE.launchSubscriptionActivity(
									_context,
									SubscriptionScreenRoutes.SubscriptionOverviewScreen.INSTANCE.withArgs( "none",
													subscriptionRecord.getInt64AtColumnNamed("subscription_id" ),
													subscriptionRecord.getInt64AtColumnNamed("billing_id" ), "none",
													SubscriptionLocationsEnum.EXPIRATION_WARNING,
											docment.GetObjectId(), true
									)
							);
						} else {
							if (_context != null)
							{
								SubscriptionUrlUtil.INSTANCE.showSubscriptionManagementPage(_context);
							}
						}
					}
				}
			}
		}
		else
		{
			// Plain forwarding: the handler decides what the click opens.
			_adapterHandler.onItemClicked( item, pos );
		}
	}

	/**
	 * Runs the more row's LoadMore off the main thread, then in onPostExecute replaces that row
	 * with the entries the group lacks. LoadMore gets CancelToken.INSTANCE, so this load is not
	 * tied to the token used by loadAsync.
	 */
	private void loadMoreItems( final OTGroupWrapper<IRCItem> group,
	                            final RCMoreItem moreItem,
	                            final int atPosition )
	{
		new AsyncTask<Void, Void, ObjectArray>()
		{
			@Override
			protected ObjectArray doInBackground( Void... voids )
			{
				return moreItem.LoadMore( CancelToken.INSTANCE );
			}

			@Override
			protected void onPostExecute( ObjectArray items )
			{
				super.onPostExecute( items );
				// Drops the group's last entry, taken to be the clicked more row; the remaining
				// length is then the number of entries already shown.
				group.RemoveAt( group.Length() - 1 );
				// Example: five shown entries plus the more row make six. After the removal the
				// length is 5, and if LoadMore returns 12 entries, addedCount is 7.
				int addedCount = items.length - group.Length();

				int offset = group.Length();
				// The returned array must begin with the entries already shown: the first offset
				// entries are skipped and the rest are appended. With offset 5 and 12 entries,
				// entries 6 to 12 are appended.
				for ( Object newItem : items )
				{
					if ( offset-- <= 0 )
					{
						group.Append( (IRCItem) newItem );
					}
				}
				// The removal is reported first at the more row's position, and then the new rows
				// are reported as inserted starting at that same position.
				notifyItemRemoved( atPosition );
				notifyItemRangeInserted( atPosition, addedCount );
			}
		}.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
	}

	/**
	 * Finds the last group in _groups that is a SubscriptionGroup and removes it; the index passed
	 * to notifyItemRemoved is that group's index in _groups. With no match, nothing changes.
	 */
	public void removeSubscriptionGroup()
	{
		int indexOfSubscriptionGroup = -1;
		for ( int x = 0 ; x < _groups.size(); ++x )
		{
			if (_groups.get(x) instanceof SubscriptionGroup )
			{
				indexOfSubscriptionGroup = x;
			}
		}

		if ( indexOfSubscriptionGroup != -1 )
		{
			_groups.remove( indexOfSubscriptionGroup );
			notifyItemRemoved( indexOfSubscriptionGroup );
		}
	}

	/**
	 * Base for two-line rows. The title comes from GetTitle, and the detail comes from GetSubtitle
	 * or an expiring-soon message, in a theme color chosen by the same expiring check. Subclasses
	 * add icons and call super.bindItem first.
	 */
	public class RCItemHolder<TItem extends IRCItem>
			extends ItemViewHolder<TItem, View>
	{

		protected final TextView _titleView;
		protected final TextView _detailView;

		/**
		 * Used for the default holder. Subclasses pass their own layout to the two-argument
		 * constructor, and that layout must contain views with the title and sub_title ids.
		 */
		@SuppressWarnings( "unused" )
		private RCItemHolder( ViewGroup parent )
		{
			this( R.layout.list_item_simple_two_lines_icon, parent );
		}

		private RCItemHolder( int layout, ViewGroup parent )
		{
			super( _layoutInflater, layout, parent );
			_titleView = itemView.findViewById( R.id.title );
			_detailView = itemView.findViewById( R.id.sub_title );
		}

		@Override
		public void bindItem( TItem group, int pos )
		{
			// A null item leaves the previous binding on screen.
			if( group == null )
			{
				return;
			}

			boolean expiringStatus = checkForExpiringStatus( group );

			final String title = group.GetTitle();

			_titleView.setText( title );

			String detail;

			if ( expiringStatus )
			{
				detail = _context.getString(R.string.subscription_expiring_soon);
			}
			else
			{
				detail = group.GetSubtitle();
			}

			_detailView.setText( detail );
			// Null, empty and whitespace-only details all hide the line; for example, a detail of
			// two spaces matches the whitespace pattern and gives GONE.
			_detailView.setVisibility(
					detail == null || detail.length() == 0 || detail.matches( "^\\s*$" )
							? View.GONE
							: View.VISIBLE
			);
			// The color is set again on every bind, so a recycled view that last showed an
			// expiring book goes back to the normal color.
			updateDetailViewColor( expiringStatus );

			// A more row that has not loaded yet starts a background LoadMore and then calls
			// bindItem again, so its title and subtitle are read again after loading.
			if ( group instanceof RCMoreItem )
			{
				RCMoreItem moreItem = (RCMoreItem) group;
				if ( !moreItem.HasLoadedMore() )
				{

					new AsyncTask<Void, Void, Void>()
					{
						@Override
						protected Void doInBackground( Void... voids )
						{
							moreItem.LoadMore( CancelToken.INSTANCE );
							return null;
						}

						@Override
						protected void onPostExecute( Void unused )
						{
							bindItem( group, pos );
						}
					}.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
				}
			}

		}

		/**
		 * True only for an RCBookResult whose document is a LibraryProduct with aggregate status 2
		 * and that SubscriptionUtil reports as nearly expired by object id; every other item gives
		 * false.
		 */
		private boolean checkForExpiringStatus( TItem group )
		{
			boolean expiringStatus = true;
			if ( !(group instanceof RCBookResult) )
			{
				expiringStatus = false;
			}
			else
			{

				RelatedContentItem docBase = ((RCBookResult)group).GetDocument();

				if ( ! (docBase instanceof LibraryProduct) )
				{
					expiringStatus = false;
				}
				else
				{
					DrmItemState documentInfo = new DrmItemState( (LibraryProduct) docBase );
					if (documentInfo.getAggregateStatus() != 2) {
						expiringStatus = false;
					}
					else
					{
						expiringStatus = SubscriptionUtil.INSTANCE.isNearlyExpired( ((LibraryProduct) docBase).GetObjectId() );
					}
				}
			}
			return expiringStatus;
		}

		/**
		 * Resolves a theme attribute to its color data, so the detail color follows the active
		 * theme: otExpiredTextColor when expiring, otMainForeground otherwise.
		 */
		private void updateDetailViewColor(boolean expiringStatus) {
			int color = expiringStatus ? R.attr.otExpiredTextColor : R.attr.otMainForeground;
			TypedValue typedValue = new TypedValue();
			_context.getTheme().resolveAttribute( color, typedValue, true );
			_detailView.setTextColor(typedValue.data);
		}
	}

	/**
	 * Adds an entity-type icon in an ImageView created in code and placed inside the layout's icon
	 * container.
	 */
	public class EntityHolder
			extends RCItemHolder<RCEntity>
	{

		private final ImageView _icon;

		@SuppressWarnings( "unused" )
		private EntityHolder( ViewGroup parent )
		{
			super( R.layout.list_item_simple_two_lines_icon, parent );
			ViewGroup container = itemView.findViewById( R.id.icon );
			_icon = new ImageView( _layoutInflater.getContext() );
			container.addView( _icon );
		}

		@Override
		public void bindItem( RCEntity entity, int pos )
		{
			super.bindItem( entity, pos );

			int entityResource = drawableResource( entity.GetEntityType() );
			_icon.setImageResource( entityResource );
		}

		/**
		 * Only types 1, 2 and 5 have icons; any other type returns 0, which is then passed to
		 * setImageResource.
		 */
		private int drawableResource( int entityType )
		{
			switch( entityType )
			{
				case 2:
					return R.drawable.rg_places_icon;
				case 5:
					return R.drawable.rg_topics_icon;
				case 1:
					return R.drawable.rg_people_icon;
				default:
					return 0;
			}
		}
	}

	/**
	 * Plain two-line row that adds no icon of its own.
	 */
	public class NoteHolder
			extends RCItemHolder<RCAnnotation>
	{

		@SuppressWarnings( "unused" )
		public NoteHolder( ViewGroup parent )
		{
			super( R.layout.list_item_simple_two_lines_icon, parent );
		}
	}

	public class AddNoteHolder
			extends RCItemHolder<RCAddNoteItem>
	{

		/**
		 * The icon comes from the theme's otAddNoteIcon attribute, resolved to a resource id once
		 * at construction, so later binds do not look it up again.
		 */
		private AddNoteHolder( ViewGroup parent )
		{
			super( R.layout.list_item_simple_two_lines_icon, parent );
			ViewGroup container = itemView.findViewById( R.id.icon );
			ImageView icon = new ImageView( _layoutInflater.getContext() );
			TypedValue typedValue = new TypedValue();

			itemView.getContext().getTheme().resolveAttribute( R.attr.otAddNoteIcon, typedValue, true );
			icon.setImageResource( typedValue.resourceId );
			container.addView( icon );
		}
	}

	/**
	 * Book row with a cover, a subscription mask and a hit-count badge.
	 */
	public class BookResultHolder
			extends RCItemHolder<RCBookResultBase>
	{

		private final ImageView _icon;
		private final ImageView _subscriptionMask;
		private final TextView _hitsView;

		@SuppressWarnings( "unused" )
		private BookResultHolder( ViewGroup parent )
		{
			super( R.layout.list_item_simple_two_lines_icon_with_hits, parent );
			_icon = itemView.findViewById( R.id.icon );
			_icon.setScaleType( ImageView.ScaleType.FIT_XY );
			_subscriptionMask = itemView.findViewById( R.id.expired_mask );
			_hitsView = itemView.findViewById( R.id.number_hits );
		}

		@Override
		public void bindItem( RCBookResultBase bookResult, int pos )
		{
			super.bindItem( bookResult, pos );

			// The cast is not checked, so a document that is not a LibraryProduct throws
			// ClassCastException. A null document is allowed and falls to the missing-cover
			// branch.
			LibraryProduct document = (LibraryProduct) bookResult.GetDocument();

			CoverImageHelper document1 = document == null ? null : CoverImageHelper.forDocument( document );
			otImage image = document1 == null ? null : document1.getImage();
			byte[] imageSourceData = image == null ? null : image.GetSourceData();

			// Cover choice: the decoded image bytes when present, else the bookset cover for
			// document types 3 and 4, else the generic missing-cover image.
			if( imageSourceData != null )
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray( imageSourceData, 0, imageSourceData.length );
				BitmapDrawable bitmapDrawable = new BitmapDrawable( _context.getResources(), bitmap );
				_icon.setImageDrawable( bitmapDrawable );
			}
			else if( document != null && (document.getDocumentType() == 3 || document.getDocumentType() == 4) )
			{
				Drawable icon = AppCompatResources.getDrawable( _context, R.drawable.generic_bookset_cover );
				_icon.setImageDrawable( icon );
			}
			else
			{
				Drawable icon = AppCompatResources.getDrawable( _context, R.drawable.generic_missing_book_cover );
				_icon.setImageDrawable( icon );
			}

			_subscriptionMask.setVisibility( View.GONE );

			_hitsView.setBackgroundResource( R.drawable.badge_notification );
			_hitsView.setTextColor( _hitsView.getContext().getColor( R.color.white ) );

			// The badge is INVISIBLE, keeping its space, only for an RCBookResult whose content
			// classes include 14; every other book result shows it. The count text is set either
			// way.
			if ( bookResult instanceof RCBookResult )
			{
				if ( contains( ((RCBookResult) bookResult).GetContentClasses(), 14 ) )
				{
					_hitsView.setVisibility( View.INVISIBLE );
				}
				else
				{
					_hitsView.setVisibility( View.VISIBLE );
				}
			}
			else
			{
				_hitsView.setVisibility( View.VISIBLE );
			}

			_hitsView.setText( String.valueOf( bookResult.GetCount() ) );

		}

		/**
		 * Linear scan of the array's first length elements, each cast to Integer, so a non-Integer
		 * element throws ClassCastException.
		 */
		private boolean contains( ObjectArray items, int value )
		{
			for ( int x = 0 ; x < items.length; ++x )
			{
				if ( ((Integer) items.elements[(int)(long)x]).intValue() == value )
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Same layout as BookResultHolder but styled as expired: the mask is shown, the detail and
	 * badge use the expired color, and the badge sits on the theme's expired circle.
	 */
	public class ExpiredBookHolder
			extends RCItemHolder<RCExpiredBook>
	{
		private final ImageView _icon;
		private final ImageView _subscriptionMask;
		private final TextView _hitsView;
		private final TextView _detailView;

		@SuppressWarnings( "unused" )
		private ExpiredBookHolder( ViewGroup parent )
		{
			super( R.layout.list_item_simple_two_lines_icon_with_hits, parent );
			_icon = itemView.findViewById( R.id.icon );
			_icon.setScaleType( ImageView.ScaleType.FIT_XY );
			// Looks up the same sub_title view as the base class's _detailView, so the color set
			// below overrides the one super.bindItem applied.
			_detailView = itemView.findViewById( R.id.sub_title );
			_subscriptionMask = itemView.findViewById( R.id.expired_mask );
			_hitsView = itemView.findViewById( R.id.number_hits );
		}

		@Override
		public void bindItem( RCExpiredBook bookResult, int pos )
		{
			super.bindItem( bookResult, pos );

			LibraryProduct document = (LibraryProduct) bookResult.GetDocument();

			// Expects a non-null LibraryProduct document, since the type fallback below reads
			// getDocumentType without a null check.
			CoverImageHelper document1 = CoverImageHelper.forDocument( document );
			otImage image = document1 == null ? null : document1.getImage();
			byte[] imageSourceData = image == null ? null : image.GetSourceData();

			if( imageSourceData != null )
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray( imageSourceData, 0, imageSourceData.length );
				BitmapDrawable bitmapDrawable = new BitmapDrawable( _context.getResources(), bitmap );
				_icon.setImageDrawable( bitmapDrawable );
			}
			else if( document.getDocumentType() == 3 || document.getDocumentType() == 4 )
			{
				Drawable icon = AppCompatResources.getDrawable( _context, R.drawable.generic_bookset_cover );
				_icon.setImageDrawable( icon );
			}
			else
			{
				Drawable icon = AppCompatResources.getDrawable( _context, R.drawable.generic_missing_book_cover );
				_icon.setImageDrawable( icon );
			}

			_subscriptionMask.setVisibility( View.VISIBLE );
			// One TypedValue is reused: its color data goes to both text views before the second
			// resolveAttribute overwrites it with the circle resource.
			TypedValue typedValue = new TypedValue();

			_context.getTheme().resolveAttribute( R.attr.otExpiredTextColor, typedValue, true );

			_detailView.setTextColor( typedValue.data );

			_hitsView.setVisibility(View.VISIBLE);
			_hitsView.setTextColor( typedValue.data );

			_context.getTheme().resolveAttribute( R.attr.otExpiredHitsCircle, typedValue, true );
			_hitsView.setBackgroundResource( typedValue.resourceId );
			_hitsView.setText( String.valueOf( bookResult.GetCount() ) );

		}
	}

	/**
	 * Shows a group of cross-references as a wrapping row of tappable labels, one per reference.
	 */
	public class XrefsHolder
			extends ItemViewHolder<ICrossReferencesGroup, View>
	{

		private final TextView _titleView;
		private final FlexboxLayout _flexbox;
		private final FlexboxLayout.LayoutParams _itemLayoutParams;

		@SuppressWarnings( "unused" )
		private XrefsHolder( ViewGroup parent )
		{
			super( _layoutInflater, R.layout.rc_xrefs_item, parent );
			_titleView = itemView.findViewById( R.id.title );
			_flexbox = itemView.findViewById( R.id.xrefs );

			// One LayoutParams object is shared by all labels this holder builds; the margins are
			// 2 dp top and bottom, 4 dp right and none on the left.
			_itemLayoutParams = new FlexboxLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			_itemLayoutParams.setMargins( 0,
			                              (int) UIUtils.convertDpToPixels( 2 ),
			                              (int) UIUtils.convertDpToPixels( 4 ),
			                              (int) UIUtils.convertDpToPixels( 2 )
			                            );
		}

		@Override
		public void bindItem( ICrossReferencesGroup xrefGroup, final int pos )
		{
			final String title = xrefGroup.GetTitle();
			_titleView.setText( title );
			_titleView.setVisibility(
					title == null || title.length() == 0 || title.matches( "^\\s*$" )
							? View.GONE
							: View.VISIBLE
			);

			// Labels from the previous binding are removed first, so a recycled holder does not
			// append to them.
			_flexbox.removeAllViews();
			for( final Object reference : xrefGroup.GetReferences() )
			{
				final ICrossReference xref = (ICrossReference) reference;
				TextView item = new TextView( _context );
				item.setLayoutParams( _itemLayoutParams );
				item.setText( xref.GetTitle() );
				item.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
				item.setBackground( _context.getDrawable( R.drawable.related_search_button_selector ) );
				item.setTextColor( _context.getColor( R.color.white ) );
				int padding = (int) UIUtils.convertDpToPixels( 12 );
				item.setPadding( padding, padding, padding, padding );

				_flexbox.addView( item );
				// The click reports the single reference rather than the group, with the group's
				// row position, through RCItemHandler's three-argument callback.
				item.setOnClickListener( view -> ((RCItemHandler) _adapterHandler).onItemClicked(
						xref, view, pos ) );
			}

		}
	}

	/**
	 * Media row whose 50 dp thumbnail is loaded and scaled in the background on each bind.
	 */
	public class MediaHolder
			extends RCItemHolder<IMediaItem>
	{

		private final ImageView _icon;
		/**
		 * Task for the latest bind, kept so that binding again can cancel a load started for the
		 * previous item.
		 */
		private AsyncTask<Void, Void, Bitmap> _loadingTask;

		@SuppressWarnings( "unused" )
		private MediaHolder( ViewGroup parent )
		{
			super( R.layout.list_item_simple_two_lines_icon, parent );
			ViewGroup container = itemView.findViewById( R.id.icon );
			_icon = new ImageView( _layoutInflater.getContext() );
			_icon.setLayoutParams( new FrameLayout.LayoutParams(
					(int) UIUtils.convertDpToPixels( 50 ),
					(int) UIUtils.convertDpToPixels( 50 ),
					Gravity.CENTER_VERTICAL ) );
			_icon.setScaleType( ImageView.ScaleType.FIT_XY );
			container.addView( _icon );
		}

		@Override
		public void bindItem( final IMediaItem mediaItem, int pos )
		{
			super.bindItem( mediaItem, pos );
			if( _loadingTask != null )
			{
				// cancel(false) lets a running decode finish but marks the task cancelled, so the
				// isCancelled checks below discard its result.
				_loadingTask.cancel( false );
			}
			// A transparent placeholder replaces any thumbnail left from the previous item until
			// the new one arrives.
			_icon.setImageDrawable(
					new ColorDrawable(
							_context.getColor( R.color.transparent )
					)
			);
			_loadingTask =

					new AsyncTask<Void, Void, Bitmap>()
					{
						@Override
						protected Bitmap doInBackground( Void... voids )
						{
							EncryptedInputStream mediaResource = null;
							Bitmap bitmap = null;
							// A NullPointerException anywhere in the load leaves bitmap null and
							// keeps the placeholder; the finally block closes the stream whenever
							// it was opened.
							try
							{
								mediaResource = mediaItem.GetThumbnail().createQuery();

								InputStream inputStream = new PlatformReadStreamAdapter( mediaResource );
								// Decodes the whole stream, then scales it to 100 by 100 pixels,
								// whatever its aspect ratio.
								bitmap = Bitmap.createScaledBitmap(
										BitmapFactory.decodeStream( inputStream ), 100, 100, true );

								if( isCancelled() )
								{
									bitmap = null;
								}
							}
							catch( NullPointerException ignore )
							{
							}
							finally
							{
								if( mediaResource != null )
								{
									mediaResource.Close();
								}
							}

							return bitmap;
						}

						@Override
						protected void onPostExecute( Bitmap bitmap )
						{
							// Only a non-null result from a task that was not cancelled is shown,
							// and only then is _loadingTask cleared.
							if( bitmap != null && !isCancelled() )
							{
								super.onPostExecute( bitmap );
								_icon.setImageBitmap( bitmap );
								_loadingTask = null;
							}
						}
					}.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
		}
	}

	/**
	 * Store row with a fixed store icon added at construction; binding is the base two-line
	 * binding.
	 */
	public class StoreItemHolder
			extends RCItemHolder<RCStoreItem>
	{

		@SuppressWarnings( "unused" )
		private StoreItemHolder( ViewGroup parent )
		{
			super( R.layout.list_item_simple_two_lines_icon, parent );
			ViewGroup container = itemView.findViewById( R.id.icon );
			ImageView icon = new ImageView( _layoutInflater.getContext() );
			icon.setImageResource( R.drawable.nux_store_icon );
			container.addView( icon );
		}

		@Override
		public void bindItem( RCStoreItem item, int pos )
		{
			super.bindItem( item, pos );
		}
	}

	/**
	 * Row for the subscription marketing layout. The constructor gets
	 * ResourceGuideSubscriptionAdViewModel through a ViewModelProvider scoped to the main activity
	 * from ActivityManager, so all these holders share that activity's instance.
	 */
	public class SubscriptionHolder
			extends ItemViewHolder<RCSubscriptionItem, View>
	{

		@SuppressWarnings("unused")
		private SubscriptionHolder( ViewGroup parent )
		{
			super( _layoutInflater, R.layout.fragment_rg_subscription_marketing, parent );
			@SuppressWarnings("unused") ResourceGuideSubscriptionAdViewModel viewModel = new ViewModelProvider(
					ActivityManager.Instance().GetAsQuabeVioMainActivity(), new ResourceGuideSubscriptionAdViewModelFactory()
			).get( ResourceGuideSubscriptionAdViewModel.class);
		}

		/**
		 * Nothing is bound per item; the row's content does not depend on the RCSubscriptionItem.
		 */
		@Override
		public void bindItem( RCSubscriptionItem item, int pos )
		{
		}

		/**
		 * Removes the subscription group from the adapter and returns Unit.INSTANCE, the value a
		 * Kotlin callback of type () -> Unit expects.
		 */
		private Unit onCancel()
		{
			removeSubscriptionGroup();
			return Unit.INSTANCE;
		}
	}

	/**
	 * The ad view is initialized once, when the holder is created; binding sets nothing, so a
	 * recycled holder keeps its ad.
	 */
	public class VideoAdHolder
			extends ItemViewHolder<BibleProjectPromoItem, View>
	{

		@SuppressWarnings("unused")
		private VideoAdHolder( ViewGroup parent )
		{
			super( _layoutInflater, R.layout.resource_guide_video_ad, parent );
			RGVideoAdView adView = itemView.findViewById(R.id.video_ad_view);
			adView.initAd();
		}

		@Override
		public void bindItem( BibleProjectPromoItem item, int pos )
		{

		}
	}

	/**
	 * Video row showing a title, the thumbnail or a video icon, the formatted length, and a
	 * subtitle icon background tinted by reading mode.
	 */
	public class VideoHolder
			extends ItemViewHolder<IVideoProductItem, View>
	{

		private final ImageView _icon;
		private final LinearLayout _container;
		private final TextView _titleView;
		private final TextView _textView;
		private final FrameLayout _subTitleIcon;

		@SuppressWarnings( "unused" )
		private VideoHolder( ViewGroup parent )
		{
			super( _layoutInflater, R.layout.rc_video_item, parent );
			_container = itemView.findViewById( R.id.resourceguide_layout );
			_titleView = itemView.findViewById( R.id.title_view );
			_textView = itemView.findViewById( R.id.textView );
			_subTitleIcon = itemView.findViewById(R.id.sub_title_icon);
			ViewGroup container = itemView.findViewById( R.id.icon );
			_icon = new ImageView( _layoutInflater.getContext() );
			_icon.setScaleType( ImageView.ScaleType.FIT_CENTER );
			container.addView( _icon );
		}

		@Override
		public void bindItem( IVideoProductItem videoItem, int pos )
		{
			// Null is handled for the thumbnail and the title, but GetLengthInMilliseconds below
			// still needs a non-null videoItem.
			otImage imageObj = videoItem == null ? null : videoItem.GetThumbnail();
			byte[] imagesSourceData = imageObj == null ? null : imageObj.GetSourceData();
			String documentName = videoItem == null ? "" : videoItem.GetTitle();

			_titleView.setText( documentName );

			ReadingModeUtils readingModeUtils = ReadingModeUtils.Companion.getInstance();

			// The tint is chosen from ReadingModeUtils on each bind, so a recycled row follows a
			// mode switch; each mode uses one fixed ARGB color.
			if (readingModeUtils.isDarkMode()) {
				_subTitleIcon.getBackground().setTint(
						Color.valueOf(0xff6d6d6b).toArgb()
				);
			}
			else {
				_subTitleIcon.getBackground().setTint(
						Color.valueOf(0xff70706e).toArgb()
				);
			}

			if( imagesSourceData != null )
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray( imagesSourceData, 0, imagesSourceData.length );
				BitmapDrawable bitmapDrawable = new BitmapDrawable( _context.getResources(), bitmap );
				_icon.setImageDrawable( bitmapDrawable );
			}
			else
			{
				Drawable icon = AppCompatResources.getDrawable( _context, R.drawable.rg_videos_icon );
				_icon.setImageDrawable( icon );
			}

			// Example: 125,500 ms gives 125 seconds by integer division, with the fraction
			// dropped, before formatDuration is called.
			long lengthMillis = videoItem.GetLengthInMilliseconds();
			long lengthSeconds = lengthMillis / 1000;
			OtString lengthStr = OtString.formatDuration(lengthSeconds);

			// When formatDuration returns null, the length text view is left as it is.
			if ( lengthStr != null )
			{
				_textView.setText( lengthStr.value );
			}

			// A listener is added on every bind. At the first layout change it removes itself and
			// widens the container to MATCH_PARENT, so the width is applied after layout rather
			// than during bind.
			_container.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange( View v, int left,
				                            int top, int right,
				                            int bottom, int oldLeft,
				                            int oldTop, int oldRight, int oldBottom )
				{
					_container.removeOnLayoutChangeListener( this );
					ViewGroup.LayoutParams params =
							_container.getLayoutParams();
					if( params != null )
					{
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
						_container.setLayoutParams( params );
					}
				}
			} );

		}
	}

	/**
	 * Base for rows that show an HTML fragment. bindItem calls onFragmentLoading, reads the
	 * fragment through getFragmentAsync on a pool thread, runs it through the shared XSLT and
	 * Html.fromHtml, trims outer whitespace, and passes the result to onFragmentLoaded with the
	 * bound position.
	 */
	public abstract class FragmentHolder<TFragment>
			extends ItemViewHolder<TFragment, View>
	{

		/**
		 * The load for the latest bind. Binding again cancels it without interrupting, and
		 * onPostExecute then drops its result.
		 */
		private AsyncTask<Void, Void, Spanned> _loadingTask;

		public FragmentHolder( LayoutInflater layoutInflater, int layout, ViewGroup parent )
		{
			super( layoutInflater, layout, parent );
		}

		@Override
		public void bindItem( final TFragment bookContent, final int pos )
		{
			if( _loadingTask != null )
			{
				_loadingTask.cancel( false );
			}
			// Subclasses clear their text here, before the new load starts, so the old fragment
			// does not stay visible.
			onFragmentLoading();
			_loadingTask =
					new AsyncTask<Void, Void, Spanned>()
					{
						@Override
						protected Spanned doInBackground( Void... voids )
						{
							Transformer transformer = getTransformer();

							// Wrapping in one div gives the transformer a single root element;
							// every epub: prefix is removed before parsing, so a name such as
							// epub:type becomes type.
							String source = String.format(
									"<div>%s</div>",
									getFragmentAsync( bookContent ) ).replace( "epub:", "" );

							String htmlFrag = source;
							try
							{
								StringReader in = new StringReader(source);
								StringWriter out = new StringWriter();
								// The lock is the shared static instance, so holders from every
								// adapter wait on the same monitor.
								synchronized( transformer )
								{
									transformer.transform( new StreamSource( in ), new StreamResult( out ) );
								}
								// Empty output falls back to the untransformed source; a
								// TransformerException also keeps the source after printing the
								// stack trace.
								htmlFrag = out.toString().length() != 0 ? out.toString() : source;
							}
							catch( TransformerException e )
							{
								e.printStackTrace();
							}

							// Flags 0 and no image getter; FragmentTagHandler receives the tags
							// that Html does not handle itself.
							Spanned spanned = Html.fromHtml( htmlFrag, 0, null, new FragmentTagHandler( _context ));

							// trim leading and trailing whitespace
							if ( spanned.length() >= 1 )
							{
								// Example: for "  abc " the first loop stops at 2 and the second
								// at 5, giving "abc". A text of only whitespace ends with start
								// equal to end and yields an empty result.
								int start = 0;
								int end = spanned.length();
								while (start < end && Character.isWhitespace( spanned.charAt( start ) ) )
								{
									start++;
								}
								while (end > start && Character.isWhitespace( spanned.charAt( end - 1 ) ) )
								{
									end--;
								}
								spanned = new SpannableStringBuilder( spanned, start, end );
							}

							return spanned;
						}

						@Override
						protected void onPostExecute( Spanned spanned )
						{
							// A cancelled task skips onFragmentLoaded, so an older fragment never
							// replaces the text of a newer bind.
							if( !isCancelled() )
							{
								super.onPostExecute( spanned );
								onFragmentLoaded( spanned, pos );
								_loadingTask = null;
							}
						}
					}.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
		}

		/**
		 * Returns the shared Transformer, compiling fragments.xslt from assets and storing it on
		 * first use. On any failure it prints the error and returns null, and the asset stream is
		 * closed on every path.
		 */
		private Transformer getTransformer()
		{
			if( RCQueryAdapter.getSharedTransformer() != null )
			{
				return RCQueryAdapter.getSharedTransformer();
			}
			InputStream xslt = null;
			try
			{
				xslt = _context.getAssets().open( "fragments.xslt" );
				// A Transformer is not thread-safe, so the tasks on the thread pool that share this
				// one take turns using it.
				Transformer tmp = TransformerFactory.newInstance().newTransformer( new StreamSource( xslt ) );
				RCQueryAdapter.setSharedTransformer( tmp );
				return tmp;
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			finally
			{
				if( xslt != null )
				{
					try
					{
						xslt.close();
					}
					catch( IOException e )
					{
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		/**
		 * Called on the pool thread from doInBackground, so implementations must not touch views.
		 */
		public abstract String getFragmentAsync( TFragment content );

		/**
		 * Called on the main thread at the start of every bind, before the background load begins.
		 */
		public abstract void onFragmentLoading();

		/**
		 * Called on the main thread with the trimmed text and the position given to bindItem, and
		 * only when the task was not cancelled.
		 */
		public abstract void onFragmentLoaded( Spanned spanned, int pos );
	}

	/**
	 * Fragment row with the book's cover beside the text.
	 */
	public class BookFragmentHolder
			extends FragmentHolder<IRCBookContent>
	{

		private final TextView _textView;
		private final ImageView _icon;
		private final LinearLayout _container;

		@SuppressWarnings( "unused" )
		private BookFragmentHolder( ViewGroup parent )
		{
			super( _layoutInflater, R.layout.rc_book_fragment, parent );
			_container = itemView.findViewById( R.id.resourceguide_layout );
			_textView = itemView.findViewById( R.id.textView );
			ViewGroup container = itemView.findViewById( R.id.icon );
			_icon = new ImageView( _layoutInflater.getContext() );
			_icon.setScaleType( ImageView.ScaleType.FIT_CENTER );
			container.addView( _icon );
		}

		@Override
		public void bindItem( IRCBookContent bookContent, int pos )
		{
			// super.bindItem starts the fragment load before the cover is set, so the cover decode
			// here runs while the text loads.
			super.bindItem( bookContent, pos );
			// Expects a LibraryProduct document; the type fallback below reads it without a null
			// check.
			LibraryProduct document = (LibraryProduct) bookContent.GetDocument();
			CoverImageHelper document1 = CoverImageHelper.forDocument( document );
			otImage image = document1 == null ? null : document1.getImage();

			byte[] imagesSourceData = image == null ? null : image.GetSourceData();

			if( imagesSourceData != null )
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray( imagesSourceData, 0, imagesSourceData.length );
				BitmapDrawable bitmapDrawable = new BitmapDrawable( _context.getResources(), bitmap );
				_icon.setImageDrawable( bitmapDrawable );
			}
			else if( document.getDocumentType() == 3 || document.getDocumentType() == 4 )
			{
				Drawable icon = AppCompatResources.getDrawable( _context, R.drawable.generic_bookset_cover );
				_icon.setImageDrawable( icon );
			}
			else
			{
				Drawable icon = AppCompatResources.getDrawable( _context, R.drawable.generic_missing_book_cover );
				_icon.setImageDrawable( icon );
			}

			// Same one-shot width change as VideoHolder: the listener detaches itself at the first
			// layout and widens the container.
			_container.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange( View v, int left,
				                            int top, int right,
				                            int bottom, int oldLeft,
				                            int oldTop, int oldRight, int oldBottom )
				{
					_container.removeOnLayoutChangeListener( this );
					ViewGroup.LayoutParams params =
							_container.getLayoutParams();
					if( params != null )
					{
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
						_container.setLayoutParams( params );
					}
				}
			} );
		}

		@Override
		public String getFragmentAsync( IRCBookContent bookContent )
		{
			// FragmentHolder calls this on the pool thread.
			return bookContent.GetHtmlFragment();
		}

		@Override
		public void onFragmentLoading()
		{
			_textView.setText( null );
		}

		@Override
		public void onFragmentLoaded( Spanned spanned, int pos )
		{
			_textView.setText( spanned );
		}
	}

	/**
	 * Like BookFragmentHolder, plus the book's title above the fragment; it also accepts a
	 * document that is not a LibraryProduct.
	 */
	public class BookFragmentWithTitleHolder
			extends FragmentHolder<IRCBookContent>
	{

		private final TextView _textView;
		private final TextView _titleView;
		private final ImageView _icon;
		private final LinearLayout _container;

		@SuppressWarnings( "unused" )
		private BookFragmentWithTitleHolder( ViewGroup parent )
		{
			super( _layoutInflater, R.layout.rc_book_with_title_fragment, parent );
			_container = itemView.findViewById( R.id.resourceguide_layout );
			_titleView = itemView.findViewById( R.id.title_view );
			_textView = itemView.findViewById( R.id.textView );
			ViewGroup container = itemView.findViewById( R.id.icon );
			_icon = new ImageView( _layoutInflater.getContext() );
			_icon.setScaleType( ImageView.ScaleType.FIT_CENTER );
			container.addView( _icon );
		}

		@Override
		public void bindItem( IRCBookContent bookContent, int pos )
		{
			super.bindItem( bookContent, pos );
			RelatedContentItem bookDoc = bookContent.GetDocument();
			// Any other RelatedContentItem type is treated as null: it gets an empty title and the
			// missing-book cover.
			LibraryProduct document =
					bookDoc instanceof LibraryProduct
							? (LibraryProduct) bookDoc
							: null;
			CoverImageHelper document1 = CoverImageHelper.forDocument( document );
			otImage image = document1 == null ? null : document1.getImage();

			byte[] imagesSourceData = image == null ? null : image.GetSourceData();
			String documentName = document == null ? "" : document.GetTitle();

			_titleView.setText( documentName );

			if( imagesSourceData != null )
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray( imagesSourceData, 0, imagesSourceData.length );
				BitmapDrawable bitmapDrawable = new BitmapDrawable( _context.getResources(), bitmap );
				_icon.setImageDrawable( bitmapDrawable );
			}
			else
			{
				// The missing cover is used for a null document or any type other than 3 and 4;
				// the bookset cover only for types 3 and 4.
				int drawable = (document == null || (document.getDocumentType() != 3 && document.getDocumentType() != 4))
				               ? R.drawable.generic_missing_book_cover
				               : R.drawable.generic_bookset_cover;
				Drawable icon = AppCompatResources.getDrawable( _context, drawable );
				_icon.setImageDrawable( icon );
			}

			_container.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange( View v, int left,
				                            int top, int right,
				                            int bottom, int oldLeft,
				                            int oldTop, int oldRight, int oldBottom )
				{
					_container.removeOnLayoutChangeListener( this );
					ViewGroup.LayoutParams params =
							_container.getLayoutParams();
					if( params != null )
					{
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
						_container.setLayoutParams( params );
					}
				}
			} );
		}

		@Override
		public String getFragmentAsync( IRCBookContent bookContent )
		{
			return bookContent.GetHtmlFragment();
		}

		@Override
		public void onFragmentLoading()
		{
			_textView.setText( null );
		}

		@Override
		public void onFragmentLoaded( Spanned spanned, int pos )
		{
			_textView.setText( spanned );
		}
	}

	/**
	 * Group built from one query section. It takes the section's title and holds a divider flag,
	 * true by default, that loadAsync clears on the first section and onBindViewHolder reads.
	 */
	public static class RCGroup extends OTGroupWrapper<IRCItem>
	{
		private final IRCSection _section;
		private boolean _showDivider = true;

		private RCGroup( IRCSection section )
		{
			super( IRCItem.class, section.GetTitle(), true );
			_section = section;
		}
		private void setShowDivider(boolean showDivider)
		{
			_showDivider = showDivider;
		}
		private boolean shouldShowDivider()
		{
			return _showDivider;
		}
		/**
		 * Static wrappers give code outside the group access to the private flag accessors.
		 */
		public static boolean isDividerShown(RCGroup group)
		{
			return group.shouldShowDivider();
		}
		public static void hideDivider(RCGroup group)
		{
			group.setShowDivider(false);
		}
	}

	/**
	 * Group with an empty title holding a single RCSubscriptionItem; removeSubscriptionGroup finds
	 * it by this class.
	 */
	public static class SubscriptionGroup extends OTGroupWrapper<IRCItem>
	{

		private SubscriptionGroup()
		{
			super( IRCItem.class, "", false );
			this.Append( new RCSubscriptionItem() );
		}
	}

	/**
	 * Each call builds a new group, so every load adds a fresh subscription row.
	 */
	private OTGroupWrapper<IRCItem> createSubscriptionGroup()
	{
		return new SubscriptionGroup();
	}

}
