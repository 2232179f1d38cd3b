/*
 * Shows one book as a cover tile inside a RelativeLayout whose child views (cover image, cover
 * button, price label, download and unpack progress bars) are looked up by id once layout happens.
 * Each constructor registers a global layout listener that runs setUpView, and setBook also runs
 * it when the views are not yet found, so a book can be bound before the first layout. setBook
 * fills the tile from a Book and starts the cover download through an optional, softly held
 * ImageDownloader. A tap on the cover toggles the mark in edit mode, tells the delegate and
 * broadcasts the book with the cover's window position.
 */
package ru.elrebex.booksaloud.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import ru.elrebex.booksaloud.ImageDownloader;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.models.Book;

@SuppressLint("NewApi")
public class BookView extends RelativeLayout {

	/**
	 * Callback for a tap on a tile that has a book; the view passes itself so the receiver can
	 * read getBook or isMarked.
	 */
	public interface BookViewActionsDelegate {

		public void didSelect(BookView view);
	}

	/**
	 * Fires on every global layout pass, not only the first, so the child lookup and the click
	 * listener are redone each time the tree lays out.
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			setUpView();
		}
	};

	boolean isInEditMode = false;

	/**
	 * Overrides View's own isInEditMode, so callers get this view's selection mode instead of the
	 * layout-preview flag.
	 */
	@Override
	public boolean isInEditMode() {
		return isInEditMode;
	}

	/**
	 * Leaving edit mode clears the mark and, once the button exists, sets a transparent
	 * background; entering edit mode changes no background until checkSelection runs.
	 */
	public void setInEditMode(boolean inEditMode) {
		this.isInEditMode = inEditMode;
		if (!isInEditMode) {
			isMarked = false;
		}
		if (mCoverButton != null) {
			if (!isInEditMode) {
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					mCoverButton.setBackground(new ColorDrawable(0));
				} else {
					mCoverButton.setBackgroundDrawable(new ColorDrawable(0));
				}
			}
		}
	}

	boolean isMarked = false;

	/**
	 * Marking shows the selection drawable at once; unmarking only updates the flag, and the
	 * background follows at the next checkSelection or when edit mode ends.
	 */
	public void setMarked(boolean marked) {
		this.isMarked = marked;
		if (mCoverButton != null) {

			if (marked) {
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					mCoverButton.setBackground(getResources().getDrawable(R.drawable.book_selection));
				} else {
					mCoverButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_selection));
				}
			}
		}

	}

	public boolean isMarked() {
		return isMarked;
	}

	BookViewActionsDelegate bookViewActionsDelegate;

	public void setBookViewActionsDelegate(BookViewActionsDelegate bookViewActionsDelegate) {
		this.bookViewActionsDelegate = bookViewActionsDelegate;
	}

	/**
	 * Needs mCoverButton already found, which holds for its two callers: setUpView after the
	 * lookup and the cover click. Outside edit mode the background is left as is.
	 */
	void checkSelection() {
		if (isInEditMode) {
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mCoverButton.setBackground(isMarked ? getResources().getDrawable(R.drawable.book_selection) : new ColorDrawable(0));
			} else {
				mCoverButton.setBackgroundDrawable(isMarked ? getResources().getDrawable(R.drawable.book_selection) : new ColorDrawable(0));
			}
		}
	}

	/**
	 * Returns early while cover_view is not yet a child, so nothing else is looked up and no click
	 * listener is set until a later layout pass finds it.
	 */
	private void setUpView() {
		mImageView = (ImageView) findViewById(R.id.cover_view);
		if (mImageView != null) {
			mCoverButton = (Button) findViewById(R.id.cover_button);
			mTextView = (TextView) findViewById(R.id.cover_price);
			mProgressBar = (ProgressBar) findViewById(R.id.cover_load_progress);
			mProgressBarLayout = findViewById(R.id.cover_load_progress_layout);
			mUnpackingProgressBar = (ProgressBar) findViewById(R.id.cover_unpack_progress);
			mGreenBackground = (Drawable) getContext().getResources().getDrawable(R.drawable.green_label);
			mGreyBackground = (Drawable) getContext().getResources().getDrawable(R.drawable.grey_label);
			checkSelection();
		} else {
			return;
		}
		mCoverButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				// no book bound yet: nothing to select or show
				if (mBook == null) {
					return;
				}
				// The toggle comes before checkSelection so the drawn background and the delegate
				// both see the new mark state.
				if (isInEditMode) {
					isMarked = !isMarked;
				}
				checkSelection();
				if (bookViewActionsDelegate != null) {
					bookViewActionsDelegate.didSelect(BookView.this);
				}
				View coverView = findViewById(R.id.cover_view);
				// Window coordinates plus width and height give receivers of the broadcast the
				// cover's on-screen rectangle.
				int[] wlocation = new int[2];
				coverView.getLocationInWindow(wlocation);
				String description = mBook.getDescription() != null ? mBook.getDescription() : null;
				Intent intent = new Intent();
				intent.setAction("shop.book.show");
				intent.putExtra("book", mBook);
				intent.putExtra("x", wlocation[0]);
				intent.putExtra("y", wlocation[1]);
				intent.putExtra("w", coverView.getWidth());
				intent.putExtra("h", coverView.getHeight());
				getContext().sendBroadcast(intent);
			}
		});
	}

	private Book mBook;
	private Button mCoverButton;
	private ImageView mImageView;
	private SoftReference<ImageDownloader> mDownloader;
	private ProgressBar mProgressBar;
	private View mProgressBarLayout;
	private TextView mTextView;
	private Drawable mGreenBackground;
	private Drawable mGreyBackground;
	private ProgressBar mUnpackingProgressBar;

	/**
	 * INVISIBLE keeps the label's space in the layout; mTextView must already be found by
	 * setUpView.
	 */
	public void hidePriceTag() {
		mTextView.setVisibility(View.INVISIBLE);
	}

	public void showPriceTag() {
		mTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles the wrapping layout rather than the bar itself, and only once both have been found.
	 */
	public void setProgressBarVisible(boolean visible) {
		if (mProgressBar != null && mProgressBarLayout != null) {
			mProgressBarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setProgress(int progress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}

	public BookView(Context context) {
		super(context);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	public ImageDownloader getImageDownloader() {
		if (mDownloader != null) {
			return mDownloader.get();
		} else {
			return null;
		}
	}

	/**
	 * Passing null clears the price text and leaves the progress bars and cover image as they
	 * were.
	 */
	public void setBook(Book book) {
		if (mImageView == null) {
			setUpView();
		}
		mBook = book;
		if (mBook != null) {
			// state 1: downloading, state 2: unpacking
			mProgressBar.setProgress(mBook.getDownLoadProgress());
			setProgressBarVisible(mBook.getState() == 1 ? true : false);
			setUnpackProgressVisibility(mBook.getState() == 2 ? true : false);
		}

		if (mBook != null) {
			mTextView.setText(book.getPrice());
			// A price equal to this literal, ignoring case, gets the green label and any other
			// price the grey one; the reference check skips re-setting a drawable already in
			// place.
			if ("Бесплатно".equalsIgnoreCase(book.getPrice())) {
				if (mTextView.getBackground() != mGreenBackground) {
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						mTextView.setBackground(mGreenBackground);
					} else {
						mTextView.setBackgroundDrawable(mGreenBackground);
					}
				}
			} else {
				if (mTextView.getBackground() != mGreyBackground) {
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						mTextView.setBackground(mGreyBackground);
					} else {
						mTextView.setBackgroundDrawable(mGreyBackground);
					}
				}
			}
			// The downloader is held softly; if it has been collected the field is dropped, so
			// later binds skip the download until setImageDownloader is called again.
			if (mDownloader != null) {
				ImageDownloader dm = mDownloader.get();
				if (dm != null) {
					// The isTablet resource picks between the iPad and iPhone retina cover of the
					// book.
					if (getResources().getBoolean(R.bool.isTablet)) {
						dm.download(book.getIpadCoverRetina(), mImageView, 0, 0);
					} else {
						dm.download(book.getIphoneCoverRetina(), mImageView, 0, 0);
					}
				} else {
					mDownloader = null;
				}
			}
		} else {
			mTextView.setText("");
		}
	}

	public static boolean isTablet(Context context) {
		return false;
	}

	public Book getBook() {
		return mBook;
	}

	/**
	 * Wrapping in a SoftReference means this view never keeps the downloader alive on its own.
	 */
	public void setImageDownloader(ImageDownloader imgDm) {
		mDownloader = new SoftReference<ImageDownloader>(imgDm);
	}

	public void setUnpackProgressVisibility(boolean visible) {
		if (mUnpackingProgressBar != null) {
			mUnpackingProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
