/*
 * Binds rows of books to list item views: each adapter item is one row, a List<Book> whose first
 * four entries fill the four cover slots of the row layout. getView reuses a ViewHolder per
 * inflated row, fills each BookView, and records which BookView shows which book id so callers can
 * find it later. In edit mode the shared delegate writes taps into booksToDelete, and getView
 * reads that table back to mark covers. In the library layout, rows with no books carry the shop
 * button and web layout instead, and trimEmptyRows adds or removes such rows to fit the list
 * height. Subclasses get clicks through the empty hooks at the end.
 */
package ru.elrebex.booksaloud.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.elrebex.booksaloud.ImageDownloader;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.TabletMainActivity;
import ru.elrebex.booksaloud.activities.library.BookReadingActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.views.BookView;
import ru.elrebex.booksaloud.views.BookView.BookViewActionsDelegate;

public class ShopBooksAdapter extends ArrayAdapter<List<Book>> implements OnClickListener{
	
	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	// true if we are placing top books
	boolean isTop = true;

	private ImageDownloader mImageDownloader;
	private int rowLayout;
	private boolean mShowProgressBars;
	private boolean showPriceTags;
	/**
	 * Maps a book id to the BookView last bound to it; entries are moved as recycled views get new
	 * books.
	 */
	private Map<Integer, BookView> mBookViews = new HashMap<Integer, BookView>();
	boolean isEditMode;
	/**
	 * Keyed by book id; filled by the delegate below and read by getView to mark covers.
	 */
	Hashtable<Integer, Book> booksToDelete = new Hashtable<Integer, Book>();
	/**
	 * Indexed by row position, so only positions 0 to 2 may read it.
	 */
	static final int[] topDrawables = {R.drawable.gold, R.drawable.silver, R.drawable.bronze };
	
	/**
	 * Set on every BookView in edit mode; it keeps booksToDelete in step with the view's marked
	 * state.
	 */
	public BookViewActionsDelegate bookViewActionsDelegate = new BookViewActionsDelegate() {
		@Override
		public void didSelect(BookView bookView) {
			// A marked view whose book is not yet stored adds it; every other case, an unmarked
			// view included, drops the id.
			if (bookView.isMarked() && !booksToDelete.containsKey(bookView.getBook().getId())) {
				booksToDelete.put(bookView.getBook().getId(), bookView.getBook());
			} else {
				booksToDelete.remove(bookView.getBook().getId());
			}
		}
	};
	boolean isSearching = false;
	/**
	 * -1 means no row shows the matching label; getView compares these with the row position.
	 */
	int openedIndex = -1, unopenedIndex = -1;
	
	public void setBooksToDelete(Hashtable<Integer, Book> booksToDelete) {
		// The delegate reads the field each time, so later taps go into this new table.
		this.booksToDelete = booksToDelete;
		notifyDataSetChanged();
	}
	public Hashtable<Integer, Book> getBooksToDelete() {
		return booksToDelete;
	}

	public void setEditMode(boolean isEditMode) {
   		this.isEditMode = isEditMode;
   		if (isEditMode) {
   			
   		} else {
   			// Leaving edit mode drops every pending choice, so covers come back unmarked on the
   			// refresh below.
   			booksToDelete.clear();
   		}
   		notifyDataSetChanged();
   	}

	public void setSearch(boolean isSearching) {
		this.isSearching = isSearching;
	}
	
	public int getOpenedIndex() {
		return openedIndex;
	}

	/**
	 * Unlike setUnopenedIndex, this does not refresh the rows by itself.
	 */
	public void setOpenedIndex(int openedIndex) {
		this.openedIndex = openedIndex;
	}

	public int getUnopenedIndex() {
		return unopenedIndex;
	}

	public void setUnopenedIndex(int unopenedIndex) {
		this.unopenedIndex = unopenedIndex;
		notifyDataSetChanged();
	}

	public ShopBooksAdapter(Context context, List<List<Book>> objects, int rowLayout) {
		// The resource id 0 is never used for inflation, since getView inflates rowLayout itself.
		super(context, 0, objects);
		mImageDownloader = new ImageDownloader(context);
		this.rowLayout = rowLayout;
		showPriceTags = true;
	}

	public void setRowLayout(int rowLayout) {
		this.rowLayout = rowLayout;
	}

	public ShopBooksAdapter(Context context, List<List<Book>> objects) {
		this(context, objects, R.layout.shop_list_item);
		showPriceTags = true;
	}
	
	public boolean isEditMode()  {
		return this.isEditMode;
	}

	public void setShowProgressBars(boolean showProgressBars) {
		mShowProgressBars = showProgressBars;
	}

	public void setShowPriceTags(boolean showPriceTags) {
		this.showPriceTags = showPriceTags;
	}

	public BookView getBookViewByBookId(int id){
		// Returns null when no row has shown this book yet.
		BookView result = mBookViews.get(id);
		return result;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final List<Book> item = getItem(position);
		final ViewHolder holder;
		// A new row is inflated once and its child views cached in the tag; recycled rows reuse
		// that holder.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(rowLayout, null);
			holder = new ViewHolder();
			holder.contentLayout = view;
			// Layouts without a content_layout child use the whole row as the content view.
			if (view.findViewById(R.id.content_layout) != null) {
				holder.contentLayout = view.findViewById(R.id.content_layout);
			}
			holder.emptySearchResultText = (TextView)view.findViewById(R.id.empty_search_text);
				
			holder.titleTextView = (TextView)view.findViewById(R.id.title_text_view);
			holder.authorTextView = (TextView)view.findViewById(R.id.author_text_view);
			holder.typeTextView = (TextView)view.findViewById(R.id.type_text_view);
			holder.coverPrice = (TextView)view.findViewById(R.id.cover_price1);
			holder.openedTextView = (TextView)view.findViewById(R.id.opened_layout);
			holder.unopenedTextView = (TextView)view.findViewById(R.id.unseen_layout);
			holder.bookmarkView = (ImageView)view.findViewById(R.id.cover_book_mark);
			holder.dividerView = view.findViewById(R.id.divider);
			holder.progressBar = (ProgressBar)view.findViewById(R.id.progress_loading);
				view.setTag(holder);
		}
		else{
			holder = (ViewHolder) view.getTag();
		}
		
		// Visibility is reset first because a recycled view may keep the state of the row it
		// showed before.
		if (holder.emptySearchResultText != null) {
			holder.emptySearchResultText.setVisibility(View.INVISIBLE);
		}
		if (holder.typeTextView != null) {
			holder.typeTextView.setVisibility(View.VISIBLE);
		}
		if (holder.titleTextView != null) {
			holder.titleTextView.setVisibility(View.VISIBLE);		
		}
		if (holder.authorTextView != null) {
			holder.authorTextView.setVisibility(View.VISIBLE);
		}
		
		if (item.size() == 0) {
			if (holder.titleTextView != null) {
				holder.titleTextView.setVisibility(View.INVISIBLE);		
			}
			if (holder.typeTextView != null) {
				holder.typeTextView.setVisibility(View.INVISIBLE);
			}if (holder.authorTextView != null) {
				holder.authorTextView.setVisibility(View.INVISIBLE);
			}
			// The empty search message shows only once, on the first row, while a search is on.
			if (holder.emptySearchResultText != null && isSearching && position == 0) {
				holder.emptySearchResultText.setVisibility(View.VISIBLE);
			}
		}
		// One row of four slot ids; slot i takes the book at index i of the row's list.
		final int[][] booksIds = {{R.id.audio_cover_1, R.id.audio_cover_2, R.id.audio_cover_3,
			R.id.audio_cover_4}};
				
		// Library rows need opened_layout, unseen_layout, tomarket_layout and web_layout, which
		// are used below without null checks.
		if (rowLayout == R.layout.library_list_item) {
			ImageView tomarket = (ImageView)view.findViewById(R.id.tomarktet_button);
			final View tomarketView = view.findViewById(R.id.tomarket_layout);
			View webview = view.findViewById(R.id.web_layout);
			if (item.size() == 0) {
				for (int i = 0; i < booksIds[0].length; i++) {
					View bookview = view.findViewById(booksIds[0][i]);
					if (bookview != null){
						bookview.setVisibility(View.GONE);
					}
				}
				holder.openedTextView.setVisibility(View.INVISIBLE);
				holder.unopenedTextView.setVisibility(View.INVISIBLE);
				tomarketView.setVisibility(View.INVISIBLE);
				webview.setVisibility(View.INVISIBLE);
				// An empty first row outside search becomes the shop button; the second empty row
				// shows the web layout. Both return early, so no cover binding runs.
				if (position == 0 && !isSearching) {
					tomarketView.setVisibility(View.VISIBLE);
					tomarket.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent;
							// Tablets open the main activity, phones the shop activity, both told
							// they came from the library.
							if (getContext().getResources().getBoolean(R.bool.isTablet)) {
								intent = new Intent(getContext(), TabletMainActivity.class);
							} else {
								intent = new Intent(getContext(), ShopActivity.class);;
							}
							
							intent.putExtra("fromlibrary", true);
							getContext().startActivity(intent);
						}
					});
					return view;
				} else if (position == 1) {
					webview.setVisibility(View.VISIBLE);
				}
				return view;
			} else {
				holder.openedTextView.setVisibility(View.INVISIBLE);
				holder.unopenedTextView.setVisibility(View.INVISIBLE);
				if (item.size() > 0 ) {
					if (position == openedIndex) {
						holder.openedTextView.setVisibility(View.VISIBLE);
					} else if (position == unopenedIndex) {
						holder.unopenedTextView.setVisibility(View.VISIBLE);
					}
				}
				tomarketView.setVisibility(View.INVISIBLE);
				webview.setVisibility(View.INVISIBLE);
			}
		}
		// The row's title, author and type views are shared by all slots, so with several titled
		// books they end up showing the last one bound.
		for (int i = 0; i < booksIds[0].length; i++) {
			if (i < item.size()) {
				final Book book = item.get(i);
				// a book without a title leaves its slot hidden
				if (book.getTitle() == null || book.getTitle().equals("")) {
					View emptySlot = view.findViewById(booksIds[0][i]);
					if (emptySlot != null) {
						emptySlot.setVisibility(View.GONE);
					}
					continue;
				}
				if (holder.titleTextView != null) {
					holder.titleTextView.setText(book.getTitle());
				}
				if (holder.authorTextView != null) {
					holder.authorTextView.setText(book.getAuthor());
				}
				if (holder.typeTextView != null) {
					// Only the type "Collection" gets a label; any other type hides the view for
					// this row.
					if (book.getType().equals("Collection")) {
						holder.typeTextView.setText("Сборник");
					} else {
						holder.typeTextView.setVisibility(View.GONE);
					}
				}
				if (holder.coverPrice != null) {
					// One price text is shown as "$0"; any other price is shown as given. Taps go
					// to this adapter's onClick, with the book in the tag.
					holder.coverPrice.setText(book.getPrice().equals("Бесплатно") ? "$0" :book.getPrice());
					holder.coverPrice.setTag(book);
					holder.coverPrice.setOnClickListener(this);
				 }
				if (holder.bookmarkView != null) {
					// The bookmark icon and divider show only when the book has at least one saved
					// bookmark; the divider is assumed to exist whenever the icon does.
					if (BookReadingActivity.getBookMarks(getContext(), book).size() > 0) {
						holder.bookmarkView.setVisibility(View.VISIBLE);
						holder.dividerView.setVisibility(View.VISIBLE);
					} else {
						holder.bookmarkView.setVisibility(View.INVISIBLE);
						holder.dividerView.setVisibility(View.INVISIBLE);
					}
					holder.bookmarkView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onBookMarkClick(position);
						}
					});
				}

				int index = 0;
				if (index < 0)
					index = 0;
				// With one row of slot ids, index stays 0, so this is slot i of that row.
				BookView bookView = (BookView)view.findViewById(booksIds[index][i]);
				if (bookView != null) {
					if (isEditMode) {
						bookView.setBookViewActionsDelegate(bookViewActionsDelegate);
						bookView.setInEditMode(true);
						// Marks come from booksToDelete, so choices survive scrolling and view
						// reuse.
						if (booksToDelete.containsKey(book.getId())) {
							bookView.setMarked(true);
						} else {
							bookView.setMarked(false);
						}
					} else {
						bookView.setInEditMode(false);
						bookView.setMarked(false);
					}
					ImageView topImageView = (ImageView)bookView.findViewById(R.id.top_place);
					final View topShelfView = view.findViewById(R.id.top_shelf);
					if (topShelfView != null)
						topShelfView.setVisibility(View.INVISIBLE);
					if (topImageView != null && rowLayout == R.layout.top_row_layout && isTop) {
						if (position < 3) {
							topImageView.setImageDrawable(getContext().getResources().getDrawable(topDrawables[position]));
							topImageView.setVisibility(View.INVISIBLE);
							if (position == 0)
								topShelfView.setVisibility(View.INVISIBLE);
						} else {
							topImageView.setVisibility(View.INVISIBLE);
						}
					}
					// Every BookView shares the adapter's single downloader.
					if (bookView.getImageDownloader() == null){
						bookView.setImageDownloader(mImageDownloader);
					}
										
					for (int j = 0; j < booksIds.length; j++) {
						if (j != index) {
							view.findViewById(booksIds[j][i]).setVisibility(View.INVISIBLE);
						}
					}
					// The recycled view's old book id is unmapped first, so a lookup by that id
					// does not return a view now showing another book.
					if (bookView.getBook() != null)
						mBookViews.remove(bookView.getBook().getId());
					bookView.setBook(book);
					bookView.setVisibility(View.VISIBLE);
					mBookViews.put(book.getId(), bookView);
					// State 0 shows the price tag when tags are on; every other state hides it.
					if (showPriceTags && book.getState() == 0){
						bookView.showPriceTag();
					}
					else{
						bookView.hidePriceTag();
					}
					if (!mShowProgressBars){
						bookView.setProgressBarVisible(false);
						bookView.setUnpackProgressVisibility(false);
					}
					else{
						// state 1: downloading
						if (book.getState() == 1){
							if (holder.progressBar != null) {
								holder.progressBar.setVisibility(View.VISIBLE);
								holder.progressBar.setProgress(book.getDownLoadProgress());
							}
						}
						else{
							if (holder.progressBar != null)
								holder.progressBar.setVisibility(View.GONE);
						}
						// state 2: unpacking
						if (book.getState() == 2){
							bookView.setUnpackProgressVisibility(true);
						}
						else{
							bookView.setUnpackProgressVisibility(false);
						}
					}
				}
			}
			// Slots past the end of the list are hidden; a row of two books hides slots 3 and 4.
			if (i >= item.size()) {
				for (int j = 0; j < booksIds.length; j++) {
					BookView bookView = (BookView)view.findViewById(booksIds[j][i]);
					if (bookView != null) {
						bookView.setVisibility(View.GONE);
					}
				}
			}
		} 
		View wrapper = null;
		// Tablets take clicks on library_item_ll, phones on infoWrapper; rows with neither get no
		// click handling.
		if (getContext().getResources().getBoolean(R.bool.isTablet)) {
			if (view.findViewById(R.id.library_item_ll) != null) {
				wrapper = view.findViewById(R.id.library_item_ll);
			}
		} else {
			if (view.findViewById(R.id.infoWrapper) != null) {
				wrapper = view.findViewById(R.id.infoWrapper);
			}
		}
		if (wrapper != null) {
			wrapper.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Empty rows ignore taps; otherwise the row's first book is broadcast, cast to
					// Parcelable.
					if (item.isEmpty()) {
						return;
					}
					Intent i = new Intent();
					i.setAction("shop.book.show");
					i.putExtra("book", (Parcelable) item.get(0));
					getContext().sendBroadcast(i);
				}
			});
			wrapper.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					onLongClickImpl(position);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
				
		return view;
	}
	
	/**
	 * Empty hook; subclasses override it to handle bookmark taps for a row.
	 */
	protected void onBookMarkClick(int position) {
		
	}
	
	/**
	 * Removes trailing empty rows; if the books don't reach past the list,
	 * pads it with empty rows instead
	 * @param rowSize height of one row
	 * @param listSize height of the list
	 * @return true if the last kept row holds books
	 */
	public boolean trimEmptyRows(int rowSize, int listSize) {
		// Example: rowSize 100, listSize 250, two rows with books. Ten empties make 12; rows 11
		// down to 3 go since i*100 > 250, row 2 (200) stays, so size is 2. Row 2 is empty, so
		// padding runs: 100 < 250 adds row 3, 200 < 250 adds row 4, 300 stops. Five rows remain
		// and false is returned.
		boolean isThereSomething = false;
		// Ten empty rows are added first so the scan below always has trailing empties to start
		// from.
		for (int i = 0; i < 10; i++) {
			this.add(new ArrayList<Book>());
		}
		int size = -1;
		for (int i = getCount() - 1; i >= 0; i--) {
			size = i;
			// Stops at the first row from the end that holds books or sits within the list height;
			// size ends on that row.
			if (getItem(i).size() == 0 && i * rowSize > listSize) {
				this.remove(getItem(i)); 
			} else {
				break;
			}
		}
		if (size >= 0 && getItem(size).size() != 0) {
			isThereSomething = true;
		} else {
			isThereSomething = false;
		}
		if (isThereSomething) {
			// With books in the last kept row, every trailing empty row goes, keeping the list
			// exactly as long as its books.
			for (int i = getCount() - 1; i >= 0; i--) {
				if (getItem(i).size() == 0) {
					this.remove(getItem(i));
				} else {
					break;
				}
			}
		} else {
			// A height of zero or less would make the padding loop never end, so 20 is used
			// instead.
			if (rowSize <= 0) {
				rowSize = 20;
			}
			// Adds rows until (count-2) rows reach listSize, leaving two rows beyond the visible
			// height.
			for (int i = getCount(); (i-2) * rowSize < listSize; i++) {
				this.add(new ArrayList<Book>());
			}
		}
		notifyDataSetChanged();
		return isThereSomething;
	}	
	
	/**
	 * Stub for long clicking
	 * @param position
	 */
	protected void onLongClickImpl(int position) {
		
	}
	
	/**
	 * Stub for onClick
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	
	/**
	 * Holds one row's child views; any field is null when the row layout lacks that view.
	 */
	private class ViewHolder{
		View contentLayout;
		TextView emptySearchResultText;
		TextView titleTextView;
		TextView authorTextView;
		TextView typeTextView;
		TextView coverPrice;
		View dividerView;
		TextView openedTextView;
		TextView unopenedTextView;
		ImageView bookmarkView; 
		ProgressBar progressBar;
	}
}
