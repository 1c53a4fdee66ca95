/*
 * Base for book sources that turn an ebook file into pages. Static helpers map a path's extension
 * to a format id and choose the concrete source for that id, while each instance keeps its type,
 * format id and path. Building an instance makes sure a per-book cache directory exists under the
 * app's books folder, and getInfoPath places the book info file inside it. Subclasses supply
 * paging, rendering, cover and progress, and the base class builds chapter-aware adjacency on top
 * of their hasPage.
 */
package com.jb.book.render;

import android.graphics.Bitmap;

import com.jb.book.render.model.Page;
import com.jb.book.render.model.PageInfo;
import com.jb.book.util.AppPaths;

import java.io.File;

public abstract class BookSource implements PageProvider {
    /**
     * True only for the four ids getFormatType can return; -1 and any other value give false.
     */
    public static boolean isValidFormat(final int n) {
        boolean b = true;
        if (n != 1 && n != 2 && n != 3 && n != 4) {
            b = false;
        }
        return b;
    }
    
    public static boolean isPositive(final int n) {
        return n > 0;
    }
    
    // Maps the file extension to a format id: 1 epub, 2 txt, 3 umd, 4 pdf, -1 otherwise.
    public static int getFormatType(final String path) {
        int n = -1;
        // Each failed check breaks out of the labelled block with n still -1, so there is a single
        // return point.
        detect: {
            if (path == null) {
                break detect;
            }
            // The last dot is used, so "a.b.TXT" gives ".txt" and then 2.
            final int lastIndex = path.lastIndexOf('.');
            if (lastIndex < 0) {
                break detect;
            }
            // The suffix keeps the dot and runs to the end of the whole path, so "books.v1/readme"
            // gives ".v1/readme", matches nothing and stays -1.
            final String substring = path.substring(lastIndex);
            if (substring == null || substring.length() <= 0) {
                break detect;
            }
            final String lowercase = substring.toLowerCase();
            if (lowercase.equals(".epub")) {
                n = 1;
                break detect;
            }
            if (lowercase.equals(".txt")) {
                n = 2;
                break detect;
            }
            if (lowercase.equals(".umd")) {
                n = 3;
                break detect;
            }
            if (lowercase.equals(".pdf")) {
                n = 4;
            }
        }
        return n;
    }
    
    /**
     * Shared root for every book's cache directory, set once at class load from the app root plus
     * "/books".
     */
    protected static final String baseDir;
    int cacheIndex;
    public int formatId;
    public String path;
    String title;
    public int type;
    
    static {
        baseDir = AppPaths.getRootDir() + "/books";
    }
    
    public BookSource(final int type, final int formatId, final String path) {
        this.cacheIndex = -1;
        this.title = "";
        this.type = type;
        this.formatId = formatId;
        this.path = path;
        // With a path, the cache directory from getCacheDir is created if absent; a failed mkdirs
        // is not reported and the object is still built.
        if (path != null) {
            final File file = new File(getCacheDir(type, path));
            if ((!file.exists() || !file.isDirectory()) && !file.mkdirs()) {
                return;
            }
        }
    }
    
    /**
     * Returns null when the path is null, is not an existing regular file, or the format id is not
     * 1, 2 or 3; id 4 reaches default and also gives null.
     */
    public static BookSource create(final int type, final int formatId, final String path) {
        BookSource bookSource = null;
        if (path != null) {
            final File file = new File(path);
            if (file.exists() && file.isFile()) {
                switch (formatId) {
                    case 1: {
                        bookSource = new EpubBookSource(type, path);
                        break;
                    }
                    case 2: {
                        bookSource = new TxtBookSource(type, path);
                        break;
                    }
                    case 3: {
                        bookSource = new UmdBookSource(type, path);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return bookSource;
    }
    
    public static String getCacheDir(final int type, final String path) {
        if (path == null) {
            return null;
        }
        final String name = new File(path).getName();
        return BookSource.baseDir + File.separator + name.substring(0, name.lastIndexOf('.')) + "_" + type + File.separator;
    }
    
    public abstract void close();
    
    /**
     * Returns -1 for every input unless a subclass overrides it.
     */
    public int findPage(final int n, final int n2) {
        return -1;
    }
    
    public abstract Page pageAtProgress(final float progress);
    
    public abstract Bitmap renderPage(final Object page, final int width, final int height, final int x, final int y);
    
    public abstract boolean hasContent();
    
    public abstract Bitmap getCover();
    
    public abstract void reload();
    
    public abstract boolean hasPage(final Page page);
    
    public abstract Page getPageAt(final int chapterIndex, final int pageIndex);
    
    public abstract void recycle();
    
    public abstract Page getPageAtPoint(final int chapterIndex, final int charIndex);
    
    public abstract Page getPrevPage(final Page page);
    
    public abstract Page getNextPage(final Page page);
    
    public boolean canMergeNext(final Page page) {
        return false;
    }
    
    public boolean canMergePrev(final Page page) {
        return false;
    }
    
    // The second page follows the first within the same chapter, or opens the next chapter.
    public boolean isAdjacent(final Page page, final Page page2) {
        // Both pages must carry this source's type. (2,7) then (2,8) is adjacent with no further
        // check, but (2,7) then (3,0) also needs hasPage(page) to be true.
        return page != null && page2 != null && page.getBookType() == this.type && page2.getBookType() == this.type && ((page.getChapterIndex() == page2.getChapterIndex() && page.getPageIndex() + 1 == page2.getPageIndex()) || (page2.getPageIndex() == 0 && page.getChapterIndex() + 1 == page2.getChapterIndex() && this.hasPage(page)));
    }
    
    /**
     * Uses the same type and path as the constructor, so the file sits in the directory created
     * there.
     */
    protected String getInfoPath() {
        return getCacheDir(this.type, this.path) + "bookinfo";
    }
    
    public abstract PageInfo getInfo();
    
    @Override
    public abstract String getPageTitle(final int chapterIndex, final int pageIndex);
    
    public abstract float getProgress(final int chapterIndex, final int charIndex);
    
    public abstract boolean isOpen();
    
    @Override
    public void onLayoutChanged(final Page page, final boolean sizeChanged, final boolean fontChanged, final boolean reload) {
    }
    
    /**
     * Path equality is an exact, case-sensitive compare through compareTo.
     */
    public boolean matches(final int type, final int formatId, final String path) {
        return this.type == type && this.formatId == formatId && this.path.compareTo(path) == 0;
    }
}
