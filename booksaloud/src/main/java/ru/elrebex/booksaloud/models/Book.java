/*
 * Models a catalog book built from one of three sources: a catalog JSON object (which can nest
 * further books under "entries"), a database Cursor row, or a Parcel. Besides catalog metadata it
 * carries download bookkeeping such as the row id, state, download id and query status. Storage
 * paths come from homePath, which is computed once per instance as the app files directory plus
 * /booksaloud/<sku>. The chapter methods load issue.plist from the bundle directory lazily, on
 * first use. They flatten its sections into a single list of subchapter dictionaries that every
 * index-based getter reads.
 */
package ru.elrebex.booksaloud.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elrebex.booksaloud.db.BooksContentProvider;

public class Book implements Parcelable {

    public static final boolean testMode = false;


    //  JSON Keys
    public static final String AUTHOR_KEY = "author";
    public static final String DESCRIPTION_KEY = "description";
    public static final String SKU_KEY = "sku";
    public static final String TITLE_KEY = "title";
    public static final String PRODUCT_ID_KEY = "product_id";
    public static final String IS_NEW_KEY = "new";
    public static final String DURATION_KEY = "duration";
    public static final String PRICE_KEY = "price";
    public static final String TYPE_KEY = "type";
    public static final String BUNDLE_SIZE_KEY = "bundle_size";
    public static final String IPAD_COVER_KEY = "ipad_cover";
    public static final String IPAD_PREVIEW_KEY = "ipad_preview";
    public static final String IPAD_COVER_RETINA_KEY = "ipad_cover2x";
    public static final String IPHONE_COVER_KEY = "iphone_cover";
    public static final String IPHONE_COVER_RETINA_KEY = "iphone_cover2x";
    public static final String ACTORS_KEY = "actors";

    /**
     * BookTypesList is a fixed-size List view backed by this same array, not a separate copy.
     */
    public static final String[] BookTypes = {"Book", "Audiobook", "Collection"};
    public static final List<String> BookTypesList = Arrays.asList(BookTypes);

    public final static String CHAPTER_NUMBER_KEY = "ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY";
    public final static String PARAGRAPH_NUMBER_KEY = "ru.elrebex.booksaloud.models.PARAGRAPH_NUMBER_KEY";

    /**
     * Cache filled by homePath(Context). It is not written to a Parcel, so an unparcelled Book
     * recomputes it.
     */
    String homePath = null;
    private int _id;
    private int state;
    private long downloadId;
    private int dataQueryStatus;

    private int productId;
    private String author;
    private String description;
    private String actors;
    private String title;
    private boolean isNew;
    private String duration;
    private String price;
    private String type;
    private String sku;
    private String ipadCover;
    private String ipadPreview;
    private String ipadCoverRetina;
    private String iphoneCover;
    private String iphoneCoverRetina;
    /**
     * Defaults to "" so that a Book built from a Cursor or Parcel never returns null from
     * getBundleSize unless null was passed or parcelled.
     */
    private String bundleSize = "";
    int downLoadProgress;
    /**
     * Only the JSON constructor fills this list. It is not parcelled, so a Book recreated from a
     * Parcel has an empty list.
     */
    private List<Book> entriesBooks = new ArrayList<>();

    /**
     * Sets catalog fields only, so _id, state, downloadId and dataQueryStatus keep their default
     * of 0.
     */
    public Book(int product_id, String author, String title, boolean isnew, String duration, String price, String type, String ipad_cover, String ipad_preview, String ipad_cover2x, String iphone_cover, String iphone_cover2x, String description, String actors, String sku, String bundle_size) {

        setProductId(product_id);
        setAuthor(author);
        setTitle(title);
        setNew(isnew);
        setDuration(duration);
        setPrice(price);
        setType(type);
        setBundleSize(bundle_size);

        setIpadCover(ipad_cover);
        setIpadPreview(ipad_preview);
        setIpadCoverRetina(ipad_cover2x);
        setIphoneCover(iphone_cover);
        setIphoneCoverRetina(iphone_cover2x);
        setDescription(description);
        setActors(actors);
        setSku(sku);
    }

    public void setBundleSize(final String bundleSize) {
        this.bundleSize = bundleSize;
    }

    /**
     * Reads the current row, so the caller must position the cursor first. getColumnIndexOrThrow
     * throws IllegalArgumentException when a column is missing. Type comes from the "book_type"
     * column, and isNew and bundleSize are not read, so isNew stays false.
     */
    public Book(Cursor c) {
        setId(c.getInt(c.getColumnIndexOrThrow("_id")));
        setProductId(c.getInt(c.getColumnIndexOrThrow("product_id")));
        setAuthor(c.getString(c.getColumnIndexOrThrow("author")));
        setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        setDuration(c.getString(c.getColumnIndexOrThrow("duration")));
        setPrice(c.getString(c.getColumnIndexOrThrow("price")));
        setType(c.getString(c.getColumnIndexOrThrow("book_type")));
        setIpadCover(c.getString(c.getColumnIndexOrThrow("ipad_cover")));
        setIpadPreview(c.getString(c.getColumnIndexOrThrow("ipad_preview")));
        setIpadCoverRetina(c.getString(c.getColumnIndexOrThrow("ipad_cover2x")));
        setIphoneCover(c.getString(c.getColumnIndexOrThrow("iphone_cover")));
        setIphoneCoverRetina(c.getString(c.getColumnIndexOrThrow("iphone_cover2x")));
        setDescription(c.getString(c.getColumnIndexOrThrow("description")));
        setActors(c.getString(c.getColumnIndexOrThrow("actors")));
        setSku(c.getString(c.getColumnIndexOrThrow("sku")));
        setDownloadId(c.getLong(c.getColumnIndexOrThrow("download_id")));
        setState(c.getInt(c.getColumnIndexOrThrow("state")));
        setDataQueryStatus(c.getInt(c.getColumnIndexOrThrow("data_query_status")));
    }

    /**
     * The read order must match writeToParcel field for field, or values shift into the wrong
     * fields. isNew, entries, progress, audioLink and homePath are not carried, so isNew comes
     * back false.
     */
    private Book(Parcel in) {

        _id = in.readInt();
        state = in.readInt();
        downloadId = in.readLong();
        dataQueryStatus = in.readInt();

        productId = in.readInt();
        author = in.readString();
        description = in.readString();
        actors = in.readString();
        title = in.readString();
        duration = in.readString();
        price = in.readString();
        type = in.readString();
        sku = in.readString();
        ipadCover = in.readString();
        ipadPreview = in.readString();
        ipadCoverRetina = in.readString();
        iphoneCover = in.readString();
        iphoneCoverRetina = in.readString();
        bundleSize = in.readString();
    }

    /**
     * product_id, author, title, new, price, type and the five cover keys are required, and
     * getInt, getString and getBoolean throw JSONException when they are absent. Duration falls
     * back to "no duration". Description, actors and sku stay null when missing. optString gives
     * "" for a missing bundle_size.
     */
    public Book(JSONObject book) throws JSONException {


        setProductId(book.getInt(PRODUCT_ID_KEY));
        setAuthor(book.getString(AUTHOR_KEY));
        setTitle(book.getString(TITLE_KEY));
        setNew(book.getBoolean(IS_NEW_KEY));
        if (book.has(DURATION_KEY)) {
            setDuration(book.getString(DURATION_KEY));
        } else {
            setDuration("no duration");
        }
        setPrice(book.getString(PRICE_KEY));
        setType(book.getString(TYPE_KEY));
        setBundleSize(book.optString(BUNDLE_SIZE_KEY));

        setIpadCover(book.getString(IPAD_COVER_KEY));
        setIpadPreview(book.getString(IPAD_PREVIEW_KEY));
        setIpadCoverRetina(book.getString(IPAD_COVER_RETINA_KEY));
        setIphoneCover(book.getString(IPHONE_COVER_KEY));
        setIphoneCoverRetina(book.getString(IPHONE_COVER_RETINA_KEY));
        if (book.has(DESCRIPTION_KEY)) {
            setDescription(book.getString(DESCRIPTION_KEY));
        }
        if (book.has(ACTORS_KEY)) {
            setActors(book.getString(ACTORS_KEY));
        }
        if (book.has(SKU_KEY)) {
            setSku(book.getString(SKU_KEY));
        }
        // Each entry is parsed recursively under the same required-key rules, so one malformed
        // entry makes the whole constructor throw.
        if (book.has("entries")) {
            JSONArray entries = book.getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                entriesBooks.add(new Book(entries.getJSONObject(i)));
            }
        }
    }

    /**
     * A non-null value marks the plist as already loaded, so initIssues parses the file at most
     * once after a successful parse.
     */
    NSDictionary rootDict = null;

    /**
     * Expects the root to hold a "Content" array of section dictionaries, each with a "Chapters"
     * array. Every subchapter dictionary is tagged in place with its section and position; for
     * example, the second subchapter of the first section gets chapter_index 0 and
     * subchapter_index 1. Because the tags mutate the parsed objects, getContent returns them too.
     * Exceptions are printed and swallowed. Once rootDict is set, a later failure is not retried,
     * and the lists keep whatever was built.
     */
    private void initIssues(Context context) {
        if (rootDict == null) {

            File issuesFile = new File(bundlePath(context) + "/issue.plist");
            try {
                rootDict = (NSDictionary) PropertyListParser.parse(issuesFile);
                chapters = (NSArray) rootDict.objectForKey("Content");

                allSubChapters = new ArrayList<>();
                for (int i1 = 0; i1 < chapters.count(); i1++) {
                    NSArray subChapters = (NSArray) ((NSDictionary) chapters.objectAtIndex(i1)).objectForKey("Chapters");
                    for (int j = 0; j < subChapters.count(); j++) {
                        NSDictionary chapter = ((NSDictionary) subChapters.objectAtIndex(j));
                        chapter.put("chapter_index", i1);
                        chapter.put("subchapter_index", j);
                        allSubChapters.add(chapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private NSArray chapters = null;
    private ArrayList<NSDictionary> allSubChapters = null;

    /**
     * Returns subchapters in section order, then subchapter order. Its positions are the flat
     * index that getChapterContentsPath, getChapterDuration, getSourcePath and getChapterTitle
     * take. The list is null if loading failed before it was created.
     */
    public ArrayList getChapters(Context context) {
        initIssues(context);
        return allSubChapters;
    }

    /**
     * Does not trigger loading, so getChapters, getContent or another loading method must have run
     * first, or allSubChapters is still null.
     */
    public int getChaptersCount() {
        return allSubChapters.size();
    }

    /**
     * Returns the nested section array, whose dictionaries already carry the index tags added
     * during loading.
     */
    public NSArray getContent(Context context) {
        initIssues(context);
        return chapters;
    }

    /**
     * The chapter's "URL" is relative to the bundle's content folder; for example, "ch1.html"
     * becomes <bundle>/content/ch1.html. An out-of-range index throws from ArrayList.get.
     */
    public String getChapterContentsPath(int index, Context context) {
        initIssues(context);
        String url = ((NSDictionary) getChapters(context).get(index)).objectForKey("URL").toString();
        return bundlePath(context) + "/content/" + url;
    }

    /**
     * Uses the root "InfoPage" dictionary rather than the chapter list, resolved under the same
     * content folder.
     */
    public String getBookInfoPath(Context context) {
        initIssues(context);

        String url = ((NSDictionary) rootDict.objectForKey("InfoPage")).objectForKey("URL").toString();
        return bundlePath(context) + "/content/" + url;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    /**
     * No constructor sets this and it is not parcelled, so it holds a value only after
     * setAudioLink.
     */
    private String audioLink;

    /**
     * Returns the chapter's "Duration" in milliseconds, or -1 when chapters failed to load, the
     * key is absent, parsing fails, or the text has neither two nor three colon-separated parts.
     * Parsing the zero time with the same pattern and subtracting it cancels the time-zone offset
     * of the 1970 base date. For example, "03:25" gives 205000 and "1:02:03" gives 3723000, while
     * a plain "45" gives -1.
     */
    public int getChapterDuration(int index, Context context) {
        String duration = null;
        if (getChapters(context) != null) {
            NSString nsduration = (NSString) ((NSDictionary) getChapters(context).get(index)).objectForKey("Duration");
            if (nsduration != null) {
                duration = nsduration.toString();
                try {
                    switch (duration.split(":").length) {
                        case 2:
                            return (int) (new SimpleDateFormat("mm:ss").parse(duration).getTime()
                                    - new SimpleDateFormat("mm:ss").parse("00:00").getTime());
                        case 3:
                            return (int) (new SimpleDateFormat("HH:mm:ss").parse(duration).getTime()
                                    - new SimpleDateFormat("HH:mm:ss").parse("00:00:00").getTime());
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * Resolves the chapter's "Track" under the bundle's media folder; for example, Track "01.mp3"
     * becomes <bundle>/media/01.mp3.
     */
    public String getSourcePath(int index, Context context) {
        if (getChapters(context) == null) {
            return null;
        }
        NSDictionary chapter = ((NSDictionary) getChapters(context).get(index));
        String result = String.format("%s/media/%s", bundlePath(context), chapter.objectForKey("Track"));
        return result;
    }

    public String getChapterTitle(int index, Context context) {
        return getChapters(context) == null ? null : ((NSDictionary) getChapters(context).get(index)).objectForKey("Title").toString();
    }

    /**
     * Built from the local row id, not productId, and the constructors set that id only from a
     * Cursor or Parcel.
     */
    public Uri uri() {
        return Uri.parse(BooksContentProvider.CONTENT_URI + "/" + getId());

    }

    public static Uri uri(final int id) {
        return Uri.parse(BooksContentProvider.CONTENT_URI + "/" + id);

    }

    /**
     * The first call fixes the result for this instance, so a later setSku does not move it.
     * getExternalFilesDir returns null when external storage is unavailable, which is when
     * internal storage is used instead. A .nomedia file is created in that root so media scanners
     * skip the books, and a failure to create it is ignored. The result looks like <files
     * dir>/booksaloud/<trimmed sku>.
     */
    public String homePath(Context context) {
        if (homePath != null) {
            return homePath;
        }

        File sdCard = context.getApplicationContext().getExternalFilesDir("");
        if (sdCard == null)
            sdCard = context.getFilesDir();

        try {
            if (!new File(sdCard + "/.nomedia").exists())
                new File(sdCard + "/.nomedia").createNewFile();
        } catch (IOException e) {
        }
        return homePath = (sdCard )
                + "/booksaloud/"
                + getSku();
    }

    public String archivePath(Context context) {

        String result = homePath(context) + "/book.zip";
        return result;
    }

    /**
     * The bundle is checked on every call, not cached. If a nested book.bundle directory exists
     * inside book.bundle, the inner one is used, otherwise the outer one. issue.plist, content/
     * and media/ are all resolved under this path.
     */
    public String bundlePath(Context context) {
        File file = new File(homePath(context) + "/book.bundle/book.bundle/");
        return file.exists() ? homePath(context) + "/book.bundle/book.bundle/" : homePath(context) + "/book.bundle/";
    }

    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDataQueryStatus() {
        return dataQueryStatus;
    }

    public void setDataQueryStatus(int dataQueryStatus) {
        this.dataQueryStatus = dataQueryStatus;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Unlike price, type and sku, this and getTitle trim without a null check, so the field must
     * be set before calling.
     */
    public String getAuthor() {
        return author.trim();
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title.trim();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Values are stored untrimmed and only trimmed on read, so equals and hashCode compare the raw
     * strings.
     */
    public String getPrice() {
        return price == null ? null : price.trim();
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type == null ? null : type.trim();
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIpadCover() {
        return ipadCover;
    }

    public void setIpadCover(String ipadCover) {
        this.ipadCover = ipadCover;
    }

    public String getIpadPreview() {
        return ipadPreview;
    }

    public void setIpadPreview(String ipadPreview) {
        this.ipadPreview = ipadPreview;
    }

    public String getIpadCoverRetina() {
        return ipadCoverRetina;
    }

    public void setIpadCoverRetina(String ipadCoverRetina) {
        this.ipadCoverRetina = ipadCoverRetina;
    }

    public String getIphoneCover() {
        return iphoneCover;
    }

    public void setIphoneCover(String iphoneCover) {
        this.iphoneCover = iphoneCover;
    }

    public String getIphoneCoverRetina() {
        return iphoneCoverRetina;
    }

    public void setIphoneCoverRetina(String iphoneCoverRetina) {
        this.iphoneCoverRetina = iphoneCoverRetina;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getSku() {
        return sku == null ? null : sku.trim();
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBundleSize() {
        return bundleSize;
    }


    /**
     * Compares catalog fields only; row id, state, downloadId, dataQueryStatus, bundleSize,
     * entries and progress are ignored. Because isNew is compared and Cursor rows leave it false,
     * a JSON-built book marked new never equals its database copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        Book book = (Book) o;

        if (isNew != book.isNew) return false;
        if (productId != book.productId) return false;
        if (actors != null ? !actors.equals(book.actors) : book.actors != null) return false;
        if (author != null ? !author.equals(book.author) : book.author != null) return false;
        if (description != null ? !description.equals(book.description) : book.description != null)
            return false;
        if (duration != null ? !duration.equals(book.duration) : book.duration != null)
            return false;
        if (ipadCover != null ? !ipadCover.equals(book.ipadCover) : book.ipadCover != null)
            return false;
        if (ipadPreview != null ? !ipadPreview.equals(book.ipadPreview) : book.ipadPreview != null)
            return false;
        if (ipadCoverRetina != null ? !ipadCoverRetina.equals(book.ipadCoverRetina) : book.ipadCoverRetina != null)
            return false;
        if (iphoneCover != null ? !iphoneCover.equals(book.iphoneCover) : book.iphoneCover != null)
            return false;
        if (iphoneCoverRetina != null ? !iphoneCoverRetina.equals(book.iphoneCoverRetina) : book.iphoneCoverRetina != null)
            return false;
        if (price != null ? !price.equals(book.price) : book.price != null) return false;
        if (sku != null ? !sku.equals(book.sku) : book.sku != null) return false;
        if (title != null ? !title.equals(book.title) : book.title != null) return false;
        if (type != null ? !type.equals(book.type) : book.type != null) return false;

        return true;
    }

    /**
     * Mixes exactly the fields equals compares, so equal books hash alike.
     */
    @Override
    public int hashCode() {
        int result = productId;
        result = 31 * result + (author != null ? author.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (actors != null ? actors.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (isNew ? 1 : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (sku != null ? sku.hashCode() : 0);
        result = 31 * result + (ipadCover != null ? ipadCover.hashCode() : 0);
        result = 31 * result + (ipadPreview != null ? ipadPreview.hashCode() : 0);
        result = 31 * result + (ipadCoverRetina != null ? ipadCoverRetina.hashCode() : 0);
        result = 31 * result + (iphoneCover != null ? iphoneCover.hashCode() : 0);
        result = 31 * result + (iphoneCoverRetina != null ? iphoneCoverRetina.hashCode() : 0);
        return result;
    }

    /**
     * Omits _id, bundleSize and entries.
     */
    @Override
    public String toString() {
        return "Book{" +
                "productId=" + productId +
                ", author='" + author + '\'' +
                ", description='" + description + '\'' +
                ", actors='" + actors + '\'' +
                ", title='" + title + '\'' +
                ", isNew=" + isNew +
                ", duration='" + duration + '\'' +
                ", price='" + price + '\'' +
                ", type='" + type + '\'' +
                ", sku='" + sku + '\'' +
                ", ipadCover='" + ipadCover + '\'' +
                ", ipadPreview='" + ipadPreview + '\'' +
                ", ipadCoverRetina='" + ipadCoverRetina + '\'' +
                ", iphoneCover='" + iphoneCover + '\'' +
                ", iphoneCoverRetina='" + iphoneCoverRetina + '\'' +
                ", downloadId=" + downloadId +
                ", state=" + state +
                ", dataQueryStatus=" + dataQueryStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the Parcel layout that the private Parcel constructor reads
     * back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(_id);
        parcel.writeInt(state);
        parcel.writeLong(downloadId);
        parcel.writeInt(dataQueryStatus);

        parcel.writeInt(productId);
        parcel.writeString(author);
        parcel.writeString(description);
        parcel.writeString(actors);
        parcel.writeString(title);
        parcel.writeString(duration);
        parcel.writeString(price);
        parcel.writeString(type);
        parcel.writeString(sku);
        parcel.writeString(ipadCover);
        parcel.writeString(ipadPreview);
        parcel.writeString(ipadCoverRetina);
        parcel.writeString(iphoneCover);
        parcel.writeString(iphoneCoverRetina);
        parcel.writeString(bundleSize);
    }

    /**
     * Android requires this static field, under exactly this name, to recreate Books from a
     * Parcel.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    /**
     * Not persisted through the Cursor or Parcel constructors, so it starts at 0 for every new
     * instance.
     */
    public int getDownLoadProgress() {
        return downLoadProgress;
    }

    public void setDownLoadProgress(final int downLoadProgress) {
        this.downLoadProgress = downLoadProgress;
    }

    /**
     * Returns the live list, so changes by the caller affect this Book.
     */
    public List<Book> getEntriesBooks() {
        return entriesBooks;
    }
}
