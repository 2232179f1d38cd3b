/*
 * Background task that sends book SKUs to the server under the user's app token and, on success,
 * records in AccountPreferences that the list was uploaded. If a SKU is given to the constructor,
 * only that one is sent; otherwise the SKUs of every local book whose state is above 0 are sent.
 * The reply is caught by a listener on the ServerRequestTask singleton, which removes itself when
 * command 4 completes or fails, and the uploaded flag is set only on success.
 */
package ru.elrebex.booksaloud;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.elrebex.booksaloud.db.AccountPreferences;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.net.ServerRequestTask;

public class SkuUploaderTask extends AsyncTask<Void, Void, Void> {

    /**
     * The application context is stored so the task does not hold on to an activity; subclasses
     * reuse it for preferences and content queries.
     */
    protected Context ctx;
    private String newSku;

    public SkuUploaderTask(Context context) {
        ctx = context.getApplicationContext();
    }

    public SkuUploaderTask(Context context, String sku) {
        ctx = context.getApplicationContext();
        newSku = sku;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null or empty SKU passed to the second constructor also falls back to the full device
        // list.
        if (!TextUtils.isEmpty(newSku)) {
            ArrayList<String> mBookSkusList = new ArrayList<String>();
            mBookSkusList.add(newSku);
            onUploadSku(mBookSkusList);
        } else {
            onUploadSku(getSkuListOndevice());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    protected ArrayList<String> getSkuListOndevice() {
        // The selection compares state with "0", so only rows with a positive state are counted;
        // the cursor is used without a null check.
        Cursor c = ctx.getContentResolver().query(
                BooksContentProvider.CONTENT_URI,
                BooksContentProvider.FULL_PROJECTION,
                "state > ?",
                new String[]{"0"},
                null
        );
        ArrayList<String> mBookSkusList = new ArrayList<String>();
        while (c.moveToNext()) {

            Book book = new Book(c);
            mBookSkusList.add(book.getSku());
        }
        c.close();


        return mBookSkusList;
    }

    protected void onUploadSku(ArrayList<String> skuList) {
        final AccountPreferences prefs = new AccountPreferences(ctx);
        String token = prefs.getAppToken();
        // Skipping here leaves the uploaded flag untouched, so an empty list or a missing token
        // never marks the list as uploaded.
        if (!skuList.isEmpty() && !TextUtils.isEmpty(token)) {
            ServerRequestTask.getInstance().addListener(new ServerRequestTask.Listener() {
                @Override
                public void onServerRequestDone(int cmd, Object obj) {
                    switch (cmd) {
                        // SKU list uploaded
                        case 4: {
                            ServerRequestTask.getInstance().removeListener(this);
                            prefs.setSkuListUploaded(true);
                            break;
                        }
                    }
                }

                @Override
                public void onServerRequestError(int cmd, Object obj) {
                    switch (cmd) {
                        case 4: {
                            ServerRequestTask.getInstance().removeListener(this);
                            break;
                        }
                    }
                }
            });
            // Sent only after the listener is registered, so the command 4 reply cannot be missed.
            ServerRequestTask.getInstance().userUploadSkuOnServer(skuList.toArray(new String[skuList.size()]), token);
        }
    }


}
