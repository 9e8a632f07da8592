package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.datasource.Column;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	@Test
	public void dataSourceRowsFollowInsertUpdateAndDelete() throws Exception {
		AppHost.installDefinition("src/test/resources/tables.xml");
		ActivityStarter activity = AppHost.start();
		// Cities above 0 degrees, joined with their region, warmest first.
		assertEquals("Antalya 28 Ege", AppHost.text(activity, 10));
		assertEquals(Arrays.asList("Antalya 28 Ege", "Izmir 24 Ege", "Ankara 12 Ic Anadolu"), rows(activity));

		AppHost.tap(activity, 2);
		assertEquals("Mugla 31 Ege", AppHost.text(activity, 10));
		AppHost.tap(activity, 3);
		assertEquals("Antalya 28 Ege", AppHost.text(activity, 10));
		assertEquals(Arrays.asList("Antalya 28 Ege", "Izmir 24 Ege", "Mugla 15 Ege", "Ankara 12 Ic Anadolu"), rows(activity));
		AppHost.tap(activity, 4);
		assertEquals("Izmir 24 Ege", AppHost.text(activity, 10));
		assertEquals(Arrays.asList("Izmir 24 Ege", "Mugla 15 Ege", "Ankara 12 Ic Anadolu"), rows(activity));

		// The table is saved in the background: its SQLite copy ends up with the same rows.
		List<String> expected = Arrays.asList("1 Izmir 24", "2 Ankara 12", "3 Erzurum -5", "5 Mugla 15");
		AppHost.waitFor("the SQLite copy " + expected, () -> saved().equals(expected));

		// A column list ending in a null entry still makes a table.
		DatabaseManager.getInstance().createTable("Trailing", new Vector<>(Arrays.asList(new Column("a"), null)));
	}

	/** The bound label's data source rows, as name, temperature and region. */
	private static List<String> rows(ActivityStarter activity) {
		List<String> rows = new ArrayList<>();
		String json = AppHost.widget(activity, 10).getProperty(WidgetBase.KEY_DATASOURCE_JSON);
		for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject row = element.getAsJsonObject();
			rows.add(row.get("City-Name").getAsString() + " " + row.get("City-Temp").getAsString() + " "
					+ row.get("Region-RegionName").getAsString());
		}
		return rows;
	}

	/** The rows of the City table's SQLite copy, as id, name and temperature. */
	private static List<String> saved() {
		List<String> rows = new ArrayList<>();
		try (Cursor cursor = DatabaseManager.getInstance().database.rawQuery("SELECT field0, field1, field3 FROM Table1", null)) {
			while (cursor.moveToNext()) {
				rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
			}
		} catch (SQLiteException notYetSaved) {
		}
		return rows;
	}
}
