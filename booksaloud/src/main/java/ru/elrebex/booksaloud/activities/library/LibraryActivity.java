/*
 * Shows the books whose stored state is above zero as a searchable list, and keeps each row in
 * step with download and unpack broadcasts. fillAdapter does the central work: it queries
 * BooksContentProvider, applies the search text and type filter, rebuilds the ShopBooksAdapter and
 * hands it to the list fragment. It runs on create, on every start, when a download starts, after
 * a search and after a deletion. The download and unpack receivers live from onCreate to
 * onDestroy, while the book-press receiver lives only from onStart to onStop. A tapped book is
 * reloaded from the provider and then opened, downloaded again or left alone according to its
 * stored state; the menu restores purchases through IabHelper, and AskDialog deletes a book.
 */
package ru.elrebex.booksaloud.activities.library;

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
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import ru.elrebex.booksaloud.BookUtils;
import ru.elrebex.booksaloud.MissedBooksUploadTask;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.billing.RestoringPurchase;
import ru.elrebex.booksaloud.billing.util.IabHelper;
import ru.elrebex.booksaloud.billing.util.IabResult;
import ru.elrebex.booksaloud.billing.util.Inventory;
import ru.elrebex.booksaloud.billing.util.Purchase;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.fragment.BookmarksFragment;
import ru.elrebex.booksaloud.fragment.UndividedListFragment;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.UnpackerService;
import ru.elrebex.booksaloud.views.BookView;

public class LibraryActivity extends BaseActivity {

    /**
     * Registered in onStart and unregistered in onStop, so book presses are handled only while the
     * activity is started.
     */
    private ShopBookPressedListener mBookPressedListener;

    /**
     * Registered in onCreate and unregistered in onDestroy, together with downloadReceiver.
     */
    private UnpackBroadcastReceiver mUnpackBroadcastReceiver;

    /**
     * Mirrors the download broadcasts into the matching row. Each state change is written both to
     * the row's Book and to its BookView, so a later rebind of the row shows the same values.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "book" extra is used only for its id, which finds the visible row; the row's own
            // Book object is the one that gets updated.
            Book book = intent.getParcelableExtra("book");
            boolean error = intent.getBooleanExtra("error", false);
            int progress = intent.getIntExtra("progress", 0);

            // Every download broadcast triggers a refresh, including errors and actions that
            // change no row.
            if( mAdapter != null )
                mAdapter.notifyDataSetChanged();

            if( intent.getAction().equals( "ru.elrebex.booksaloud.BookUtils.DID_COMPLETE_DOWNLOAD" ) ){

                // A failed download changes nothing beyond the refresh above.
                if( !error ){
                    if( mAdapter != null ){
                        BookView bookView = mAdapter.getBookViewByBookId( book.getId() );
                        if( bookView != null ){
                            // A completed download moves the row to state 2, clears its percentage
                            // and swaps the progress bar for the unpack indicator until
                            // UnpackBroadcastReceiver reports the result.
                            bookView.getBook().setState( 2 );
                            bookView.getBook().setDownLoadProgress( 0 );
                            bookView.setProgress( 0 );
                            bookView.setProgressBarVisible( false );
                            bookView.setUnpackProgressVisibility( true );
                        }
                    }
                }

            } else if( intent.getAction().equals( "ru.elrebex.booksaloud.BookUtils.DID_PROGRESS_DOWNLOAD" ) ){

                // Progress events put the row in state 1 with the reported percentage. A missing
                // "progress" extra counts as 0.
                if( mAdapter != null ){
                    BookView bookView = mAdapter.getBookViewByBookId( book.getId() );
                    if( bookView != null ){
                        bookView.getBook().setDownLoadProgress( progress );
                        bookView.getBook().setState( 1 );
                        bookView.setProgress( progress );
                        bookView.setProgressBarVisible( true );
                        bookView.setUnpackProgressVisibility( false );
                    }
                }

            } else if( intent.getAction().equals( "ru.elrebex.booksaloud.BookUtils.DID_START_DOWNLOAD" ) ){
                // A download has started, refill the list to show it.
                fillAdapter();
            }

        }

    };

    /**
     * Name of the preference file in which each opened book is recorded under its SKU as a boolean
     * key.
     */
    static final String booksPrefs = "ru.elrebex.booksaloud.activities.library.LibraryActivity.BOOKS_PREFS";

    /**
     * Writes true under the book's SKU. commit() writes synchronously, so the flag is on disk
     * before the caller goes on to open the book.
     */
    public static void markBookAsOpened( final Context context, final Book book ){

        final SharedPreferences settings = context.getSharedPreferences( booksPrefs, 0 );
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( "" + book.getSku(), true );
        editor.commit();

    }

    /**
     * Removes the SKU key rather than writing false, so a deleted book looks the same as one that
     * was never opened.
     */
    static void markBookAsNotOpened( final Context context, final Book book ){

        final SharedPreferences settings = context.getSharedPreferences(booksPrefs, 0);
        final SharedPreferences.Editor editor = settings.edit();
        editor.remove( "" + book.getSku() );
        editor.commit();

    }

    @Override
    public int menuButtonId() {
        return R.id.side_menu_library_button;
    }

    @Override
    protected String getSpinnerTitle() {
        return getResources().getString(R.string.library_menu);
    }

    ImageButton deleteButton;
    TextView deleteTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static reference is set here and in onResume and cleared in onPause and onDestroy,
        // so it is non-null only while this instance is in the foreground.
        libraryActivity = this;

        // fillAdapter runs before initViews, so nothing it does can depend on the filter buttons.
        initContentView();
        initSlideMenu();
        fillAdapter();
        initViews();
        initActionBar();

        // Both receivers registered here must stay registered until onDestroy, which unregisters
        // them; unregistering a receiver that was never registered would throw.
        mUnpackBroadcastReceiver = new UnpackBroadcastReceiver();
        final IntentFilter filter = new IntentFilter( "ru.elrebex.booksaloud.service.UnpackerService.BOOK_UNPACKED_ACTION" );
        registerReceiver( mUnpackBroadcastReceiver, filter );

        final IntentFilter intentFilter = new IntentFilter( "ru.elrebex.booksaloud.BookUtils.DID_COMPLETE_DOWNLOAD" );
        intentFilter.addAction( "ru.elrebex.booksaloud.BookUtils.DID_PROGRESS_DOWNLOAD" );
        intentFilter.addAction( "ru.elrebex.booksaloud.BookUtils.DID_START_DOWNLOAD" );
        registerReceiver( downloadReceiver, intentFilter );

        // Sends the UnpackerService DOWNLOAB_BOOK action with no extras. The same action is sent
        // on resume, after a failed unpack, after a delete and when a book's chapters are missing.
        sendBroadcast( new Intent( "ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK" ) );

        setAdView( findViewById(R.id.adView) );

    }

    /**
     * The layout is inflated a second time after an explicit gc if the first attempt throws. If
     * the retry also throws, the error propagates out of onCreate.
     */
    private void initContentView() {
        try {
            setContentView(R.layout.library_layout);
        }
        catch( Throwable thr ){

            thr.printStackTrace();
            Runtime.getRuntime().gc();
            setContentView(R.layout.library_layout);
        }
    }

    private void initActionBar() {
        getSupportActionBar().setNavigationMode( 8 );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setHomeButtonEnabled( true );
        getSupportActionBar().setDisplayShowTitleEnabled( true );
        getSupportActionBar().setTitle(" " + getString(R.string.library_menu));
        getSupportActionBar().setLogo( R.drawable.ic_bt_libraries );
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_actionbar_bg));
    }

    private void initViews() {
        btnBookFilter = (ImageView) findViewById(R.id.btnBookFilter) ;
        btnBookAudioFilter = (ImageView) findViewById(R.id.btnBookAudioFilter);
        btnCollectionFilter = (ImageView) findViewById (R.id.btnCollectionFilter);
    }

    /**
     * Lowercased search text, or null for no text filter. isBookMatched also lowercases titles and
     * authors, so matching ignores case.
     */
    String matchString = null;

    /**
     * Stores both filters in fields and rebuilds the whole adapter; no filtering happens on the
     * existing list.
     */
    public void searchBooks(String search, String type) {

        typeFilter = type;
        if( search != null ){
            matchString = search.toLowerCase();
        } else {
            matchString = null;
        }

        fillAdapter();

    }

    /**
     * The adapter's search flag is set from the inherited searchText before the list is rebuilt.
     * fillAdapter then sets the flag again on the new adapter.
     */
    @Override
    protected void doSearch() {
        if( mAdapter != null ){
            mAdapter.setSearch( searchText != null && searchText.length() != 0 );
        }

        searchBooks(searchText, typeFilter);
        // Scrolls back to the first row after each search, but only when the fragment in
        // fragment_content is an UndividedListFragment.
        UndividedListFragment list = (UndividedListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        if (list != null) {
            ListView listView = (ListView) (list.getListView());
            listView.setSelectionFromTop(0, 0);
        }

    }

    /**
     * Slot 0 holds the total number of books; slots 1 to 3 count each type by its position in
     * Book.BookTypesList.
     */
    int[] filterTypesCounts = new int[4];

    @Override
    protected boolean showFilters() {
        return true;
    }

    @Override
    protected boolean showSearch() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the foreground asks the download side to continue and redraws rows whose
        // book state changed meanwhile.
        libraryActivity = this;

        sendBroadcast(new Intent("ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK"));
        mAdapter.notifyDataSetChanged();

    }

    static LibraryActivity libraryActivity;

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared as soon as the activity leaves the foreground, so the static field never points
        // to a paused instance.
        libraryActivity = null;
    }

    /*
      Counts books per filter type: slot 0 holds the total,
      the following slots follow the order of Book.BookTypesList.
     */
    void evalBookFilterCounter( Book book ){

        // Each call adds one book to the array, and fillAdapter never zeroes it, so the totals
        // keep growing across refills.
        if( filterTypesCounts != null && book != null ){

            String type = book.getType();
            // A missing type becomes the empty string, so indexOf gets a non-null value and a book
            // without a type only adds to slot 0.
            if( type == null ) type = "";

            if( type != null ){

                // For example, a type at index 1 of BookTypesList increments slot 2. A type not in
                // the list returns -1 and adds only to the total.
                int index = Book.BookTypesList.indexOf(type);
                if( index >= 0){
                    filterTypesCounts[index + 1]++;
                }

            }

            filterTypesCounts[0]++;

        }

    }

    /**
     * Returns true when no filter is set. Otherwise the type must equal typeFilter exactly, and
     * the search text must appear in the title or the author.
     */
    boolean isBookMatched( Book book ){

        boolean res = false;

        // Both filters null means every book matches, without reading any fields.
        if( matchString != null || typeFilter != null){

            String title = book.getTitle();
            if( title == null) title = "";

            String author = book.getAuthor();
            if( author == null) author = "";

            String type = book.getType();
            if( type == null ) type = "";

            // Example: with typeFilter null and search "war", a book titled "War Stories" matches
            // through its lowercased title, even with an empty author.
            if( typeFilter == null || type.equals( typeFilter) ){
                if(matchString == null || title.toLowerCase().contains(matchString) || author.toLowerCase().contains(matchString)){
                    res = true;
                }
            }

        } else {
             res = true;
        }

        return res;

    }

    /**
     * Replaced by a new instance on every fillAdapter call. The receivers and the dialog always
     * read the current field, so they act on the latest list.
     */
    ShopBooksAdapter mAdapter;

    /**
     * Rebuilds the list from the provider. Every row with state above zero is counted for the
     * filters, and only matching rows reach the adapter and mBookSkusList.
     */
    final void fillAdapter() {

        final List<List<Book>> _bookList = new ArrayList<List<Book>>();

        // The "state > ?" selection with argument "0" leaves out books whose state was reset to 0,
        // as AskDialog does on delete.
        final Cursor c = getApplicationContext().getContentResolver()
                .query(BooksContentProvider.CONTENT_URI,
                        BooksContentProvider.FULL_PROJECTION,
                        "state > ?",
                        new String[]{ "0" },
                        null);

        // Reset before the loop, so it lists only the SKUs of books shown under the current
        // filters; the restore handler compares purchases against it.
        mBookSkusList = new ArrayList<String>();
        while (c.moveToNext()) {

            final Book book = new Book( c );

            evalBookFilterCounter( book );

            if( isBookMatched( book ) ){
                // Each book is wrapped in its own one-element list, because ShopBooksAdapter takes
                // a list of lists. The click handlers therefore read get(position).get(0).
                final List<Book> bookList = new ArrayList<Book>();
                bookList.add( book );
                _bookList.add( bookList );
                mBookSkusList.add( book.getSku() );
            }

        }

        c.close();

        // The callbacks capture this call's _bookList, so a position always refers to the list
        // this adapter was built from.
        mAdapter = new ShopBooksAdapter(this, _bookList, R.layout.new_library_list_item) {

            @Override
            protected void onLongClickImpl(int position) {

                // The chosen book goes into a static field, since AskDialog is a static
                // DialogFragment created without arguments and reads it when confirmed.
                LibraryActivity.toDelete = _bookList.get(position).get(0);
                AskDialog askDialog = new  AskDialog();
                askDialog.show(LibraryActivity.this.getSupportFragmentManager(), "del_dialog");

            }

            @Override
            protected void onBookMarkClick(int position) {
                // Opens the book screen with the extra "bm" set to true, unlike a normal press,
                // which passes only "book".
                Intent intent = new Intent(LibraryActivity.this,
                        LibraryBookActivityNew.class);
                intent.putExtra( "book" , (Parcelable) _bookList.get(position).get(0));
                intent.putExtra("bm", true);
                LibraryActivity.this.startActivity(intent);

            }

        };

        // Book rows show download progress bars, and the search flag mirrors whether the inherited
        // searchText is non-empty.
        mAdapter.setShowProgressBars( true );
        mAdapter.setSearch( searchText != null && searchText.length() != 0 );

        final FragmentManager fm = getSupportFragmentManager();
        final Fragment cf = fm.findFragmentById( R.id.fragment_content );

        // When fragment_content holds a BookmarksFragment, the list is not touched. The new
        // adapter is still stored, so the receivers keep working against it.
        if( !( cf instanceof BookmarksFragment ) ){

            // The list fragment is created on first use with the new adapter. Until the committed
            // transaction runs, a fragment made here has no list view, so the block below is
            // skipped for it on this call.
            UndividedListFragment list = (UndividedListFragment) fm.findFragmentById( R.id.library_fragment_content );
            if( list == null ){
                FragmentTransaction ft = fm.beginTransaction();
                list = new UndividedListFragment( mAdapter, R.layout.library_list_fragment, true, true );
                ft.replace(R.id.library_fragment_content, list);
                ft.commit();
            }

            if( list.getListView() != null ){

                ((ListView)list.getListView()).setAdapter(mAdapter);

                // With no matching books, the list is hidden and the empty view is shown, with a
                // button that opens ShopActivity. Otherwise the list is shown and the empty view
                // is hidden.
                if( _bookList.size() == 0 ){
                    list.getListView().setVisibility( View.GONE );
                    findViewById(R.id.empty_lib).setVisibility( View.VISIBLE );
                    findViewById(R.id.go_to_shop).setOnClickListener( new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            LibraryActivity.this.startActivity(new Intent(LibraryActivity.this, ShopActivity.class));
                        }

                    } );
                } else {
                    list.getListView().setVisibility( View.VISIBLE );
                    findViewById(R.id.empty_lib).setVisibility( View.GONE );

                }
            }

            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs only in edit mode and once deleteTextView is set. It shows the number of selected books
     * and shows deleteButton only when at least one is selected, for example hidden at 0 and
     * visible at 2.
     */
    void checkSelection(){

        if( mAdapter != null && mAdapter.isEditMode() && deleteTextView != null){
            deleteTextView.setText((mAdapter.getBooksToDelete().size() + " выбрано"));
            if(mAdapter.getBooksToDelete().size() > 0){
                deleteButton.setVisibility(View.VISIBLE);
            }else{
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected int getMenuId() {
        return R.menu.library_menu;
    }

    Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);

        // The restore item runs the whole purchase restore when tapped. The superclass's
        // onCreateOptionsMenu must have put menu_restore in the menu, or findItem returns null.
        MenuItem menuItem1 = menu.findItem(R.id.menu_restore);
        menuItem1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                Toast.makeText(LibraryActivity.this,
                        "Пожалуйста, подождите, начинается восстановление покупок...",
                        Toast.LENGTH_LONG).show();
                // MissedBooksUploadTask runs alongside the billing query. A new IabHelper is
                // created on every tap, replacing any earlier one in mHelper.
                new MissedBooksUploadTask(getApplicationContext()).execute();
                String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
                mHelper = new IabHelper(LibraryActivity.this, base64EncodedPublicKey);
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        Log.i("RESTORE","startSetup restoring");
                        // Without billing setup no inventory is queried; the user sees
                        // billing_not_support and nothing is restored.
                        if (!result.isSuccess()) {
                            Toast.makeText(LibraryActivity.this, R.string.billing_not_support, Toast.LENGTH_LONG)
                                    .show();
                        } else {

                            if (mHelper != null) {
                                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                        // The inventory callback returns early when mHelper has
                                        // been set to null.
                                        if (mHelper == null) {
                                            return;
                                        }
                                        if (result.isFailure()) {
                                        } else if (result.isSuccess()) {
                                            Log.i("RESTORE","!!!!!!!Inventory (SKU list needed to restore): !!!!!!!!!!!!!!");
                                            if (!inventory.getAllPurchases().isEmpty()) {
                                                // Only the counts are compared. With 3 purchases and
                                                // 2 books listed, every purchased SKU not found in
                                                // mBookSkusList is handed to RestoringPurchase
                                                // before startRestore; equal counts only show a
                                                // toast.
                                                if (inventory.getAllPurchases().size() != mBookSkusList
                                                        .size()) {
                                                    mRestoringService = new RestoringPurchase(LibraryActivity.this);
                                                    for (Purchase book : inventory.getAllPurchases()) {
                                                        if (!mBookSkusList.contains(book.getSku())) {
                                                            mRestoringService
                                                                    .addBookSku(book.getSku());
                                                        }

                                                    }
                                                    mRestoringService.startRestore();
                                                } else {
                                                    Toast.makeText(LibraryActivity.this,
                                                            "Все покупки уже восстановлены",
                                                            Toast.LENGTH_LONG).show();
                                                }

                                            } else {
                                                Log.i("RESTORE","Inventory is empty");
                                            }

                                        }
                                    }

                                });
                            }
                        }
                    }

                });
                return true;
            }
        });

        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the receivers registered in onCreate and stops the restore notification when a
     * restore was started from this instance.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver( mUnpackBroadcastReceiver );
        unregisterReceiver(downloadReceiver);
        libraryActivity = null;
        if( mRestoringService != null){
            mRestoringService.onDestroyNotif();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new listener is created on each start, matching the unregister in onStop.
        mBookPressedListener = new ShopBookPressedListener();
        final IntentFilter filter = new IntentFilter( "shop.book.show" );
        registerReceiver( mBookPressedListener, filter );

        // Each start rebuilds the list from the provider, picking up books whose state changed
        // while the activity was stopped.
        fillAdapter();

        FlurryAgent.logEvent("screenLibraryView");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the registration in onStart; after this, "shop.book.show" broadcasts are
        // ignored until the next start.
        unregisterReceiver( mBookPressedListener );

        FlurryAgent.endTimedEvent("screenLibraryView");

    }

    private ImageView btnBookFilter;
    private ImageView btnBookAudioFilter;
    private ImageView btnCollectionFilter;

    /**
     * Handles the unpack result for one book. Only a book with a visible row is updated, and the
     * row changes run on the main looper.
     */
    private class UnpackBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive( final Context context, final Intent intent ) {

            final Book book = (Book) intent.getParcelableExtra( "book" );
            final boolean error = intent.getBooleanExtra( "error", false );

            final BookView bookView = mAdapter.getBookViewByBookId( book.getId() );
            if( bookView != null ){

                // Both outcomes hide the unpack indicator and reset the shown progress to 0.
                new Handler( Looper.getMainLooper() ).post( new Runnable() {
                    @Override
                    public void run() {
                        bookView.setUnpackProgressVisibility( false );
                        bookView.setProgressBarVisible( false );
                        bookView.setProgress( 0 );
                        // Success moves the row to state 3 and announces the book by title. An
                        // error puts it back to state 1 at 0% with the progress bar shown and
                        // sends DOWNLOAB_BOOK again.
                        if( !error ){

                            bookView.getBook().setState( 3 );
                            Toast.makeText( getApplicationContext(), "Книга \"" + book.getTitle() + "\" была распакована, приятного Вам прослушивания!",
                                    Toast.LENGTH_LONG ).show();

                        } else {
                            bookView.getBook().setDownLoadProgress( 0 );
                            bookView.getBook().setState( 1 );
                            bookView.setProgressBarVisible( true );
                            sendBroadcast( new Intent( "ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK" ) );
                        }

                        mAdapter.notifyDataSetChanged();

                    }
                });
            }

        }
    }

    /**
     * Handles "shop.book.show" broadcasts on the main looper and decides from the book's stored
     * state whether to open it or start a download.
     */
    private class ShopBookPressedListener extends BroadcastReceiver {

        @Override
        public void onReceive( final Context context, final Intent intent) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    checkSelection();

                    Intent bookIntent;

                    if( mAdapter != null ){

                        bookIntent = new Intent(context, LibraryBookActivityNew.class);
                        Book book = intent.getParcelableExtra("book");

                        // The book is reloaded by its uri, so the decision uses the stored state
                        // rather than the copy carried in the broadcast.
                        final Cursor c = getContentResolver()
                                .query(book.uri(),
                                        BooksContentProvider.FULL_PROJECTION,
                                        null, null,
                                        null);
                        if (c.moveToFirst()) {
                            Book b = new Book( c );
                            // State 3 opens the book, but only if it has chapters. With none, the
                            // row is set back to state 1 with download_id 0, and DOWNLOAB_BOOK is
                            // sent so the book is fetched again.
                            if( b.getState() == 3 ){

                                if(b.getChapters(context) == null || b.getChapters(context).size() == 0){
                                    Log.i("ShopBookPressedListener", "did found no chapters, may be data currupted, will try to download...");
                                    final ContentValues values = new ContentValues();
                                    values.put("state", 1);
                                    values.put("download_id", 0);
                                    context.getApplicationContext().getContentResolver()
                                            .update(book.uri(),
                                                    values, null,
                                                    null);
                                    sendBroadcast( new Intent( "ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK" ) );

                                }else{
                                    Runtime.getRuntime().gc();
                                    // The opened flag is recorded before the book screen starts.
                                    // The screen receives the reloaded copy b, not the broadcast's
                                    // book.
                                    markBookAsOpened( context, book );
                                    bookIntent.putExtra( "book", b);
                                    // call library sub activity
                                    startActivity(bookIntent);
                                }

                            } else if( b.getState() != 2 ){
                                // State 2 does nothing, while the book waits for unpacking; any
                                // other state, such as 1, starts a download of the broadcast's
                                // book.
                                BookUtils.downloadBookNew(LibraryActivity.this.getApplicationContext(), book);
                            }
                        } else {
                            // A uri with no row only shows a short toast; the cursor is closed
                            // either way.
                            Toast.makeText( LibraryActivity.this, "Не удалось получить данные книги.", Toast.LENGTH_SHORT).show();
                        }
                        c.close();
                    }

                }
            });
        }

    }

    /**
     * Set by a long press in the adapter and read by AskDialog when the user confirms. It is never
     * cleared here, so it keeps the last book chosen.
     */
    static Book toDelete;

    /**
     * Created only by a purchase restore; onDestroy checks it for null before calling
     * onDestroyNotif.
     */
    RestoringPurchase mRestoringService;
    IabHelper mHelper;
    /**
     * SKUs of the books shown by the last fillAdapter, used to count and skip already present
     * purchases during restore.
     */
    private List<String> mBookSkusList;

    /**
     * Confirmation dialog for deleting toDelete. The negative button only closes it, and a missing
     * activity or book makes the positive button do nothing.
     */
    public static class AskDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Удалить выбранную книгу?")
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id ) {

                            LibraryActivity activity = (LibraryActivity) getActivity();
                            if( activity != null ){
                                if( toDelete != null ){

                                    // When chapters exist, their source paths are collected in
                                    // chapter order and sent to the player service with command 1
                                    // in the "src" extra.
                                    if( toDelete.getChapters( activity ) != null ){

                                        final ArrayList<String> srcs = new ArrayList<String>();
                                        int chaptersCount = toDelete.getChapters( activity ).size();
                                        for(int i=0;i<chaptersCount;i++){
                                            srcs.add(toDelete.getSourcePath(i, getActivity()));
                                        }
                                        Intent intent = new Intent("ru.elrebex.audioplayer.service.ACTION_START_PLAYER_SERVICE").setPackage(getActivity().getPackageName());
                                        intent.putExtra("ru.elrebex.audioplayer.service.PLAYER_SERVICE_CMD", 1);
                                        intent.putExtra("src",  srcs.toArray(new String[srcs.size()]));
                                        getActivity().startService(intent);

                                    }

                                    // Any running download or unpack for the book is cancelled
                                    // first, then its opened flag is removed and its home
                                    // directory is deleted.
                                    BookUtils.cancelLoadingBook( toDelete, getActivity().getApplicationContext() );
                                    UnpackerService.cancelUnpacking(toDelete.getId());

                                    markBookAsNotOpened( getActivity(), toDelete );

                                    // The deletion runs as a shell "rm -r" on homePath and waits
                                    // for it to finish. Any exception is only printed, and the row
                                    // is reset anyway.
                                    try {
                                        java.lang.Process p = Runtime.getRuntime().exec(
                                                "rm -r " + toDelete.homePath(getActivity()));
                                        p.waitFor();

                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    // Writing state 0 to the row removes the book from the next
                                    // fillAdapter query; the in-memory book gets the same values.
                                    final ContentValues vals = new ContentValues();
                                    vals.put("state", 0);
                                    vals.put("download_id", 0);
                                    activity.getApplicationContext().getContentResolver()
                                            .update(toDelete.uri(),
                                                    vals, null,
                                                    null);
                                    toDelete.setDownloadId( 0L );
                                    toDelete.setState( 0 );

                                    // Clears the current adapter's selection before fillAdapter
                                    // replaces the adapter. checkSelection then shows the count
                                    // for the new adapter's selection.
                                    activity.mAdapter.getBooksToDelete().clear();

                                    activity.sendBroadcast( new Intent( "ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK" ) );
                                    activity.fillAdapter();
                                    activity.checkSelection();

                                }
                            }

                        }
                    })
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            return builder.create();
        }

    }

    private void clearAllButtonFilter() {
        btnBookFilter.setImageResource(R.drawable.bg_button2);
        btnBookAudioFilter.setImageResource(R.drawable.bg_button1);
        btnCollectionFilter.setImageResource(R.drawable.bg_button3);
    }
}
