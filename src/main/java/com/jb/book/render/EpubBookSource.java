package com.jb.book.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrobex.net.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An .epub book: a zip whose META-INF/container.xml names the package file; the package's spine
 * lists the chapters (xhtml entries, read as plain text with their paragraphs kept), its
 * metadata gives title and author, and its manifest the cover picture.
 */
public class EpubBookSource extends ChapterListSource {
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    private final List<String> entries = new ArrayList<String>();
    private String coverEntry = null;

    public EpubBookSource(int type, String path) {
        super(type, 1, path);
    }

    @Override
    protected boolean load() {
        entries.clear();
        coverEntry = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            String container = readEntry(zip, "META-INF/container.xml");
            Matcher root = Pattern.compile("full-path\\s*=\\s*[\"']([^\"']+)[\"']").matcher(container == null ? "" : container);
            if (!root.find())
                return false;
            String opfPath = root.group(1);
            String opf = readEntry(zip, opfPath);
            if (opf == null)
                return false;
            String base = opfPath.lastIndexOf('/') >= 0 ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";

            String title = textOf(opf, "dc:title");
            if (title.length() > 0)
                bookTitle = title;
            bookAuthor = textOf(opf, "dc:creator");

            Map<String, String> hrefs = new HashMap<String, String>();
            Map<String, String> types = new HashMap<String, String>();
            String coverId = null;
            Matcher tag = Pattern.compile("<(item|itemref|meta)\\b([^>]*)>").matcher(opf);
            List<String> spine = new ArrayList<String>();
            while (tag.find()) {
                Map<String, String> a = attributes(tag.group(2));
                if (tag.group(1).equals("item")) {
                    String id = a.get("id");
                    String href = a.get("href");
                    if (id == null || href == null)
                        continue;
                    hrefs.put(id, base + URLDecoder.decode(href.replace("+", "%2B"), "UTF-8"));
                    types.put(id, a.containsKey("media-type") ? a.get("media-type") : "");
                    String props = a.get("properties");
                    if (props != null && props.contains("cover-image"))
                        coverEntry = base + URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
                } else if (tag.group(1).equals("itemref")) {
                    if (a.get("idref") != null)
                        spine.add(a.get("idref"));
                } else if ("cover".equals(a.get("name"))) {
                    coverId = a.get("content");
                }
            }
            if (coverEntry == null && coverId != null)
                coverEntry = hrefs.get(coverId);

            for (String id : spine) {
                String entry = hrefs.get(id);
                String type = types.get(id);
                if (entry == null || type == null || !type.contains("html"))
                    continue;
                String html = readEntry(zip, entry);
                if (html == null)
                    continue;
                String chapterTitle = textOf(html, "title");
                if (chapterTitle.length() == 0) {
                    Matcher h = Pattern.compile("<h[1-3]\\b[^>]*>(.*?)</h[1-3]>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
                    if (h.find())
                        chapterTitle = plainText(h.group(1)).trim();
                }
                if (chapterTitle.length() == 0 || chapterTitle.equals(bookTitle))
                    chapterTitle = bookTitle + " " + (entries.size() + 1);
                entries.add(entry);
                chapterTitles.add(chapterTitle);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(zip);
        }
    }

    @Override
    protected String readChapter(int index) {
        if (index < 0 || index >= entries.size())
            return null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            String html = readEntry(zip, entries.get(index));
            if (html == null)
                return null;
            html = html.replaceAll("(?is)<head\\b.*?</head>", "").replaceAll("(?is)<(script|style)\\b.*?</\\1>", "");
            return plainText(html).trim();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(zip);
        }
    }

    /** The cover picture the package names, or null. */
    @Override
    public Bitmap getCover() {
        if (!isOpen())
            hasContent();
        if (coverEntry == null)
            return null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            ZipEntry entry = zip.getEntry(coverEntry);
            if (entry == null)
                return null;
            InputStream in = zip.getInputStream(entry);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            close(zip);
        }
    }

    private static void close(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
            }
        }
    }

    private static String readEntry(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null)
            return null;
        return new String(RequestManager.readAll(zip.getInputStream(entry)), "UTF-8");
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = ATTR.matcher(text);
        while (m.find())
            map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
        return map;
    }

    /** The plain text of the first element of that name, "" when there is none. */
    private static String textOf(String xml, String name) {
        Matcher m = Pattern.compile("<" + Pattern.quote(name) + "\\b[^>]*>(.*?)</" + Pattern.quote(name) + ">",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(xml);
        return m.find() ? plainText(m.group(1)).trim() : "";
    }

    /** Markup to text: block ends and line breaks become new lines, tags go, entities are read. */
    private static String plainText(String html) {
        String s = html.replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("(?i)</(p|div|h[1-6]|li|tr|blockquote)>", "\n")
                .replaceAll("(?s)<[^>]*>", "");
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        int at = 0;
        while (m.find()) {
            sb.append(s, at, m.start());
            String e = m.group(1);
            if (e.startsWith("#")) {
                try {
                    sb.appendCodePoint(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16)
                            : Integer.parseInt(e.substring(1)));
                } catch (IllegalArgumentException bad) {
                    // Not a character: kept as written.
                    sb.append(m.group());
                }
            } else
                sb.append(e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">"
                        : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : " ");
            at = m.end();
        }
        sb.append(s.substring(at));
        return sb.toString().replaceAll("[ \\t\\x0B\\f\\r]*\\n[ \\t\\x0B\\f\\r\\n]*", "\n");
    }
}
