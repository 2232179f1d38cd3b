package com.jalbetro.dto;

import com.flurry.org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * What a banner leads to: a category (category_id set) or a book. A book banner carries the
 * book's own keys, which are written back to JSON to build the Book it opens, so they keep the
 * Book's JSON names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddInfo {
	String _type;
	String _category_id;
	int _product_id;
	boolean _new;

	public String author;
	public String title;
	public String duration;
	public String price;
	public String bundle_size;
	public String ipad_cover;
	public String ipad_preview;
	public String ipad_cover2x;
	public String iphone_cover;
	public String iphone_cover2x;
	public String description;
	public String actors;
	public String sku;

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getCategory_id() {
		return _category_id;
	}

	public void setCategory_id(String category_id) {
		_category_id = category_id;
	}

	public int getProduct_id() {
		return _product_id;
	}

	public void setProduct_id(int product_id) {
		_product_id = product_id;
	}

	public boolean isNew() {
		return _new;
	}

	public void setNew(boolean isNew) {
		_new = isNew;
	}
}
