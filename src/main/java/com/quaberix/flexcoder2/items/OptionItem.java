/*
 * Holds one option entry that Gson can read with either capitalized or lower-case keys, plus a
 * transient link to a data Row that Gson skips. The value doubles as a checked flag: setChecked
 * writes "1" or "0", and getValueFlag reads it back. toJson writes only the non-null fields,
 * always under the capitalized keys.
 */
package com.quaberix.flexcoder2.items;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.quaberix.flexcoder2.datasource.Row;

public class OptionItem {
    public transient Row link;
    @SerializedName(value = "Id", alternate = {"id"})
    public String id;
    @SerializedName(value = "Text", alternate = {"text"})
    public String text;
    @SerializedName(value = "Value", alternate = {"value"})
    public String value;

    public OptionItem(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public final String getValueFlag() {
        if (this.value == null) return "0";
        if (this.value.compareTo("1") == 0) return "1";
        // Only "1" or any casing of "true" gives "1". For example, "TRUE" gives "1", while null,
        // "0" or "yes" give "0".
        if (this.value.toLowerCase().compareTo("true") != 0) return "0";
        return "1";
    }

    public final void setLink(Row row) {
        this.link = row;
    }

    public final void setValue(String value) {
        // A null argument keeps the current value rather than clearing it.
        if (value == null) return;
        this.value = value;
    }

    public final void setChecked(boolean checked) {
        if (checked) {
            this.value = "1";
            return;
        }
        this.value = "0";
    }

    public final JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        if (this.id != null) {
            jsonObject.addProperty("Id", this.id);
        }
        if (this.text != null) {
            jsonObject.addProperty("Text", this.text);
        }
        if (this.value == null) return jsonObject;
        jsonObject.addProperty("Value", this.value);
        return jsonObject;
    }
}
