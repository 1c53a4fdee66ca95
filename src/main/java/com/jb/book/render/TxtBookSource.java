package com.jb.book.render;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A .txt book: the file read as text (UTF-8 or UTF-16 by their byte-order mark, UTF-8 when it
 * decodes as such, GB18030 otherwise), split into chapters at heading lines such as "第十二章 …"
 * or "Chapter 12"; a file without headings is cut into parts of about PART_SIZE characters at line
 * ends.
 */
public class TxtBookSource extends ChapterListSource {
    private static final int PART_SIZE = 8000;
    private static final Pattern HEADING = Pattern.compile(
            "^[ \\t\\u3000]*((第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇])[^\\n]{0,40}|(Chapter|CHAPTER)\\s+\\d+[^\\n]{0,40})[ \\t\\u3000]*$",
            Pattern.MULTILINE);

    private String text = null;
    private final List<Integer> starts = new ArrayList<Integer>();

    public TxtBookSource(int type, String path) {
        super(type, 2, path);
    }

    @Override
    protected boolean load() {
        starts.clear();
        try {
            text = decode(readAll(new File(path))).replace("\r\n", "\n").replace('\r', '\n');
        } catch (IOException e) {
            e.printStackTrace();
            text = null;
            return false;
        }
        Matcher m = HEADING.matcher(text);
        while (m.find()) {
            if (starts.isEmpty() && text.substring(0, m.start()).trim().length() > 0) {
                // Text before the first heading is a chapter of its own, under the book's title.
                starts.add(0);
                chapterTitles.add(bookTitle);
            }
            starts.add(m.start());
            chapterTitles.add(m.group(1).trim());
        }
        if (starts.isEmpty()) {
            int at = 0;
            int part = 1;
            while (at < text.length()) {
                starts.add(at);
                chapterTitles.add(bookTitle + " " + part++);
                int end = Math.min(text.length(), at + PART_SIZE);
                int nl = text.indexOf('\n', end);
                at = end >= text.length() ? end : (nl < 0 ? text.length() : nl + 1);
            }
        }
        return true;
    }

    @Override
    protected String readChapter(int index) {
        if (text == null || index < 0 || index >= starts.size())
            return null;
        int end = index + 1 < starts.size() ? starts.get(index + 1) : text.length();
        return text.substring(starts.get(index), end).trim();
    }

    @Override
    public synchronized void close() {
        super.close();
        text = null;
        starts.clear();
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0)
                    break;
                n += r;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static String decode(byte[] data) {
        if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf)
            return new String(data, 3, data.length - 3, Charset.forName("UTF-8"));
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe)
            return new String(data, 2, data.length - 2, Charset.forName("UTF-16LE"));
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff)
            return new String(data, 2, data.length - 2, Charset.forName("UTF-16BE"));
        try {
            return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return new String(data, Charset.forName("GB18030"));
        }
    }
}
