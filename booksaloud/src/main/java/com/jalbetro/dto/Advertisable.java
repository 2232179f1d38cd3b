/*
 * Jackson data object for one advertised item: image URLs for several screen and orientation
 * variants, each paired with a "2x" variant, a flag for showing the title, and a nested AddInfo.
 * Unknown JSON properties are ignored instead of failing the parse.
 */
package com.jalbetro.dto;

import com.flurry.org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertisable {
    /**
     * The fields are package-private, which Jackson does not auto-detect by default, so JSON names
     * come from the accessors: getIphone_preview binds "iphone_preview", isShow_title binds
     * "show_title" and getAdvertisable binds "advertisable". Renaming an accessor changes the JSON
     * key it binds.
     */
    String _iphone_preview;
    String _iphone_preview2x;

    String _ipad_preview;
    String _ipad_preview2x;

    String _ipad_main_portrait;
    String _ipad_main_portrait2x;

    String _ipad_main_landscape;
    String _ipad_main_landscape2x;

    /**
     * A primitive, so it stays false when the property is absent from the JSON.
     */
    boolean _show_title;

    /**
     * Bound through the "advertisable" property and left null when the JSON lacks it.
     */
    AddInfo _advertisable;

    public String getIphone_preview() {
        return _iphone_preview;
    }

    public void setIphone_preview(String iphone_preview) {
        _iphone_preview = iphone_preview;
    }

    public String getIphone_preview2x() {
        return _iphone_preview2x;
    }

    public void setIphone_preview2x(String iphone_preview2x) {
        _iphone_preview2x = iphone_preview2x;
    }

    public String getIpad_preview() {
        return _ipad_preview;
    }

    public void setIpad_preview(String ipad_preview) {
        _ipad_preview = ipad_preview;
    }

    public String getIpad_preview2x() {
        return _ipad_preview2x;
    }

    public void setIpad_preview2x(String ipad_preview2x) {
        _ipad_preview2x = ipad_preview2x;
    }

    public String getIpad_main_portrait() {
        return _ipad_main_portrait;
    }

    public void setIpad_main_portrait(String ipad_main_portrait) {
        _ipad_main_portrait = ipad_main_portrait;
    }

    public String getIpad_main_portrait2x() {
        return _ipad_main_portrait2x;
    }

    public void setIpad_main_portrait2x(String ipad_main_portrait2x) {
        _ipad_main_portrait2x = ipad_main_portrait2x;
    }

    public String getIpad_main_landscape() {
        return _ipad_main_landscape;
    }

    public void setIpad_main_landscape(String ipad_main_landscape) {
        _ipad_main_landscape = ipad_main_landscape;
    }

    public String getIpad_main_landscape2x() {
        return _ipad_main_landscape2x;
    }

    public void setIpad_main_landscape2x(String ipad_main_landscape2x) {
        _ipad_main_landscape2x = ipad_main_landscape2x;
    }

    public boolean isShow_title() {
        return _show_title;
    }

    public void setShow_title(boolean show_title) {
        _show_title = show_title;
    }

    public AddInfo getAdvertisable() {
        return _advertisable;
    }

    public void setAdvertisable(AddInfo advertisable) {
        _advertisable = advertisable;
    }
}
