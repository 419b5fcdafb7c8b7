/*
 * Holds the file name, bytes and Content-Type that MultipartRequest writes into one file part; the
 * byte array is stored and returned as given, without a copy.
 */
package com.galdatro.network.volley.multipartrequest;

/**
 * A file sent in a multipart request.
 */
public class DataPart {
    private final String fileName;
    private final byte[] content;
    private final String type;

    public DataPart(String fileName, byte[] content, String type) {
        this.fileName = fileName;
        this.content = content;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
