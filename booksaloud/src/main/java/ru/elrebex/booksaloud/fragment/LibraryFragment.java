/*
 * Shows the user's downloaded books as a list and reacts to download, unpack and tap broadcasts by
 * updating each book's row. fillAdapter reads every book with state above 0 from
 * BooksContentProvider, keeps those that pass the type and text filters, and puts them in a
 * ShopBooksAdapter shown by a child UndividedListFragment. Broadcast receivers registered over the
 * lifecycle update the matching BookView as a book moves through states 1 (downloading), 2
 * (downloaded, unpacking) and 3 (unpacked). Tapping an unpacked book opens it, tapping any other
 * starts its download, and a long press opens AskDialog to delete the book's files and reset its
 * state to 0. The static mContext and toDelete are how the fragment hands its context and the
 * chosen book to that static dialog.
 */
package ru.elrebex.booksaloud.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import ru.elrebex.booksaloud.BookUtils;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.TabletMainActivity;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.UnpackerService;
import ru.elrebex.booksaloud.views.BookView;

public class LibraryFragment extends Fragment {

    /**
     * Name of the SharedPreferences file where markBookAsOpened and markBookAsNotOpened keep a
     * per-SKU flag; it is package-visible so the static dialog class can reach it.
     */
    static final String booksPrefs = "ru.elrebex.booksaloud.activities.library.LibraryActivity.BOOKS_PREFS";

    /**
     * Static so the static AskDialog can use it; it is set in onAttach and onResume and cleared in
     * onPause, onStop and onDestroy, so code reading it checks for null.
     */
    private static Context mContext;

    private String mSearchText;
    private String mTypeFilter;
    /**
     * Text filter used by isBookMatched; it is compared with lowercased title and author, and null
     * means no text filter.
     */
    public static String mMatchText;

    /**
     * SKUs of the books that passed the filters, rebuilt on each fillAdapter call in list order.
     */
    public static List<String> mBookSkusList;

    private ShopBooksAdapter mAdapter;

    private UnpackBroadcastReceiver mUnpackBroadcastReceiver;

    /**
     * Book chosen by a long press, read later by AskDialog when the user confirms deletion.
     */
    private static Book toDelete;

    private ShopBookPressedListener mBookPressedListener;

    View mainView;

    private static boolean isTablet;

    public void setmTypeFilter(String mTypeFilter) {
        this.mTypeFilter = mTypeFilter;
    }

    public ShopBooksAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mContext is cleared in onPause, so it is set again here before use.
        mContext = getActivity();

        // Sends a download request broadcast each time the screen becomes visible.
        Intent startDownload = new Intent("ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK");
        mContext.sendBroadcast(startDownload);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent("screenLibraryView");

        // Undoes the registration made in onStart; the two must stay paired or the second onStart
        // would register a new receiver while the old one stays registered.
        getActivity().unregisterReceiver(mBookPressedListener);

        mContext = null; // prevent memleaks
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent("screenLibraryView");


        mBookPressedListener = new ShopBookPressedListener();
        IntentFilter filter = new IntentFilter("shop.book.show");
        // Registered here and unregistered in onStop, so book taps are handled only while the
        // fragment is started.
        getActivity().registerReceiver(mBookPressedListener, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate; each receiver must be registered exactly
        // once before this runs, or unregisterReceiver throws IllegalArgumentException.
        getActivity().unregisterReceiver(mUnpackBroadcastReceiver);
        getActivity().unregisterReceiver(downloadReceiver);
        mContext = null; // prevent memleaks
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            // Removes the child list fragment added by fillAdapter; committing after the activity
            // has saved its state throws IllegalStateException, which is caught here.
            fm.beginTransaction().remove(list).commit();
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mContext = null;
    }

    private UndividedListFragment list;
    /**
     * Handles the three download broadcasts registered in onCreate and updates the row of the book
     * named by the "book" extra.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Book book = intent.getParcelableExtra("book");
            boolean error = intent.getBooleanExtra("error", false);
            int progress = intent.getIntExtra("progress", 0);
            if (mAdapter != null) {
                // Refreshes the list for every download broadcast, whatever its action.
                mAdapter.notifyDataSetChanged();
            }
            if (intent.getAction().equals("ru.elrebex.booksaloud.BookUtils.DID_COMPLETE_DOWNLOAD")) {
                if (!error && mAdapter != null) {
                    BookView bookView = mAdapter.getBookViewByBookId(book.getId());
                    if (bookView != null) {
                        // A finished download moves the book to state 2 and swaps the download bar
                        // for the unpack indicator, because unpacking follows.
                        bookView.getBook().setState(2);
                        bookView.getBook().setDownLoadProgress(0);
                        bookView.setProgress(0);
                        bookView.setProgressBarVisible(false);
                        bookView.setUnpackProgressVisibility(true);
                    }
                }
            } else if (intent.getAction().equals("ru.elrebex.booksaloud.BookUtils.DID_PROGRESS_DOWNLOAD")) {
                if (mAdapter != null) {
                    BookView bookView = mAdapter.getBookViewByBookId(book.getId());
                    if (bookView != null) {
                        bookView.getBook().setDownLoadProgress(progress);
                        // While bytes arrive the book stays in state 1 with the bar showing the
                        // "progress" extra, which defaults to 0 when absent.
                        bookView.getBook().setState(1);
                        bookView.setProgress(progress);
                        bookView.setProgressBarVisible(true);
                        bookView.setUnpackProgressVisibility(false);
                    }
                }
            } else if (intent.getAction().equals("ru.elrebex.booksaloud.BookUtils.DID_START_DOWNLOAD")) {
                // A new download may change which books have state above 0, so the whole list is
                // rebuilt.
                fillAdapter();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // Set before super.onAttach so the resource lookup below has a context.
        mContext = activity;
        // Static, so the value also reaches the click listeners built in fillAdapter.
        isTablet = mContext.getResources().getBoolean(R.bool.isTablet);
        if(isTablet){
            BaseActivity mainActivity = (BaseActivity) activity;
            String title = getResources().getString(R.string.library_menu);
            // On tablets the host must be a BaseActivity; the two leading spaces separate the
            // title from the logo.
            mainActivity.getSupportActionBar().setTitle("  "+title);
            mainActivity.getSupportActionBar().setLogo(R.drawable.ic_bt_libraries);
            mainActivity.getSupportActionBar().setBackgroundDrawable(mainActivity.getResources().
                    getDrawable(R.drawable.shop_actionbar_bg));
        }
        super.onAttach(activity);
    }

    /**
     * Stores the type filter and search text as arguments so they survive recreation; onCreate
     * reads them back.
     */
    public static LibraryFragment newInstance(String type, String search) {
        LibraryFragment libraryFragment = new LibraryFragment();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("typeFilter", type);
        fragmentArgs.putString("searchText", search);
        libraryFragment.setArguments(fragmentArgs);

        return libraryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchText = getArguments().getString("searchText");
        mTypeFilter = getArguments().getString("typeFilter");

        mUnpackBroadcastReceiver = new UnpackBroadcastReceiver();
        IntentFilter filter = new IntentFilter("ru.elrebex.booksaloud.service.UnpackerService.BOOK_UNPACKED_ACTION");
        // Unpack results are listened to from creation until onDestroy, not only while visible, so
        // rows stay in step during unpacking.
        getActivity().registerReceiver(mUnpackBroadcastReceiver, filter);

        IntentFilter intentFilter = new IntentFilter("ru.elrebex.booksaloud.BookUtils.DID_COMPLETE_DOWNLOAD");
        intentFilter.addAction("ru.elrebex.booksaloud.BookUtils.DID_PROGRESS_DOWNLOAD");
        intentFilter.addAction("ru.elrebex.booksaloud.BookUtils.DID_START_DOWNLOAD");
        getActivity().registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Inflated with no parent, so layout parameters on the root of library_layout are not
            // applied.
            view = inflater.inflate(R.layout.library_layout, null);
        } catch (Throwable t) {
            t.printStackTrace();
            // If the first inflation fails with any Throwable, such as OutOfMemoryError, a garbage
            // collection is requested and inflation is tried once more; a second failure is not
            // caught.
            Runtime.getRuntime().gc();
            view = inflater.inflate(R.layout.library_layout, null);
        }

        mainView = view;

        // Needs mainView set first, because fillAdapter looks up the empty-library views in it.
        fillAdapter();

        return view;
    }

    private void evalBookFilterCounter(Book book) {
        int[] filterTypesCounts = new int[4];

        if (filterTypesCounts != null && book != null) {
            String type = book.getType();
            if (type == null) {
                type = "";
            }

            if (type != null) {
                int idx = Book.BookTypesList.indexOf(type);
                if (idx >= 0) {
                    filterTypesCounts[idx + 1]++;
                }
            }

            filterTypesCounts[0]++;
        }
    }

    /**
     * Both filters must pass: a null type filter matches any type, and a null match text matches
     * any title and author. For example, match text "war" matches the title "War and Peace"
     * because the title is lowercased before contains. A null title, author or type is treated as
     * an empty string.
     */
    boolean isBookMatched(Book book) {
        boolean matched = false;
        if (mMatchText == null && mTypeFilter == null) {
            matched = true;
        } else {
            String title = book.getTitle();
            if (title == null) {
                title = "";
            }
            String author = book.getAuthor();
            if (author == null) {
                author = "";
            }

            String bookType = book.getType();
            if (bookType == null) {
                bookType = "";
            }

            if (mTypeFilter == null || bookType.equals(mTypeFilter)) {

                if (mMatchText == null || title.toLowerCase().contains(mMatchText) || author.toLowerCase().contains(mMatchText)) {
                    matched = true;
                }
            }
        }

        return matched;
    }

    /**
     * Rebuilds the adapter from the provider and attaches it to the child list fragment, creating
     * that fragment if it is absent. It is called on view creation, after a download starts and
     * after a deletion.
     */
    public void fillAdapter() {
        List<List<Book>> bookListWrapper = new ArrayList<List<Book>>();
        // Only books with state greater than 0 are in the library; deletion sets state back to 0,
        // which removes the book from this query.
        Cursor c = getActivity().getApplicationContext().getContentResolver().query(BooksContentProvider.CONTENT_URI, BooksContentProvider.FULL_PROJECTION, "state > ?", new String[]{"0"}, null);
        mBookSkusList = new ArrayList<String>();
        while (c.moveToNext()) {
            Book book = new Book(c);
            evalBookFilterCounter(book);

            if (isBookMatched(book)) {
                // Each matching book is wrapped in its own one-element list, the row shape
                // ShopBooksAdapter takes, so a row position maps to
                // wrappedBooks.get(position).get(0).
                List<Book> bookList = new ArrayList<Book>();
                bookList.add(book);
                bookListWrapper.add(bookList);
                mBookSkusList.add(book.getSku());
            }
        }
        c.close();
        final List<List<Book>> wrappedBooks = bookListWrapper;
        int itemLayout = R.layout.new_library_list_item;
        mAdapter = new ShopBooksAdapter(getActivity(), bookListWrapper, itemLayout) {
            @Override
            protected void onLongClickImpl(int position) {
                // Stores the book in the static field because AskDialog is a static class; the
                // target fragment set next lets the dialog call fillAdapter on this instance.
                toDelete = (Book) wrappedBooks.get(position).get(0);

                AskDialog t = new AskDialog();
                t.setTargetFragment(LibraryFragment.this, 0);
                t.show(getActivity().getSupportFragmentManager(), "del_dialog");

            }

            @Override
            protected void onBookMarkClick(int position) {
                Intent book = new Intent(LibraryFragment.super.getActivity(), LibraryBookActivityNew.class);
                book.putExtra("book", wrappedBooks.get(position).get(0));
                // The "bm" extra asks LibraryBookActivityNew to open on bookmarks.
                book.putExtra("bm", true);
                startActivity(book);
            }
        };

        mAdapter.setShowProgressBars(true);
        // mSearchText only sets this flag; the filtering itself uses mTypeFilter and mMatchText.
        mAdapter.setSearch(mSearchText != null && mSearchText.length() != 0);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment cf = fm.findFragmentById(R.id.content_list);
        // While a BookmarksFragment fills the content area, the adapter is rebuilt but not
        // attached and the empty view is not updated.
        if (cf instanceof BookmarksFragment) return;
        list = (UndividedListFragment) fm.findFragmentById(R.id.library_fragment_content);
        if (list == null) {
            FragmentTransaction ft = fm.beginTransaction();
            // The child list fragment is created only once; later calls reuse the one found by id
            // and give it the new adapter.
            list = new UndividedListFragment(mAdapter, R.layout.library_list_fragment, true, true);
            ft.replace(R.id.library_fragment_content, list);
            try {
                ft.commit();
            } catch (Exception e) {
            }
        }

        // getListView is null until the child fragment has created its view, for example just
        // after the commit above; in that case only the empty-library notice is handled.
        if (list.getListView() != null) {
            list.setAdapter(mAdapter);
            if (bookListWrapper.size() == 0) {
                list.getListView().setVisibility(View.GONE);
                mainView.findViewById(R.id.empty_lib).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.go_to_shop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Phones open ShopActivity, while tablets switch the current
                        // TabletMainActivity to its shop fragment.
                        if(!isTablet)
                            startActivity(new Intent(mContext, ShopActivity.class));
                        else{
                            ((TabletMainActivity)getActivity()).startShopFragmentInThisActivity();
                        }
                    }
                });
            } else {
                list.getListView().setVisibility(View.VISIBLE);
                if (mainView.findViewById(R.id.empty_lib) != null) {
                    mainView.findViewById(R.id.empty_lib).setVisibility(View.GONE);
                }
            }
        } else {
            if (bookListWrapper.size() == 0) {
                mainView.findViewById(R.id.empty_lib).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.go_to_shop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isTablet)
                            startActivity(new Intent(mContext, ShopActivity.class));
                        else{
                            ((TabletMainActivity)getActivity()).startShopFragmentInThisActivity();
                        }
                    }
                });
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Confirmation dialog for deleting toDelete; it reaches the library through getTargetFragment
     * and the static mContext.
     */
    public static class AskDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Удалить выбранную книгу?")
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            LibraryFragment thiz = (LibraryFragment) getTargetFragment();
                            // Does nothing unless the fragment still has a context, a book was
                            // chosen and the target fragment exists.
                            if (mContext != null && toDelete != null && thiz != null) {

                                if (toDelete.getChapters(mContext) != null) {
                                    ArrayList<String> srcs = new ArrayList<String>();

                                    // Collects the source path of every chapter so the paths can
                                    // be sent to the player service with command code 1.
                                    int chapCount = toDelete.getChapters(mContext).size();
                                    for (int i = 0; i < chapCount; i++) {
                                        String file = toDelete.getSourcePath(i, getActivity());
                                        srcs.add(file);
                                    }

                                    Intent intent = new Intent("ru.elrebex.audioplayer.service.ACTION_START_PLAYER_SERVICE").setPackage(getActivity().getPackageName());
                                    intent.putExtra("ru.elrebex.audioplayer.service.PLAYER_SERVICE_CMD", 1);
                                    intent.putExtra("src", srcs.toArray(new String[srcs.size()]));
                                    getActivity().startService(intent);
                                }

                                // Stops any download and unpacking of the book before its folder
                                // is removed.
                                BookUtils.cancelLoadingBook(toDelete, getActivity().getApplicationContext());

                                UnpackerService.cancelUnpacking(toDelete.getId());

                                markBookAsNotOpened(getActivity(), toDelete);
                                try {
                                    // Deletes the book's home folder with a shell rm -r and waits
                                    // for it to finish; any failure is only printed, and the
                                    // database reset below still runs.
                                    Runtime.getRuntime().exec("rm -r " + toDelete.homePath(getActivity())).waitFor();

                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                                ContentValues vals = new ContentValues();
                                vals.put("state", 0);
                                vals.put("download_id", 0);
                                // Resets state and download_id to 0 in the provider and on the
                                // in-memory book, so the next fillAdapter leaves the book out.
                                mContext.getApplicationContext().getContentResolver().update(toDelete.uri(), vals, null, null);
                                toDelete.setDownloadId(0);
                                toDelete.setState(0);
                                // The multi-select set is emptied before the list is rebuilt, and
                                // checkSelection then shows the count as 0.
                                thiz.mAdapter.getBooksToDelete().clear();
                                mContext.sendBroadcast(new Intent("ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK"));
                                thiz.fillAdapter();
                                thiz.checkSelection();
                            }
                        }
                    })
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            return builder.create();
        }

        private void markBookAsNotOpened(Context g, final Book book) {
            SharedPreferences settings = g.getSharedPreferences(booksPrefs, android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("" + book.getSku());
            // Removes the opened flag for this SKU; commit writes synchronously.
            editor.commit();
        }

    }

    /**
     * In edit mode, shows how many books are selected, such as "2 выбрано", and shows the delete
     * button only when at least one book is selected; it does nothing while deleteTextView is
     * null.
     */
    void checkSelection() {
        if (mAdapter != null && mAdapter.isEditMode()) {
            if (deleteTextView != null) {
                deleteTextView.setText(mAdapter.getBooksToDelete().size() + " выбрано");

                if (mAdapter.getBooksToDelete().size() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    TextView deleteTextView;
    ImageButton deleteButton;


    private class UnpackBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Book book = intent.getParcelableExtra("book");
            final boolean error = intent.getBooleanExtra("error", false);
            // If the unpacked book has no visible row, nothing is updated.
            final BookView bookView = mAdapter.getBookViewByBookId(book.getId());

            if (bookView == null) {
                return;
            }
            // The view changes are posted to the main thread's looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bookView.setUnpackProgressVisibility(false);
                    bookView.setProgressBarVisible(false);
                    bookView.setProgress(0);
                    if (!error) {
                        // A successful unpack moves the book to state 3, which makes a tap open
                        // it.
                        bookView.getBook().setState(3);
                        if (mContext != null && book != null) {
                            String text = "Книга \"" + book.getTitle() + "\" была распакована, приятного Вам прослушивания!";
                            Toast.makeText(mContext, text,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        bookView.getBook().setDownLoadProgress(0);
                        // On an unpack error the book goes back to state 1 with zero progress and
                        // a new download request is broadcast.
                        bookView.getBook().setState(1);
                        bookView.setProgressBarVisible(true);

                        Intent startDownload = new Intent("ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK");
                        getActivity().sendBroadcast(startDownload);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    private class ShopBookPressedListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Work runs on the main looper; the selection counter is refreshed even when there is
            // no adapter yet.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    checkSelection();
                    if (mAdapter == null) {
                        return;
                    }

                    Intent bookIntent = new Intent(context, LibraryBookActivityNew.class);
                    Book book = intent.getParcelableExtra("book");

                    // Reads the book again from the provider so that its current state, not the
                    // copy in the broadcast, decides what the tap does.
                    Cursor c = getActivity().getContentResolver().query(book.uri(),
                            BooksContentProvider.FULL_PROJECTION, null, null, null);

                    if (c.moveToFirst()) {
                        Book b = new Book(c);

                        if (b.getState() == 3) {

                            // An unpacked book with no chapters is set back to state 1 with
                            // download_id 0, and a download request is broadcast.
                            if (b.getChapters(context) == null || b.getChapters(context).size() == 0) {
                                Log.i("ShopBookPressedListener", "did found no chapters, may be data currupted, will try to download...");

                                ContentValues vals = new ContentValues();
                                vals.put("state", 1);
                                vals.put("download_id", 0);
                                context.getApplicationContext().getContentResolver().update(book.uri(), vals, null, null);

                                // startDownload
                                getActivity().sendBroadcast(new Intent("ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK"));


                            } else {
                                Runtime.getRuntime().gc();
                                // The book is flagged as opened and then LibraryBookActivityNew
                                // opens with the copy read from the database.
                                markBookAsOpened(context, book);
                                bookIntent.putExtra("book", b);
                                startActivity(bookIntent);
                            }
                        } else {

                            // State 2 means the download finished and unpacking is in progress, so
                            // the tap is ignored; any other state below 3 starts a download.
                            if (b.getState() != 2) {
                                BookUtils.downloadBookNew(getActivity().getApplicationContext(), book);
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Не удалось получить данные книги.",
                                Toast.LENGTH_SHORT).show();

                    }
                    c.close();
                }
            });

        }
    }

    /**
     * Stores true under the book's SKU in the books preferences file; AskDialog removes the same
     * key.
     */
    public static void markBookAsOpened(Context g, final Book book) {
        SharedPreferences settings = g.getSharedPreferences(booksPrefs, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("" + book.getSku(), true);
        editor.commit();
    }

}
