/*
 * Fetches from the server the list of books recorded for the user's app token, parses the XML
 * reply into Book objects and passes each one to RestoringPurchase.proceedRestorePurchase.
 * doInBackground replaces the parent's SKU upload with this download, so nothing is uploaded here.
 * A listener is registered on the shared ServerRequestTask singleton before the request is sent,
 * and it removes itself when command 5 completes or fails. Parse problems are caught inside
 * bookListParser, so the caller gets an empty or partial list rather than an exception.
 */
package ru.elrebex.booksaloud;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.elrebex.booksaloud.billing.RestoringPurchase;
import ru.elrebex.booksaloud.db.AccountPreferences;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.net.ServerRequestTask;

/**
 * Reuses only the application context and the AsyncTask plumbing of SkuUploaderTask; its newSku
 * and device SKU list are never consulted.
 */
public class MissedBooksUploadTask extends SkuUploaderTask {


    public MissedBooksUploadTask(Context context) {
        super(context);
    }


    /**
     * Returns as soon as the request is posted; the books are restored later, from the listener
     * callback.
     */
    @Override
    protected Void doInBackground(Void... params) {
        getSkuListFromServer();
        return null;
    }

    /**
     * With no stored app token nothing is registered or requested, so the task ends silently.
     */
    protected void getSkuListFromServer() {
        final AccountPreferences prefs = new AccountPreferences(ctx);
        String token = prefs.getAppToken();
        if (!TextUtils.isEmpty(token)) {
            // The listener is added before the request goes out so the reply cannot arrive before
            // anyone is listening; since the singleton may deliver other commands too, the switch
            // reacts only to command 5.
            ServerRequestTask.getInstance().addListener(new ServerRequestTask.Listener() {
                @Override
                public void onServerRequestDone(int cmd, Object resp) {
                    switch (cmd) {
                        // user SKU list downloaded
                        case 5: {
                            // Removing the listener first makes it one-shot, so each task instance
                            // handles a single reply and is not kept alive by the singleton
                            // afterwards.
                            ServerRequestTask.getInstance().removeListener(this);
                            // A null or non-String reply ends handling here; the listener has
                            // already been removed, so no retry happens.
                            if (resp != null && resp instanceof String) {
                                List<Book> serverlist = bookListParser((String) resp);
                                // An empty list, including one from an unparsable reply, restores
                                // nothing.
                                if (serverlist.size() > 0) {
                                    for (Book b : serverlist) {
                                        RestoringPurchase.proceedRestorePurchase(b, ctx);
                                    }
                                }
                            } else {
                                return;
                            }

                            break;
                        }
                    }
                }

                @Override
                public void onServerRequestError(int cmd, Object obj) {
                    switch (cmd) {
                        case 5: {
                            ServerRequestTask.getInstance().removeListener(this);
                            break;
                        }
                    }
                }
            });
            // Must stay after addListener, or a fast reply could be missed.
            ServerRequestTask.getInstance().getUserSkuFromServer(token);
        }
    }

    /**
     * Turns every "object" element in the reply into a Book, reading the text of the first
     * matching child tag for each field; a missing or empty tag leaves that field at its default.
     */
    private List<Book> bookListParser(String xml) {

        List<Book> result = new ArrayList<Book>();

        // Null or empty input returns the empty list without creating a parser.
        if (TextUtils.isEmpty(xml)) {
            return result;
        }
        // Whitespace-only input would make the parser throw, so it is treated like empty input.
        if (TextUtils.isEmpty(xml.trim())) {
            return result;
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep external entities out of the server response
        try {
            // Unsupported features throw ParserConfigurationException, which is swallowed below so
            // parsing still goes ahead with the factory defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support these features
        }
        DocumentBuilder db;

        try {
            db = dbf.newDocumentBuilder();
            Document dom = db.parse(new InputSource(new StringReader(xml))); //parse a XML specified by the InputSource and returns a new DOM Document object.
            // Merges adjacent text nodes, so getFirstChild below tends to return a tag's whole
            // text rather than a fragment of it.
            dom.getDocumentElement().normalize();
            Element docEle = dom.getDocumentElement();
            // getElementsByTagName searches all descendants of the root, not just its direct
            // children, so nested "object" elements are also turned into books.
            NodeList nl = docEle.getElementsByTagName("object");
            if (nl != null && nl.getLength() > 0) {
                for (int i = 0; i < nl.getLength(); i++) {
                    //get the object element
                    int product_id = 0;
                    String author = "";
                    String title = "";
                    boolean isnew = false;
                    String duration = "no duration";
                    String price = "";
                    String type = "";
                    String ipad_cover = "";
                    String ipad_preview = "";
                    String ipad_cover2x = "";
                    String iphone_cover = "";
                    String iphone_cover2x = "";
                    String description = "";
                    String actors = "";
                    String sku = "";
                    String bundle_size = "";
                    Element entry = (Element) nl.item(i);
                    //get the product_id element
                    Element productIdElement = (Element) entry.getElementsByTagName("product_id").item(0);
                    if (productIdElement != null && productIdElement.hasChildNodes()) {
                        // Integer.parseInt does not trim, so text such as "12" gives 12 but " 12"
                        // throws NumberFormatException; that aborts the whole loop, and only the
                        // books added before this entry are returned.
                        product_id = Integer.parseInt(productIdElement.getFirstChild().getNodeValue());
                    }
                    // get the author element
                    Element authorElement = (Element) entry.getElementsByTagName("author").item(0);
                    if (authorElement != null && authorElement.hasChildNodes()) {
                        author = authorElement.getFirstChild().getNodeValue();
                    }

                    // get the title element
                    Element titleElement = (Element) entry.getElementsByTagName("title").item(0);
                    if (titleElement != null && titleElement.hasChildNodes()) {
                        title = titleElement.getFirstChild().getNodeValue();
                    }
                    // get the new element
                    Element newElement = (Element) entry.getElementsByTagName("new").item(0);
                    if (newElement != null && newElement.hasChildNodes()) {
                        // Boolean.parseBoolean is true only for "true" in any letter case; "1",
                        // "yes" or anything else gives false.
                        isnew = Boolean.parseBoolean(newElement.getFirstChild().getNodeValue());
                    }
                    // get the duration element
                    Element durationElement = (Element) entry.getElementsByTagName("duration").item(0);
                    if (durationElement != null && durationElement.hasChildNodes()) {
                        duration = durationElement.getFirstChild().getNodeValue();
                    }
                    // get the price element
                    Element priceElement = (Element) entry.getElementsByTagName("price").item(0);
                    if (priceElement != null && priceElement.hasChildNodes()) {
                        price = priceElement.getFirstChild().getNodeValue();
                    }
                    // get the type element
                    Element typeElement = (Element) entry.getElementsByTagName("type").item(0);
                    if (typeElement != null && typeElement.hasChildNodes()) {
                        type = typeElement.getFirstChild().getNodeValue();
                    }
                    // get the ipad_cover element
                    Element ipadCoverElement = (Element) entry.getElementsByTagName("ipad-cover").item(0);
                    if (ipadCoverElement != null && ipadCoverElement.hasChildNodes()) {
                        ipad_cover = ipadCoverElement.getFirstChild().getNodeValue();
                    }
                    // get the ipad_preview element
                    Element ipadPreviewElement = (Element) entry.getElementsByTagName("ipad-preview").item(0);
                    if (ipadPreviewElement != null && ipadPreviewElement.hasChildNodes()) {
                        ipad_preview = ipadPreviewElement.getFirstChild().getNodeValue();
                    }
                    // get the ipad_cover2x element
                    Element ipadCover2xElement = (Element) entry.getElementsByTagName("ipad-cover2x").item(0);
                    if (ipadCover2xElement != null && ipadCover2xElement.hasChildNodes()) {
                        ipad_cover2x = ipadCover2xElement.getFirstChild().getNodeValue();
                    }
                    // get the iphone_cover element
                    Element iphoneCoverElement = (Element) entry.getElementsByTagName("iphone-cover").item(0);
                    if (iphoneCoverElement != null && iphoneCoverElement.hasChildNodes()) {
                        iphone_cover = iphoneCoverElement.getFirstChild().getNodeValue();
                    }
                    // get the iphone_cover2x element
                    Element iphoneCover2xElement = (Element) entry.getElementsByTagName("iphone-cover2x").item(0);
                    if (iphoneCover2xElement != null && iphoneCover2xElement.hasChildNodes()) {
                        iphone_cover2x = iphoneCover2xElement.getFirstChild().getNodeValue();
                    }
                    // get the description element
                    Element descriptionElement = (Element) entry.getElementsByTagName("description").item(0);
                    if (descriptionElement != null && descriptionElement.hasChildNodes()) {
                        description = descriptionElement.getFirstChild().getNodeValue();
                    }
                    // get the actors element
                    Element actorsElement = (Element) entry.getElementsByTagName("actors").item(0);
                    if (actorsElement != null && actorsElement.hasChildNodes()) {
                        actors = actorsElement.getFirstChild().getNodeValue();
                    }
                    // get the sku element
                    Element skuElement = (Element) entry.getElementsByTagName("sku").item(0);
                    if (skuElement != null && skuElement.hasChildNodes()) {
                        sku = skuElement.getFirstChild().getNodeValue();
                    }
                    // get the bundle size element
                    Element bundleSizeElement = (Element) entry.getElementsByTagName("bundle_size").item(0);
                    if (bundleSizeElement != null && bundleSizeElement.hasChildNodes()) {
                        bundle_size = bundleSizeElement.getFirstChild().getNodeValue();
                    }

                    // create a new book object value
                    Book book = new Book(product_id, author, title, isnew, duration, price, type, ipad_cover, ipad_preview, ipad_cover2x, iphone_cover, iphone_cover2x, description, actors, sku, bundle_size);
                    // add it to list
                    result.add(book);
                }
            }
        } catch (NumberFormatException e) {
            // Each failure is only logged; execution falls through to return whatever books were
            // collected before it.
            e.printStackTrace();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


}
