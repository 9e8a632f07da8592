/*
 * Describes one table column as a Vector whose four slots are fixed by position: name at 0, type
 * at 1, default value at 2, and an auto-increment Boolean at 3. Every constructor and readFrom go
 * through setFields, which clears and refills all four slots so the getters and writeTo can cast
 * by index. writeTo and readFrom move the same four values through a "COLUMN" element's
 * attributes, so a written column reads back with the same fields.
 */
package com.quaberix.flexcoder2.datasource;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A table column, stored as a vector of name, type, default value and auto-increment flag.
 */
public final class Column extends Vector {
    /**
     * Every constructor ends in setFields with the auto-increment flag false; omitted name, type
     * and default become empty strings.
     */
    public Column() {
        this("");
    }

    public Column(String name) {
        this(name, "", "");
    }

    public Column(String name, String type, String defaultValue) {
        setFields(name, type, defaultValue, false);
    }

    /**
     * Clearing first keeps exactly four elements, so a second call replaces the fields instead of
     * appending after them.
     */
    private void setFields(String name, String type, String defaultValue, boolean isAutoInc) {
        super.removeAllElements();
        super.add(name);
        super.add(type);
        super.add(defaultValue);
        // The boolean is autoboxed to Boolean, which writeTo later casts back from slot 3.
        super.add(isAutoInc);
    }

    public final String getName() {
        return (String)get(0);
    }

    public final void writeTo(Document document, Element parentElement) {
        Element columnElement = document.createElement("COLUMN");
        parentElement.appendChild(columnElement);
        columnElement.setAttribute("Name", getName());
        columnElement.setAttribute("Type", (String)get(1));
        columnElement.setAttribute("Default", getDefault());
        // Writes "true" or "false", the same form Boolean.parseBoolean accepts in readFrom.
        columnElement.setAttribute("IsAutoInc", Boolean.toString((Boolean)get(3)));
    }

    /**
     * Nodes with any other name are ignored and leave the fields unchanged; each missing attribute
     * falls back to an empty string, or false for IsAutoInc.
     */
    public final void readFrom(Node column) {
        if (column.getNodeName().compareTo("COLUMN") == 0)
            setFields(column.getAttributes().getNamedItem("Name") != null ? column.getAttributes().getNamedItem("Name").getNodeValue() : "",
                    column.getAttributes().getNamedItem("Type") != null ? column.getAttributes().getNamedItem("Type").getNodeValue() : "",
                    column.getAttributes().getNamedItem("Default") != null ? column.getAttributes().getNamedItem("Default").getNodeValue() : "",
                    column.getAttributes().getNamedItem("IsAutoInc") != null ? Boolean.parseBoolean(column.getAttributes().getNamedItem("IsAutoInc").getNodeValue()) : false);
    }

    public final String getDefault() {
        return (String)get(2);
    }

    public final String toString() {
        return getName();
    }
}
