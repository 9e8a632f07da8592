/*
 * Flattens a JSON document into a RecordSet, a table of named columns and value rows. parse reads
 * the text with Gson and sends arrays to parseArray. It sends object members either to
 * parseObject, which writes scalar leaves into the current record, or to parseArray for nested
 * arrays. Nested arrays are joined to their parent: each nested row becomes a new row that also
 * carries the parent's values, and in parse and parseArray the parent row itself is then left out.
 * Column names join keys with "_" below an array and with "." below an object, and
 * getBaseUrl/setBaseUrl plus the path fields are static settings apart from the parsing.
 */
package com.quaberix.flexcoder2.managers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.items.RecordSet;
import com.quaberix.flexcoder2.items.ValueRecord;

import java.util.Hashtable;
import java.util.Map;

public final class JsonTableParser {

    /**
     * Static, so a setBaseUrl call changes the URL seen by every later getBaseUrl call in the
     * process.
     */
    private static String baseUrl = "http://www.appserver.example/production/api/";
    public static String templateDownloadPath = "/File/DownloadTemplate/";
    public static String profileDownloadPath = "/File/DownloadProfile/";
    /**
     * Set by every constructor call, so the most recently created parser is the one getInstance
     * returns.
     */
    private static JsonTableParser instance = null;

    private static String storedValue = null;

    /**
     * Base URL of the app server, which AppDataLoader's requests go to. A setting may point it
     * elsewhere, e.g. at this machine.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Callers pass only leaf values: a JSON primitive becomes its text (12 gives "12", true gives
     * "true"), and null or JSON null becomes an empty string.
     */
    private static String jsonValueToString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        if ((!element.isJsonObject()) && (!element.isJsonPrimitive())) {
            return element.toString();
        }
        return element.getAsString();
    }

    public JsonTableParser() {
        instance = this;
    }

    /**
     * Builds a new RecordSet with one or more rows per array element, using tableName as the
     * prefix for member columns; at the root it is null, so root members keep their bare keys.
     * Example: tableName "items" and [{"x":2},{"x":3}] give column items_x and two rows holding
     * "2" and "3".
     */
    private RecordSet parseArray(JsonElement arrayElement, String tableName) {
        RecordSet recordSet = new RecordSet();
        ValueRecord record = null;
        Hashtable<String, RecordSet> nestedTables = null;

        JsonArray jsonArray = (JsonArray) arrayElement;
        if (jsonArray.size() != 0) {
            for (JsonElement elem : jsonArray) { // 取得陣列中的每個 JsonElement
                // A fresh table per element, so a nested array joins only with the values of the
                // element that holds it.
                nestedTables = new Hashtable<String, RecordSet>();
                record = recordSet.createRecord();
                if ((!elem.isJsonObject()) && (!elem.isJsonArray())) {
                    // 基本值以表名作為欄位名稱存入記錄
                    parseObject(tableName, elem, recordSet, record);
                }
                if (elem.isJsonObject()) {
                    // 取得 JsonObject elem 的物件資料庫中所有『欄位名稱』和『值』
                    for (Map.Entry<String, JsonElement> member : ((JsonObject) elem).entrySet()) {// 取得 JsonObject 中的每個成員
                        String fieldName = member.getKey(); // 取得成員名稱
                        if (tableName != null) {
                            fieldName = tableName + "_" + fieldName; // 物件名稱 + "_" + 成員名稱
                        }
                        JsonElement value = member.getValue();
                        if (value != null) {
                            if (value.isJsonArray()) {
                                // The prefixed name becomes the nested prefix, so deeper columns
                                // read like items_tags_x; an empty result is dropped so it cannot
                                // keep the parent row out.
                                RecordSet nestedSet = parseArray(value, fieldName);
                                if ((nestedSet != null) && (nestedSet.getRecordCount() > 0)) {
                                    nestedTables.put(fieldName, nestedSet);
                                }
                            } else {
                                // 取得成員的『欄位名稱』和『值』 物件名稱 + "_" + 成員名稱
                                parseObject(fieldName, member.getValue(), recordSet, record);
                            }
                        }
                    }
                } else if (elem.isJsonArray()) { // 判斷 JsonElement 是否為 JsonArray
                    // An array directly inside an array reuses the outer prefix, or an empty one
                    // at the root, so a root of [[{"x":1}]] yields the column _x.
                    String nestedName = "";
                    if (tableName != null) {
                        nestedName = tableName;
                    }
                    RecordSet nestedSet = parseArray(elem, nestedName);
                    if ((nestedSet != null) && (nestedSet.getRecordCount() > 0)) {
                        nestedTables.put(nestedName, nestedSet);
                    }
                }
                // Without a nested table the element's row is added as it is; otherwise only the
                // joined rows below are added, and this row only supplies their parent values.
                if (nestedTables == null || nestedTables.size() <= 0) {
                    if (record == null) {
                        continue;
                    }
                    recordSet.addRecord(record);
                    continue;
                }
                // Each nested table is joined on its own: its column names are added to this set
                // first, then every nested row becomes a new row where nested columns take the
                // nested value and other known columns copy the parent's value if it has one. With
                // two nested arrays the rows are stacked, not crossed, and since Hashtable order
                // is unspecified, which array's rows come first is not fixed.
                for (Map.Entry<String, RecordSet> entry : nestedTables.entrySet()) {
                    RecordSet nestedSet = entry.getValue();
                    for (String name : nestedSet.names) {
                        if (recordSet.findName(name) != null) {
                            continue;
                        }
                        recordSet.addName(name);
                    }

                    for (ValueRecord nestedRecord : nestedSet.records) {
                        ValueRecord mergedRecord = recordSet.createRecord();
                        // recordSet.names holds every column seen so far, including those of
                        // earlier elements and other nested tables; names the parent row lacks
                        // stay unset in the joined row.
                        for (String name : recordSet.names) {
                            if (nestedSet.findName(name) != null) {
                                mergedRecord.setValue(name, nestedRecord.getValue(name));
                            } else {
                                if (record.getValue(name) == null) {
                                    continue;
                                }
                                mergedRecord.setValue(name, record.getValue(name));
                            }
                        }
                        recordSet.addRecord(mergedRecord);
                    }
                }
            }
        }
        return recordSet;
    }

    /**
     * Writes leaf values into record under dotted paths and appends joined rows for nested
     * arrays to recordSet. The return value is always null.
     */
    private RecordSet parseObject(String fieldName, JsonElement element, RecordSet recordSet, ValueRecord record) {
        // Only this branch recurses; the else branch gets scalars and JSON null, because every
        // caller sends arrays to parseArray.
        if (element.isJsonObject()) {

            JsonObject jsonObject = (JsonObject) element;
            Hashtable<String, RecordSet> nestedTables = new Hashtable<String, RecordSet>();
            for (Map.Entry<String, JsonElement> member : jsonObject.entrySet()) {
                String key = member.getKey();
                JsonElement value = member.getValue();
                // Keys under an object join with ".", e.g. fieldName "p" with {"q":1} gives column
                // p.q, and {"r":{"s":2}} under "p" gives p.r.s.
                String path = fieldName + "." + key;
                if (value.isJsonObject()) {
                    parseObject(path, member.getValue(), recordSet, record);
                } else if (value.isJsonArray()) {
                    RecordSet nestedSet = parseArray(value, path);
                    if ((nestedSet != null) && (nestedSet.names.size() > 0)) {
                        nestedTables.put(path, nestedSet);
                    }
                } else {
                    // Here a JSON null leaf is stored as an empty string, whereas a null passed
                    // straight to the else branch only registers its column.
                    if ((recordSet != null) && (recordSet.findName(path) == null)) {
                        recordSet.addName(path);
                    }
                    if ((record != null) && (recordSet != null) && (recordSet.findName(path) != null)) {
                        record.setValue(path, jsonValueToString(value));
                    }
                }
            }
            // Joined rows are appended at once, ahead of any later addRecord of the parent by the
            // caller, and they copy only parent values set by this point, so members written after
            // this object returns are absent from them.
            if (nestedTables.size() > 0) {
                for (Map.Entry<String, RecordSet> entry : nestedTables.entrySet()) {
                    RecordSet nestedSet = entry.getValue();
                    for (String name : nestedSet.names) {
                        if (recordSet.findName(name) != null) {
                            continue;
                        }
                        recordSet.addName(name);
                    }

                    for (ValueRecord nestedRecord : nestedSet.records) {
                        ValueRecord mergedRecord = recordSet.createRecord();
                        for (String name : recordSet.names) {
                            if (nestedSet.findName(name) != null) {
                                mergedRecord.setValue(name, nestedRecord.getValue(name));
                            } else {
                                if (record.getValue(name) == null) {
                                    continue;
                                }
                                mergedRecord.setValue(name, record.getValue(name));
                            }
                        }
                        recordSet.addRecord(mergedRecord);
                    }
                }
            }
        } else {
            // 如果 recordSet 無此欄位名稱，就加入
            if ((recordSet != null) && (recordSet.findName(fieldName) == null)) {
                recordSet.addName(fieldName);
            }
            // 欄位物件不為空，也非空值，找到自訂記錄，就存入「欄位名稱」和「值」到記錄
            if ((!element.isJsonNull()) && (record != null) && (recordSet != null) && (recordSet.findName(fieldName) != null)) {
                record.setValue(fieldName, jsonValueToString(element));
            }
        }
        return null;
    }

    public static JsonTableParser getInstance() {
        if (instance == null) {
            instance = new JsonTableParser();
        }
        return instance;
    }

    /**
     * Returns null when Gson yields null or JSON null, or when it throws before the set is
     * created; any later exception returns the rows built so far.
     */
    public final RecordSet parse(String json) {
        RecordSet recordSet = null;
        try {
            Gson gson = new Gson();
            JsonElement rootElement = gson.fromJson(json, JsonElement.class);
            if ((rootElement != null) && (!rootElement.isJsonNull())) {
                recordSet = new RecordSet();
                if (rootElement.isJsonArray()) {
                    // A root array replaces the empty set made above, and its members keep their
                    // bare keys because no prefix is passed.
                    recordSet = parseArray(rootElement, null);
                } else {

                    // The text is parsed a second time, as an object; a scalar root fails here and
                    // the empty set is returned.
                    JsonObject rootObject = new Gson().fromJson(json, JsonObject.class);
                    Hashtable<String, RecordSet> nestedTables = new Hashtable<String, RecordSet>();
                    ValueRecord record;
                    record = recordSet.createRecord();
                    for (Map.Entry<String, JsonElement> member : rootObject.entrySet()) {
                        String key = member.getKey();
                        JsonElement value = member.getValue();
                        if (value != null) {
                            if (value.isJsonArray()) {
                                // Unlike in parseArray and parseObject, an empty nested set is
                                // kept, so "items":[] leaves the root columns with no rows, since
                                // the root record is then not added.
                                RecordSet nestedSet = parseArray(value, key);
                                nestedTables.put(key, nestedSet);
                            } else {
                                // 取得成員的『欄位名稱』和『值』
                                parseObject(key, member.getValue(), recordSet, record);
                            }
                        }
                    }
                    // Example: {"a":1,"items":[{"x":2},{"x":3}]} gives columns a and items_x and
                    // two rows, a=1 with items_x=2 and a=1 with items_x=3, and no row for a alone;
                    // member order does not matter because the join runs after all members are
                    // read.
                    if (nestedTables.size() > 0) {
                        for (Map.Entry<String, RecordSet> entry : nestedTables.entrySet()) {

                            RecordSet nestedSet = entry.getValue();
                            for (String name : nestedSet.names) {
                                if (recordSet.findName(name) != null) {
                                    continue;
                                }
                                recordSet.addName(name);
                            }

                            for (ValueRecord nestedRecord : nestedSet.records) {
                                ValueRecord mergedRecord = recordSet.createRecord();
                                for (String name : recordSet.names) {
                                    if (nestedSet.findName(name) != null) {
                                        mergedRecord.setValue(name, nestedRecord.getValue(name));
                                    } else {
                                        if (record.getValue(name) == null) {
                                            continue;
                                        }
                                        mergedRecord.setValue(name, record.getValue(name));
                                    }
                                }
                                recordSet.addRecord(mergedRecord);
                            }
                        }
                    } else if (record != null) {
                        recordSet.addRecord(record);
                    }
                }
            }
        } catch (Exception e) {
            // 解析失敗時回傳目前已解析的結果
        }
        return recordSet;
    }
}
