/*
 * Stand-in for the Jackson 1.x mapper bundled in Flurry's old SDK (not served): hands on to the
 * served org.codehaus.jackson mapper, honouring the bundled @JsonIgnoreProperties(ignoreUnknown).
 */
package com.flurry.org.codehaus.jackson.map;

import com.flurry.org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;

public class ObjectMapper {

	private final org.codehaus.jackson.map.ObjectMapper mMapper = new org.codehaus.jackson.map.ObjectMapper();

	public <T> T readValue(String content, Class<T> valueType) throws IOException {
		JsonIgnoreProperties ignore = valueType.getAnnotation(JsonIgnoreProperties.class);
		// Unlike Jackson, names listed in the annotation's value are not skipped; only
		// ignoreUnknown counts.
		mMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, ignore == null || !ignore.ignoreUnknown());
		return mMapper.readValue(content, valueType);
	}

	public String writeValueAsString(Object value) throws IOException {
		return mMapper.writeValueAsString(value);
	}
}
