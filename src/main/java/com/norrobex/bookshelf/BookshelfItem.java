/*
 * Holds one bookshelf entry: title, cover, reading position, progress, lock and changed flags, and
 * an integer type code. The is-methods read that type code to tell serial, finished and comic
 * books apart. BookshelfSync fills these objects from stored book records and bag data. It later
 * reads the type and position fields to choose how to open a book. equals compares title, cover,
 * lock, status, chapter count, position and the changed flag; it ignores book id, type, path and
 * progress.
 */
package com.norrobex.bookshelf;

import java.util.Date;

public class BookshelfItem {
    private String coverImage;
    private int bookId;
    private int chapterCount;
    /**
     * Filled from the record's offset field in BookshelfSync.toItem.
     */
    private int chapterIndex;
    private boolean changed;
    private String coverUrl;
    private String extra;
    private String filePath;
    private boolean loaded;
    private boolean locked;
    /**
     * toItem fills this from the record's pid, or from its comicIndex for comics; openLocalBook
     * passes it as the offset argument.
     */
    private int offset;
    private int progress;
    /**
     * Set true by toItem when the record belongs to user "999".
     */
    private boolean selected = false;
    private int sourceId;
    /**
     * For record types 6 and 9 and for local files, toItem stores the record percent times 100;
     * for example, 0.42 becomes 42.
     */
    private int status;
    private String title;
    private int type;
    private Date updateTime;

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Types 3 and 2 come from record types 6 and 7 in toItem, and both open as online books.
     */
    public boolean isSerial() {
        return this.type == 3 || this.type == 2;
    }

    /**
     * Type 4 comes from record type 9.
     */
    public boolean isFinished() {
        return this.type == 4;
    }

    /**
     * Type 5 comes from record type 17; such items open in the web view, with extra passed as the
     * comic id.
     */
    public boolean isComic() {
        return this.type == 5;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(Date dt) {
        this.updateTime = dt;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getBookId() {
        return this.bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getChapterIndex() {
        return this.chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean isLocked) {
        this.locked = isLocked;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getChapterCount() {
        return this.chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getSourceId() {
        return this.sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public boolean equals(Object o) {
        boolean z = true;
        if (o == null || !(o instanceof BookshelfItem)) {
            return false;
        }
        BookshelfItem item = (BookshelfItem) o;
        // A title mismatch fails the comparison only when both titles are non-null; if either is
        // null, the titles count as equal. Cover images below are compared the same way.
        if (item == null || getTitle() == null || item.getTitle() == null || getTitle().equals(item.getTitle())) {
            if (item == null || isLocked() == item.isLocked()) {
                if (item == null || getCoverImage() == null || item.getCoverImage() == null || getCoverImage().equals(item.getCoverImage())) {
                    // The remaining checks need exact matches of status, chapter count, offset,
                    // chapter index and the changed flag. Because bookId, type, filePath and
                    // progress are never compared, two different books that agree on these fields
                    // are equal.
                    if (item == null || getStatus() == item.getStatus()) {
                        if (item == null || getChapterCount() == item.getChapterCount()) {
                            if (item == null || getOffset() == item.getOffset()) {
                                if (item == null || getChapterIndex() == item.getChapterIndex()) {
                                    if (item == null || isChanged() == item.isChanged()) {
                                        return z;
                                    }
                                    return false;
                                }
                                return false;
                            }
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }
}
