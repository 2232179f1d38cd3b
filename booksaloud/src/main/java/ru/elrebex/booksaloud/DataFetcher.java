/*
 * Fetches the storefront book list through RESTService and hands the parsed result to the caller's
 * FetchResultReceiver. loadBooksList stores the receiver under its hash code and sends that hash
 * as the request id, together with one shared static ResultReceiver. When the service replies,
 * mReceiver pulls out the result string and id and calls onRESTResult, which removes the waiting
 * receiver and calls it back with the parsed books.
 */
package ru.elrebex.booksaloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;

import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.RESTService;

public class DataFetcher {

    /**
     * Overwritten on every request and passed to whichever receiver is answered, so all callbacks
     * get the application context of the latest call.
     */
    private static Context appContext;
    
    /**
     * Does nothing for a null receiver. Registering the same receiver again replaces its entry, so
     * two pending requests from it share one slot.
     */
    public static void loadBooksList(Context pcontext, FetchResultReceiver pReceiver) {
        if (pReceiver != null) {
            appContext = pcontext.getApplicationContext();
            Intent bookListIntent = new Intent(pcontext, RESTService.class);
            bookListIntent.setData(Uri.parse("http://www.audio-shop.example/api/android//storefront.json"));
    
            if (pReceiver != null) {
                receiversHash.put(pReceiver.hashCode(), pReceiver);
            }
            Bundle params = new Bundle();
            bookListIntent.putExtra("com.example.restservice.EXTRA_PARAMS", params);
            bookListIntent.putExtra("com.example.restservice.EXTRA_RESULT_RECEIVER",
                    mReceiver);
            bookListIntent.putExtra("com.example.restservice.EXTRA_REQ_ID",
                    pReceiver.hashCode());
            
            pcontext.startService(bookListIntent);
        }
    }
    
    /**
     * Pending receivers keyed by request id. Each entry is removed on its first result, so a
     * registration is answered at most once.
     */
    private static HashMap<Integer, FetchResultReceiver> receiversHash = new HashMap<Integer, FetchResultReceiver>();
    
    /**
     * One receiver serves every request; the request id in the result bundle tells them apart.
     */
    private static ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData != null
                    && resultData.containsKey("com.example.restservice.REST_RESULT")) {
                onRESTResult(resultCode,
                        resultData.getString("com.example.restservice.REST_RESULT"),
                        resultData.getInt("com.example.restservice.EXTRA_REQ_ID", 0));
            } else {
                // A missing result yields null, and a missing bundle or id yields 0, which matches
                // only a receiver whose hash code is 0.
                onRESTResult(resultCode, null,
                        resultData != null ? resultData.getInt("com.example.restservice.EXTRA_REQ_ID", 0) : 0);
            }
        }
    };
    
    public static interface FetchResultReceiver {
        public void onResult(Context context, ArrayList<Book> response, HashMap<String, Book> bookHash);
    }
    
    /**
     * Results for unknown ids are ignored. Books are parsed only for code 200 with a body;
     * otherwise the receiver gets nulls.
     */
    private static void onRESTResult(int code, String result, int req_id) {
            FetchResultReceiver presponder = receiversHash.remove(req_id);
     
            if (presponder != null) {
                    if (code == 200 && result != null) {
                            ArrayList<Book> books = ShopListResponderFragment.getShopBooks(result);
                            
                            
                            // Books without sku are left out of the map, and for a duplicate sku
                            // the later book wins.
                            HashMap<String, Book> booksHash = new HashMap<String, Book>();
                            for (Book book : books)  {
                                    if (book.getSku() != null) {
                                            booksHash.put(book.getSku(), book);
                                    }
                            }
                            
                            
                            presponder.onResult(appContext, books, booksHash);
                    }
                    else {
                            presponder.onResult(appContext, null, null);
                    }
            }
    }
}
