/*
 * Renders the title of a DcRecList as HTML in a TextView, with a custom nfont tag whose color,
 * size and href attributes become coloured, sized and clickable spans. Html.fromHtml passes tags
 * it does not handle itself to NfontTagHandler. The handler reads the current element's attributes
 * from the parser by reflection, records the start offset and attributes when an nfont opens, and
 * applies the spans when it closes. A link opens through RecomViewFactory with a RecInfo that
 * carries only the href.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DcRecList;
import com.norrobex.protocol.data.RecInfo;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.HashMap;

import jb.activity.mbook.R;

import org.xml.sax.XMLReader;

/**
 * 支持html和nfont标签的文本视图
 */
public class BookHtmlTextView extends FrameLayout {

	private TextView textView;
	private View rootView;

	public BookHtmlTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.item_book_recom_html_view, this);
		textView = (TextView) rootView.findViewById(R.id.html_view);
	}

	public void setData(DcRecList data) {
		// Null data or an empty title leaves the earlier text in place.
		if (data == null)
			return;
		String text = data.getTitle();
		if (!TextUtils.isEmpty(text)) {
			// LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setText(Html.fromHtml(text, null, new NfontTagHandler()));
		}
	}

	// 自定义的标签解析器
	private class NfontTagHandler implements Html.TagHandler {

		/**
		 * Attributes of the most recent tag read by readAttributes; each successful read
		 * overwrites them.
		 */
		private HashMap<String, String> attributes = new HashMap<String, String>();
		private int spanStart = 0;
		private int spanEnd = 0;
		/**
		 * Parallel stacks of start offsets and attribute copies, one entry per nfont still open,
		 * so a nested tag closes against its own opening. Example: the outer nfont opens at 0 and
		 * the inner one at 3; the inner closes at 5 and pops 3, then the outer closes at 8 and
		 * pops 0.
		 */
		private ArrayDeque<Integer> openStarts = new ArrayDeque<Integer>();
		private ArrayDeque<HashMap<String, String>> openAttributes = new ArrayDeque<HashMap<String, String>>();
		String color, size, href;

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			// Runs for every tag the handler receives, both opening and closing.
			readAttributes(xmlReader);
			if (tag.equalsIgnoreCase("nfont")) {
				if (opening) {
					onTagOpen(tag, output, xmlReader);
				} else {
					onTagClose(tag, output, xmlReader);
				}
			}
		}

		public void onTagOpen(String tag, Editable output, XMLReader xmlReader) {
			// Each open nfont keeps its own start and attributes until its matching close.
			spanStart = output.length();
			openStarts.push(spanStart);
			// The map is copied because readAttributes clears and refills the shared map on the
			// next tag, and at close time the parser's current element need not be this nfont.
			openAttributes.push(new HashMap<String, String>(attributes));
		}

		public void onTagClose(String tag, Editable output, XMLReader xmlReader) {
			spanEnd = output.length();
			color = null;
			size = null;
			href = null;
			if (tag.equalsIgnoreCase("nfont")) {
				// A close with no recorded open keeps the earlier spanStart and falls back to the
				// live attributes.
				if (!openStarts.isEmpty()) {
					spanStart = openStarts.pop();
				}
				HashMap<String, String> tagAttributes = openAttributes.isEmpty() ? attributes : openAttributes.pop();
				color = tagAttributes.get("color");
				size = tagAttributes.get("size");
				href = tagAttributes.get("href");
				if (!TextUtils.isEmpty(color)) {
					try {
						// An invalid colour string throws IllegalArgumentException; it is printed
						// and that span is skipped, while the other attributes still apply.
						output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), spanStart, spanEnd,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				if (!TextUtils.isEmpty(size)) {
					// Strips a px suffix: "20px" becomes "20", which is applied as size 20 with
					// the dip flag set to true. A value that is not an integer is printed and
					// skipped.
					size = size.split("px")[0];
					try {
						output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size), true), spanStart, spanEnd,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				if (!TextUtils.isEmpty(href)) {
					// 每个链接使用自己标签的href
					final String link = href;
					output.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							RecInfo recInfo = new RecInfo();
							recInfo.setHref(link);
							// getContext() is the context of the enclosing BookHtmlTextView.
							RecomViewFactory.getInstance().openRecInfo(getContext(), recInfo);
						}
					}, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		private void readAttributes(XMLReader xmlReader) {
			try {
				// Reads private fields of the parser by name through reflection. A missing field
				// or a wrong type throws; the exception is printed and attributes stay as they
				// were.
				Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
				elementField.setAccessible(true);
				Object element;
				if (elementField != null) {
					element = elementField.get(xmlReader);
				} else {
					return;
				}
				if (element != null) {
					Field attsField = element.getClass().getDeclaredField("theAtts");
					attsField.setAccessible(true);
					Object atts;
					if (attsField != null) {
						atts = attsField.get(element);

					} else {
						return;
					}
					if (atts != null) {
						Field dataField = atts.getClass().getDeclaredField("data");
						dataField.setAccessible(true);
						String[] data = (String[]) dataField.get(atts);
						Field lengthField = atts.getClass().getDeclaredField("length");
						lengthField.setAccessible(true);
						int len = (Integer) lengthField.get(atts);
						// attributes is cleared only when an attribute object is found, so a tag
						// without one keeps the values of the previous tag.
						attributes.clear();
						for (int i = 0; i < len; i++) {
							// Each attribute takes five slots in data; slot 1 of each group is
							// used as the name and slot 4 as the value. Example: the second
							// attribute reads data[6] as its name and data[9] as its value.
							attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
