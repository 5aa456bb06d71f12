/*
 * Holds, as display-ready strings, what the joined files list shows for one file: type, name,
 * path, size, duration and last-modified date. The constructor sets every value once, and after
 * that they are only read.
 */
package com.selrivik.audio.joiner.AudioViewer;

/**
 * One row of the joined files list.
 */
public class FileInfoModel {

    private String fileType, fileName, filePath, fileSize, duration, fileCreatedDate;

    public FileInfoModel(String fileType, String fileName, String filePath, String fileSize, String duration, String fileCreatedDate) {
        this.fileType = fileType;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.duration = duration;
        this.fileCreatedDate = fileCreatedDate;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileCreatedDate() {
        return fileCreatedDate;
    }
}
