/*
 * Holds a file's name, declared size and bytes as type 26; fileSize is stored as given and is
 * never checked against fileData.length, and the no-argument constructor leaves all three unset.
 */
package com.norrobex.protocol.control.message;

import com.norrobex.protocol.control.Control;

public class FileDataMessage implements Control {
    private String fileName;

    private int fileSize;

    private byte[] fileData;

    public FileDataMessage() {
    }

    public FileDataMessage(String fileName, int fileSize, byte[] fileData) {
        this.setFileName(fileName);
        this.setFileSize(fileSize);
        this.setFileData(fileData);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    @Override
    public int getType() {
        return 26;
    }
}
