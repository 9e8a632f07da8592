package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.datasource.Column;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.items.RecordSet;
import com.quaberix.flexcoder2.items.ValueRecord;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	@Test
	public void dataSourceRowsFollowInsertUpdateAndDelete() throws Exception {
		AppHost.installDefinition("src/test/resources/tables.xml");
		ActivityStarter activity = AppHost.start();
		// Cities above 0 degrees, joined with their region, warmest first.
		assertEquals("Antalya 28 Ege", AppHost.text(activity, 10));
		assertEquals(Arrays.asList("Antalya 28 Ege", "Izmir 24 Ege", "Ankara 12 Ic Anadolu"), rows(activity));
		// A data source whose table id is unknown has no rows to give.
		assertNull(AppHost.widget(activity, 11).getProperty(WidgetBase.KEY_DATASOURCE_JSON));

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

		// The Draft table has no columns, so its save fails; the saves after it still reach SQLite.
		AppHost.tap(activity, 5);
		AppHost.tap(activity, 2);
		AppHost.waitFor("Mugla 31 in the SQLite copy", () -> savedWithin20s().contains("6 Mugla 31"));
	}

	@Test
	public void aServiceRecordsMissingColumnsKeepTheirOwnValues() {
		RecordSet result = new RecordSet();
		for (String name : new String[] {"City", "Min", "Max"}) {
			result.addName(name);
		}
		ValueRecord record = result.createRecord();
		record.setValue("City", "Van");
		result.addRecord(record);
		DataTable table = new DataTable(9, "Forecast");
		table.loadFromData(result);
		table.getRow(0).setValue("Max", "14");
		assertEquals("", table.getRow(0).getValue("Min"));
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

	/** saved(), read on another thread: a transaction that a finished thread left open would block the read for good. */
	private static List<String> savedWithin20s() throws Exception {
		FutureTask<List<String>> read = new FutureTask<>(TablesTest::saved);
		new Thread(read).start();
		return read.get(20, TimeUnit.SECONDS);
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
