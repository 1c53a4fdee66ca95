package com.jb.book.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A .umd text book, read plainly: after the magic 0x89 0x9B 0x9A 0xDE the file is a run of
 * sections. "#" sections (char '#', short type, byte flag, byte length of the whole section,
 * data) carry the title (type 2) and author (3) as UTF-16LE; types 0x81 to 0x87 announce a "$"
 * section that follows ('$', int check, int length of the whole section, data): 0x83 the
 * chapters' byte offsets in the text (ints), 0x84 their titles (byte length + UTF-16LE each),
 * 0x82 the cover picture. Every other "$" section is a zlib-packed piece of the UTF-16LE text.
 * Comic UMD files (pictures only) have no text and open with no chapters.
 */
public class UmdBookSource extends ChapterListSource {
    private static final int MAGIC = 0xde9a9b89;
    private static final Charset TEXT = Charset.forName("UTF-16LE");

    private byte[] text = null;
    private final List<Integer> offsets = new ArrayList<Integer>();
    private byte[] cover = null;

    public UmdBookSource(int type, String path) {
        super(type, 3, path);
    }

    @Override
    protected boolean load() {
        offsets.clear();
        cover = null;
        text = null;
        List<String> titles = new ArrayList<String>();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(path));
            if (Integer.reverseBytes(in.readInt()) != MAGIC)
                return false;
            int announced = 0;
            while (true) {
                int mark;
                try {
                    mark = in.readUnsignedByte();
                } catch (EOFException e) {
                    break;
                }
                if (mark == '#') {
                    int sectionType = Short.reverseBytes(in.readShort()) & 0xffff;
                    in.readUnsignedByte();
                    int length = in.readUnsignedByte();
                    byte[] data = new byte[Math.max(0, length - 5)];
                    in.readFully(data);
                    if (sectionType == 2 && data.length > 0)
                        bookTitle = new String(data, TEXT);
                    else if (sectionType == 3)
                        bookAuthor = new String(data, TEXT);
                    else if (sectionType == 0x0c)
                        break;
                    announced = sectionType >= 0x81 && sectionType <= 0x87 ? sectionType : 0;
                } else if (mark == '$') {
                    in.readInt();
                    int length = Integer.reverseBytes(in.readInt());
                    byte[] data = new byte[Math.max(0, length - 9)];
                    in.readFully(data);
                    if (announced == 0x83) {
                        for (int i = 0; i + 4 <= data.length; i += 4)
                            offsets.add(readIntLE(data, i));
                    } else if (announced == 0x84) {
                        for (int i = 0; i < data.length;) {
                            int n = data[i] & 0xff;
                            titles.add(new String(data, i + 1, Math.min(n, data.length - i - 1), TEXT));
                            i += 1 + n;
                        }
                    } else if (announced == 0x82) {
                        cover = data;
                    } else if (announced == 0) {
                        content.write(inflate(data));
                    }
                    announced = 0;
                } else {
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (DataFormatException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        text = content.toByteArray();
        if (offsets.isEmpty() && text.length > 0)
            offsets.add(0);
        for (int i = 0; i < offsets.size(); i++)
            chapterTitles.add(i < titles.size() && titles.get(i).trim().length() > 0 ? titles.get(i).trim()
                    : bookTitle + " " + (i + 1));
        return true;
    }

    @Override
    protected String readChapter(int index) {
        if (text == null || index < 0 || index >= offsets.size())
            return null;
        int start = Math.min(offsets.get(index), text.length) & ~1;
        int end = index + 1 < offsets.size() ? Math.min(offsets.get(index + 1), text.length) & ~1 : text.length & ~1;
        if (end < start)
            end = start;
        // The format ends paragraphs with U+2029.
        return new String(text, start, end - start, TEXT).replace('\u2029', '\n').trim();
    }

    @Override
    public Bitmap getCover() {
        if (!isOpen())
            hasContent();
        return cover == null ? null : BitmapFactory.decodeByteArray(cover, 0, cover.length);
    }

    @Override
    public synchronized void close() {
        super.close();
        text = null;
        cover = null;
        offsets.clear();
    }

    private static int readIntLE(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                break;
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }
}
