/*
 * Turns a raw XML reply into a status with an error code and description. parse reads the first
 * FLEXCODER element and takes the Status, ErrorPublicDesc and ErrorCode attributes from its
 * CONTENTAVAILABLE children. It falls back to status "-1" when the bytes are null or empty, cannot
 * be parsed, or lack that element.
 */
package com.quaberix.flexcoder2.actions;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ContentStatusResponse implements Serializable {
    private final String contentTag;
    public String errorCode;
    public String errorDescription;
    public String status;


    private ContentStatusResponse() {
        this.contentTag = "CONTENTAVAILABLE";
    }

    static ContentStatusResponse parse(byte[] data) {
        ContentStatusResponse contentStatusResponse = new ContentStatusResponse();
        contentStatusResponse.status = null;
        contentStatusResponse.errorCode = null;
        contentStatusResponse.errorDescription = null;
        // Stays true unless a CONTENTAVAILABLE child is read in full. Any exception, including one
        // from a missing attribute, sets it back to true.
        boolean isError = true;
        if (data != null && data.length > 0) {
            String dataString = new String(data);

            DocumentBuilder docBuilder;
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations where the parser supports it
            try {
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }

            Document document;
            try {
                docBuilder = docBuilderFactory.newDocumentBuilder();
                document = docBuilder.parse(new ByteArrayInputStream(data));

                NodeList flexcoderTag = document.getElementsByTagName("FLEXCODER");
                // Only the first FLEXCODER element is read. If there is none, item is null and the
                // next call throws into the catch, which gives status "-1".
                Node item = flexcoderTag.item(0);

                NodeList contentAvailableTags = item.getChildNodes();
                int length = contentAvailableTags.getLength();

                for (int num = 0; num < length; num++) {
                    Node tagNode = contentAvailableTags.item(num);
                    String name = tagNode.getNodeName();

                    // If several CONTENTAVAILABLE children appear, the last one's attributes win.
                    // All three attributes must be present; otherwise getNamedItem returns null
                    // and the exception path marks an error.
                    if (name.compareTo("CONTENTAVAILABLE") == 0) {
                        contentStatusResponse.status = tagNode.getAttributes().getNamedItem("Status").getNodeValue();
                        contentStatusResponse.errorDescription = tagNode.getAttributes().getNamedItem("ErrorPublicDesc").getNodeValue();
                        contentStatusResponse.errorCode = tagNode.getAttributes().getNamedItem("ErrorCode").getNodeValue();
                        isError = false;
                    }
                }

            } catch (Exception localException) {
                isError = true;
            }
        }


        // An error overrides any status already read, so a reply that was only partly read still
        // yields "-1".
        if ((isError) || (contentStatusResponse.status == null)) {
            contentStatusResponse.status = "-1";
        }

        return contentStatusResponse;
    }
}
