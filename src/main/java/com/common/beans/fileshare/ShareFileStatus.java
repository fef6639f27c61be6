/*
 * Holds a file path, a length and a copied flag, set through the full constructor or through
 * setters; the no-argument constructor leaves the path null, the length 0 and the flag false.
 */
package com.common.beans.fileshare;

public class ShareFileStatus {

    String filePath;
    long fileOriginLength;
    boolean isCopied;

    public ShareFileStatus(){}

    public ShareFileStatus(String filePath, long fileOriginLength, boolean isCopied) {
        this.filePath = filePath;
        this.fileOriginLength = fileOriginLength;
        this.isCopied = isCopied;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileOriginLength() {
        return fileOriginLength;
    }

    public void setFileOriginLength(long fileOriginLength) {
        this.fileOriginLength = fileOriginLength;
    }

    public boolean isCopied() {
        return isCopied;
    }

    public void setCopied(boolean copied) {
        isCopied = copied;
    }
}
