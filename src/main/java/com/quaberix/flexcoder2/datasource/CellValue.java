/*
 * Holds one table cell's string and moves it to and from a DOM element "P" through its "V"
 * attribute. Values starting with "[*!" are also registered with CacheManager, keyed by the full
 * value and mapped to the text after the prefix, both on externalize() and on every writeTo().
 */
package com.quaberix.flexcoder2.datasource;

import com.quaberix.flexcoder2.managers.CacheManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a single cell value in a data table.
 * 
 */
public final class CellValue {
    private String value;

    public CellValue(String v) {
        value = v;
    }

    public CellValue() {

    }

    /**
     * For a value such as "[*!photo.png", puts key "[*!photo.png" with value "photo.png"; null or
     * unprefixed values are left alone.
     */
    public final void externalize() {
        if (value != null && value.startsWith("[*!")) {
            String path = value.substring(3);
            CacheManager.getInstance().put("[*!"+path,path);
        }
    }

    public final void setValue(String v) {
        value = v;
    }

    public final void writeTo(Document document, Element parent) {
        Element cellElement = document.createElement("P");
        parent.appendChild(cellElement);
        String val = value;
        if (value != null && value.startsWith("[*!")) {
            String path = value.substring(3);
            CacheManager.getInstance().put("[*!"+path,path);
            val = "[*!"+path;
        }
        cellElement.setAttribute("V",val);
    }

    /**
     * Expects a "V" attribute on the node; the stored value is replaced by that attribute's text.
     */
    public final void readFrom(Node node) {
        value = node.getAttributes().getNamedItem("V").getNodeValue();
    }

    public final String toString() {
        return value;
    }
}
