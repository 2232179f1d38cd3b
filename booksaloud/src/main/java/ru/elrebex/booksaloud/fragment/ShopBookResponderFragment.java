/*
 * Loads the full details of one shop book over REST and stores them locally. setBook runs when the
 * activity is created and again after each result. While nothing has been parsed and the
 * activity's book has a type and a product id but no description, it starts RESTService with a URL
 * built from those values and this fragment's result receiver. Once mBook is set, it passes the
 * book to the activity instead. onRESTResult parses the JSON, inserts the entry books through
 * ShopListResponderFragment.insertBook, updates the provider row that matches the product id and
 * type, and reads back that row's id.
 */
package ru.elrebex.booksaloud.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.RESTService;

public class ShopBookResponderFragment extends RESTResponderFragment {
    /**
     * Stays null until a 200 response has been parsed; setBook uses it to choose between sending a
     * request and updating the activity.
     */
    private Book mBook;

    public ShopBookResponderFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setBook();
    }

    private void setBook() {
        ShopBookActivity activity = (ShopBookActivity) getActivity();

        if (activity != null) {
            Runtime.getRuntime().gc();
            try {

                if (mBook == null) {
                    // book not received => start receive and wait
                    if (activity.getBook() == null || activity.getBook().getType() == null
                            || activity.getBook().getProductId() == 0) {
                        // nothing to request
                    } else if (activity.getBook().getDescription() != null) { // already loaded
                        // nothing to request
                    } else {
                        Intent i = new Intent(activity, RESTService.class);

                        // The type is lowercased and pluralized with "s". Example: type
                        // "Audiobook" with id 42 gives the path "/audiobooks/42.json" after the
                        // base.
                        String url = "http://shop.example/api/android/"
                                + String.format("/%ss/%d.json", activity.getBook().getType().toLowerCase(), activity.getBook().getProductId());

                        Log.i("SHOP BOOK", String.format("type: %s, url: %s", activity.getBook().getType(), url));
                        i.setData(Uri.parse(url));

                        Bundle params = new Bundle();
                        i.putExtra(RESTService.EXTRA_PARAMS, params);
                        // The receiver routes the service's response back to onRESTResult.
                        i.putExtra(RESTService.EXTRA_RESULT_RECEIVER, getResultReceiver());

                        activity.startService(i);
                    }

                } else {
                    // all data received => update activity's data
                    activity.dismissProgress();
                    // The progress indicator is dismissed before the activity receives the loaded
                    // book.
                    activity.updateBook(mBook);

                }
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onRESTResult(int code, String result) {
        if (code == 200 && result != null) {
            try {
                Log.e("SHOP BOOOk RESSPONSE", result);
                // Any parsing or database exception is caught below, and setBook still runs
                // afterwards.
                mBook = new Book((JSONObject) new JSONTokener(result).nextValue());

                List<Book> updatedEntries = new ArrayList<Book>();
                // Each entry is replaced by the Book that insertBook returns, so the stored
                // entries are the inserted ones.
                for (Book item : mBook.getEntriesBooks()) {
                    Book bookU = ShopListResponderFragment.insertBook(item, getActivity());
                    updatedEntries.add(bookU);
                }

                // insert server sku to entries
                mBook.getEntriesBooks().clear();
                mBook.getEntriesBooks().addAll(updatedEntries);

                ContentValues values = new ContentValues();
                values.put("sku", mBook.getSku());
                values.put("description", mBook.getDescription());
                values.put("actors", mBook.getActors());

                // Writes sku, description and actors to every row that matches both product_id and
                // book_type.
                getActivity().getApplicationContext().getContentResolver().update(BooksContentProvider.CONTENT_URI, values, "product_id = ? and book_type = ?", new String[] {String.valueOf(mBook.getProductId()), mBook.getType()});

                Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(BooksContentProvider.CONTENT_URI, BooksContentProvider.FULL_PROJECTION, "product_id = ? and book_type = ?", new String[] {String.valueOf(mBook.getProductId()), mBook.getType()} , null); // we can use "onCreateLoader", but it is not so useful for single element
                if (cursor.moveToFirst()) {
                    // Copies the local row id of the first matching row onto the parsed book; if
                    // no row exists, an exception is thrown.
                    mBook.setId(new Book(cursor).getId());
                } else {
                    // READ WRITE ERROR
                    throw new Exception("unable to read back book");
                }

                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // parsing or database error
            }

            setBook();
        } else {
            // A non-200 code or a null body shows a fixed error toast and notifies the activity,
            // but only if the fragment is still attached.
            ShopBookActivity activity = (ShopBookActivity) getActivity();
            if (activity != null) {
                Toast.makeText(activity, "Не удалось загрузить данные книги, пожалуйста, проверьте ваше подключение к сети интернет.", Toast.LENGTH_SHORT).show();
                activity.didFailedLoadBookData();
            }
        }
    }

}
