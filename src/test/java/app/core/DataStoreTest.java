/*
 * Tests DataStore on the test device: raw bytes become rows, one row splits into its bar-separated
 * fields, and text wraps to fit a box width.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataStoreTest {
	@BeforeClass
	public static void device() {
		TestDevice.init();
	}

	@Test
	public void rowsDropCarriageReturnsAndTheTrailingEmptyRow() throws Exception {
		DataStore store = new DataStore();
		// CRLF and LF both end a row, so these bytes give three rows; the final newline adds no
		// fourth.
		store.setData("标题|说明|30\r\n\r\n第三行\n".getBytes("UTF-8"));
		assertEquals(3, store.size());
		assertEquals("标题|说明|30", store.get(0));
		assertEquals("", store.get(1));
		assertEquals("第三行", store.get(2));
		// Index 7 lies past the three rows and reads as an empty string.
		assertEquals("", store.get(7));
	}

	@Test
	public void splitByBarGivesFieldsOfOneRow() {
		DataStore row = new DataStore();
		row.add("标题|说明|30");
		row.split(100000000, "|");
		assertEquals(3, row.size());
		assertEquals("30", row.get(2));
		// After adding "a|b", the second split leaves 2 entries, not 3 plus 2.
		row.add("a|b");
		row.split(100000000, "|");
		assertEquals(2, row.size());
	}

	@Test
	public void setSizeWrapsRowsToTheBoxWidth() {
		DataStore store = new DataStore();
		store.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		// The box is seven characters wide, so the 30 characters need at least 4 rows.
		int width = GameCanvas.font.stringWidth("一二三四五六七");
		store.setSize(width, 190);
		assertTrue(store.size() >= 4);
		for (int i = 0; i < store.size(); i++) {
			assertTrue(GameCanvas.font.stringWidth(store.get(i)) <= width);
		}
	}
}
