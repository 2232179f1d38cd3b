/*
 * Process-wide static store: a bitmap cache keyed by URL plus a shared list of Advertisable items.
 * Storing twice under one URL replaces the first bitmap, and clear empties only the bitmaps,
 * leaving the list as it is.
 */
package com.jalbetro.storage;

import android.graphics.Bitmap;

import com.jalbetro.dto.Advertisable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerStorage {

    private static HashMap<String, Bitmap> cache;
    private static List<Advertisable> advertisableList;

    static {
        cache = new HashMap<String ,Bitmap>();
        advertisableList = new ArrayList<Advertisable>();
    }

    public static void store(String url, Bitmap image){
        cache.put(url, image);
    }

    public static Bitmap read(String url){
        return cache.get(url);
    }

    public static boolean isEmpty(){
        return cache.isEmpty();
    }

    public static int length(){
        return cache.size();
    }

    /**
     * Returns the live list, so a caller's changes are visible everywhere.
     */
    public static List<Advertisable> getAdvertisableList() {
        return advertisableList;
    }

    public static void clear(){
        cache.clear();
    }

}
