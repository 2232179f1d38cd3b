package ru.elrebex.booksaloud.fragment;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The reading page's paragraph times, as the text follows the audio by them. */
public class BookReadingFragmentTest {

	@Test
	public void hourFormTimesGiveOneOffsetEach() {
		assertEquals(Arrays.asList(0, 1500), BookReadingFragment.getTimestamps("00:00:01.000,00:00:02.500"));
	}
}
