/*
 * Lays out a page's controls in reading order, like flowing text, by moving one shared cursor from
 * left to right and wrapping to new lines. layoutItems walks the page's items and sends each to a
 * per-type method by its type code. Each method writes coordinates into the control and moves
 * cursorX, cursorY, lineHeight and contentHeight, so every item's position depends on all the
 * items before it. Text and hyperlinks are first broken into lines by measuring each character
 * with the shared Paint, then given one rectangle per line. The page height is written back once
 * all items are placed.
 */
package com.norrobex.protocol;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.element.ButtonElement;
import com.norrobex.protocol.control.element.CountdownButtonElement;
import com.norrobex.protocol.control.element.Element;
import com.norrobex.protocol.control.element.HyperlinkElement;
import com.norrobex.protocol.control.element.ImageElement;
import com.norrobex.protocol.control.element.InputElement;
import com.norrobex.protocol.control.element.TextElement;
import com.norrobex.protocol.control.element.TypesetElement;
import com.norrobex.protocol.control.message.CommonPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局块:定义一个布局块，提供了一些方法提供帮助
 */
public class TextLayout {
	// 布局信息
	private CommonPage layoutInfo;
	// 行间距
	private int lineSpacing;
	// 光标x轴
	private int cursorX;
	// 光标y轴
	private int cursorY;
	// 行高
	private int lineHeight;
	// 最大内容高度,用来统计页面高度
	private int contentHeight;
	// 格子间距
	private int gridUnit;
	// 页面边距
	private int margin;
	// 可用宽度
	private int availableWidth;

	/**
	 * Reused for every measurement, so the bold flag and text size are set again before each
	 * measuring pass.
	 */
	private Paint paint;

	// 构造方法
	public TextLayout(CommonPage layoutInfo, int lineSpace, int gridUnit,
			int margin) {
		this.cursorX = 0;
		this.cursorY = 0;
		this.lineHeight = 0;
		this.contentHeight = 0;
		this.layoutInfo = layoutInfo;
		this.lineSpacing = lineSpace;
		this.gridUnit = gridUnit;
		this.margin = margin;
		// The cursor starts at the left margin, and a line counts as full when cursorX reaches
		// availableWidth - margin.
		this.cursorX = margin;
		// pageType is taken as the full page width including both margins, so the usable line
		// width is availableWidth - 2 * margin.
		this.availableWidth = layoutInfo.pageType;
		paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
	}

	/**
	 * 计算布局项
	 */
	public void layoutItems() {
		// Items must be laid out in list order because each call continues from the cursor left by
		// the previous one.
		List<com.norrobex.protocol.control.Control> items = layoutInfo.getItems();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			layoutItem(items.get(i));
		}
		// One extra lineSpacing is added below the lowest content; with no items the height is
		// just lineSpacing.
		layoutInfo.pageHeight = this.contentHeight + this.lineSpacing;
	}

	/**
	 * 根据控件类型和页面排版方式计算控件的位置坐标
	 * 
	 * @param item
	 *            控件
	 */
	private void layoutItem(Control item) {
		// Type codes with no case leave the cursor untouched and get no coordinates.
		switch (item.getType()) {
		case 10001: // 文字
			TextElement text = (TextElement) item;
			if (null == text.getText() || 0 == text.getText().length()) {
				break;
			}
			// breakLines must run before buildRects: it reads the current cursorX for the first
			// line's width, and buildRects then moves the cursor.
			List<int[]> infos = breakLines(text.getText(), (1 == text
					.getBoldFlag()), text.getFontSize());
			text.lines = splitText(text.getText(), infos);
			text.rects = buildRects(infos, text.getFontSize());
			// Alignment is only applied to text that fits on one line, because alignItem shifts
			// the whole item by the space left on the current line.
			if (null != infos && 1 == infos.size()) {
				alignItem(text);
			}
			break;
		case 10002: // 超链接
			HyperlinkElement tag = (HyperlinkElement) item;
			if (null == tag.getText() || 0 == tag.getText().length()) {
				break;
			}
			List<int[]> info = breakLines(tag.getText(), false, tag
					.getFontSize());
			tag.lines = splitText(tag.getText(), info);
			tag.rects = buildRects(info, tag.getFontSize());
			if (null != info && 1 == info.size()) {
				alignItem(tag);
			}
			// top is set to lineSpacing whatever line the link landed on.
			tag.top = this.lineSpacing;
			break;
		case 10003: // 图片
			layoutImage((ImageElement) item);
			break;
		case 10004: // 按钮
			layoutButton((ButtonElement) item);
			break;
		case 10005: // 排版符
			layoutBreak((TypesetElement) item);
			break;
		case 10006: // 输入框
			layoutGrid((InputElement) item);
			break;
		case 10007: // 只做对齐处理
			// This type gets only the alignment shift; no position or size is computed for it.
			alignItem((CountdownButtonElement) item);
			break;
		default:
			break;
		}
	}

	/**
	 * 计算图片控件在页面的坐标
	 * 
	 * @param item
	 *            图片控件对象
	 */
	private void layoutImage(ImageElement item) {
		// Space left before the right margin. Example: availableWidth 320, margin 10, cursorX 200
		// gives 110, so a 120-wide image wraps to a new line.
		int restWidth = this.availableWidth - this.margin - this.cursorX;

		if (restWidth < item.width) {
			this.cursorX = margin;
			this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;
			item.left = this.cursorX;
			item.top = this.cursorY;
			// An image exactly as wide as the content area (320 - 2 * 10 = 300 above) fills its
			// own line, so the cursor drops below it and the next line starts empty.
			if ((this.availableWidth - this.margin * 2) == item.width) {
				this.cursorY += item.height + this.lineSpacing;
				this.lineHeight = 0;
			} else {
				this.cursorX += item.width;
				this.lineHeight = item.height;
			}
		} else {
			item.left = this.cursorX;
			item.top = this.cursorY;
			if (this.lineHeight < item.height) {
				this.lineHeight = item.height;
			}
			// An image that exactly fills the rest of the line closes it, using the line's tallest
			// item height.
			if (restWidth == item.width) {
				this.cursorX = margin;
				this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;

				this.lineHeight = 0;
			} else {
				this.cursorX += item.width;
			}
		}

		// Aligning after the cursor has moved means the shift uses the space left to the right of
		// the image.
		alignItem(item);

		this.contentHeight = this.cursorY + this.lineHeight;
		// offsetX and offsetY hold the right and bottom edges.
		item.offsetX = item.left + item.width;
		item.offsetY = item.top + item.height;
	}

	/**
	 * 计算Button在页面的坐标及按钮文字的位置
	 * 
	 * @param item
	 *            Button对象
	 */
	private void layoutButton(ButtonElement item) {

		int restWidth = this.availableWidth - this.margin - this.cursorX;

		int width = item.width;
		int height = item.height;

		// 获取Buttton中文本的信息，以确定字体大小
		int fontSize = item.getFontSize();

		this.paint.setFakeBoldText(item.isBold());
		this.paint.setTextSize(fontSize);
		String text = item.getText();

		// The width is raised to the text width when it is 0 or too narrow, and the height is
		// raised to fontSize when it is 0 or smaller, so the label always fits.
		int textWidth = (int) this.paint.measureText(text, 0, text.length());

		// 按钮至少能容纳按钮文字
		if (item.width == 0 || item.width < textWidth) {
			item.width = textWidth;
			width = textWidth;
		}
		if (item.height == 0 || height < fontSize) {
			item.height = fontSize;
			height = fontSize;
		}

		// Same placement rules as layoutImage, using the adjusted width and height.
		if (restWidth < width) {
			this.cursorX = margin;
			this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;
			item.left = this.cursorX;
			item.top = this.cursorY;
			if ((this.availableWidth - this.margin * 2) == width) {
				this.cursorY += height + this.lineSpacing;
				this.lineHeight = 0;
			} else {
				this.cursorX += width;
				this.lineHeight = height;
			}
		} else {
			item.left = this.cursorX;
			item.top = this.cursorY;
			if (this.lineHeight < height) {
				this.lineHeight = height;
			}
			if (restWidth == width) {
				this.cursorX = margin;
				this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;
				this.lineHeight = 0;
			} else {
				this.cursorX += width;
			}
		}

		alignItem(item);

		this.contentHeight = this.cursorY + this.lineHeight;

		// 按钮文字在按钮内居中
		item.offsetY = item.left + (width - textWidth) / 2;
		// offsetY holds the label's start x centered across the button and index its baseline y
		// centered vertically. Example: left 10, width 100, textWidth 60 gives 30; top 50, height
		// 40, fontSize 20 gives 50 + 20 + 10 = 80. borderWidth and offsetX hold the right and
		// bottom edges.
		item.index = item.top + fontSize + (height - fontSize) / 2;
		item.borderWidth = item.left + width;
		item.offsetX = item.top + height;

	}

	/**
	 * 计算分隔符的坐标
	 * 
	 * @param item
	 *            分隔符
	 */
	private void layoutBreak(TypesetElement item) {
		// 获取折行的类型和个数
		int lineFeedType = item.getDataType();
		int number = item.getNumber();

		// Types other than 1, 2 and 3 leave the cursor where it is.
		switch (lineFeedType) {
		case 1: // 换行
			this.cursorX = margin;
			// 将光标从x坐标移动到y坐标,由分隔符的个数来决定移动多少行
			this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;
			this.lineHeight = 0;
			// Each feed beyond the first adds only lineSpacing. Example: number 3 moves down by
			// lineHeight + lineSpacing, then 2 * lineSpacing more.
			if (number > 1) {
				this.cursorY += (number - 1) * this.lineSpacing;
			}
			break;
		case 2: // 按格子数横向移动
			int restWidth = this.availableWidth - this.margin - this.cursorX;
			// Cells that do not fit continue on the following rows. Example: availableWidth 320,
			// margin 10, cursorX 250, gridUnit 20, number 5 gives restWidth 60; 100 >= 60, so the
			// cursor wraps.
			if ((this.gridUnit * number) >= restWidth) {
				cursorX = margin;
				this.cursorY = cursorY + this.lineHeight + this.lineSpacing;
				lineHeight = 0;
				// Continuing the example: 5 - 60 / 20 = 2 cells are left over, rows hold 300 / 20
				// = 15 cells, so cursorY gains 0 extra spacing and cursorX ends at 10 + 2 * 20 =
				// 50.
				int lessNumber = number - restWidth / this.gridUnit;
				int maxNumberEveryRow = (this.availableWidth - this.margin * 2)
						/ this.gridUnit;
				this.cursorY += (lessNumber / maxNumberEveryRow)
						* this.lineSpacing;

				this.cursorX += (lessNumber % maxNumberEveryRow) * this.gridUnit;
			} else {
				// 由分隔符的个数来决定移动多少单元格
				this.cursorX += this.gridUnit * number;
			}
			// Landing exactly on the right edge resets x and lineHeight without moving cursorY.
			if ((this.availableWidth - this.margin - this.cursorX) == 0) {
				this.cursorX = this.margin;
				this.lineHeight = 0;
			}

			break;
		case 3: // 分隔线
			// 判断当前是否处于第一个位置，如果不是，则换行，空一行的位置
			if (this.cursorX != this.margin) {
				this.cursorX = margin;
				this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;
				this.lineHeight = 0;
			}
			// A separator always starts on a fresh line. top and height get the same y and width
			// gets the right edge x, so the fields describe a horizontal line from the margin
			// rather than a box.
			item.top = item.height = this.cursorY + this.lineSpacing;
			item.left = this.margin;
			item.width = this.availableWidth - this.margin;
			// This leaves lineSpacing above the line and lineSpacing below it, plus one unit.
			this.cursorY += this.lineSpacing * 2 + 1;
			break;
		}

		this.contentHeight = this.cursorY + this.lineHeight;
	}

	/**
	 * 按输入框的行列数计算输入框的坐标及大小
	 * 
	 * @param item
	 *            输入框对象
	 */
	private void layoutGrid(InputElement item) {
		// 输入框宽度不超过一行的可用宽度
		int fontSize = item.getFontSize();
		int width = 0;
		int height = 0;

		// Each column is one fontSize wide, clamped to the content width. Example: 10 columns at
		// 16 gives 160.
		width = item.getCol() * fontSize;
		final int dstwidth = (this.availableWidth - this.margin * 2);
		if (width > dstwidth) {
			width = dstwidth;
		}

		int restWidth = this.availableWidth - this.margin - this.cursorX;
		int newcol = item.getRow();
		// A box stays on the current line only if it fits and has at most one row; at the start of
		// a line it always stays.
		if ((restWidth >= width && 1 >= newcol) || cursorX == margin) {
			if (this.lineHeight < fontSize) {
				this.lineHeight = fontSize;
			}
		} else {
			this.cursorX = margin;
			this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;

			// 行高设置为单元格的大小
			this.lineHeight = fontSize;
		}

		item.left = this.cursorX;
		item.top = this.cursorY;

		// From here the local height holds the horizontal extent and width the vertical extent,
		// one lineHeight + lineSpacing per row. Example: 2 rows, lineHeight 16, spacing 8 gives
		// 48. cursorX moves by the first value and cursorY by one step per row.
		height = width;
		width = (this.lineHeight + this.lineSpacing) * newcol;

		item.height = height;
		item.width = width;

		this.cursorX += height;
		for (int i = 0; i < newcol; i++) {
			this.cursorY = this.cursorY + lineHeight + lineSpacing;
		}

		// Wrap when the box reached or passed the right edge and did not start at the margin.
		restWidth = this.availableWidth - this.margin - this.cursorX;
		if (cursorX != margin && restWidth <= 0) {
			cursorX = margin;
			cursorY = cursorY + this.lineHeight + this.lineSpacing;
			this.lineHeight = 0;
		}

		alignItem(item);

		this.contentHeight = this.cursorY + this.lineHeight;

	}

	/**
	 * Builds one {x, baseline y, width} entry per broken line, with the baseline at cursorY +
	 * height (the font size). It moves the cursor past the text, so it must be called exactly once
	 * per text item.
	 */
	private int[][] buildRects(List<int[]> lines, int height) {

		int[][] rects = new int[lines.size()][3];

		int[] info = lines.get(0);
		rects[0][0] = this.cursorX;
		rects[0][1] = this.cursorY + height;
		rects[0][2] = info[2] ;
		

		int i;
		// A single line continues on the current line and raises lineHeight to the font size.
		if (1 == lines.size()) {

			this.cursorX += info[2];
			if (this.lineHeight < height) {
				this.lineHeight = height;
			}

			if ((this.availableWidth - this.margin - this.cursorX) == 0) {

				this.cursorX = this.margin;
				this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;

				this.lineHeight = 0;

			}

			this.contentHeight = this.cursorY + this.lineHeight;

		} else {

			// Every line after the first starts at the margin. The first step down uses the larger
			// of the current lineHeight and the font size, and later lines use the font size.
			this.cursorX = this.margin;
			if (this.lineHeight < height) {
				this.cursorY = this.cursorY + height + this.lineSpacing;
			} else {
				this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;
			}

			this.lineHeight = height;

			for (i = 1; i < lines.size() - 1; i++) {

				info = lines.get(i);

				rects[i][0] = this.cursorX;
				rects[i][1] = this.cursorY + height;

				rects[i][2] = info[2] ;

				this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;
			}

			// After the loop, i equals the last index for any list of two or more lines, so the
			// last line is always placed here. The cursor stays at its end so that following items
			// continue on the same line.
			if (i == lines.size() - 1) {

				info = lines.get(i);

				rects[i][0] = this.cursorX;
				rects[i][1] = this.cursorY + height;

				rects[i][2] = info[2] ;

				this.cursorX += info[2];

				if ((this.availableWidth - this.margin - this.cursorX) == 0) {

					this.cursorX = this.margin;
					this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;

					this.lineHeight = 0;

				}

			}

			this.contentHeight = this.cursorY + this.lineHeight;

		}

		return rects;
	}

	// 按字体的大小对传入的文字进行截断
	private String[] splitText(String text, List<int[]> infos) {
		// Each entry's start and end are substring bounds, so the pieces concatenate back to the
		// full text.
		int count = infos.size();
		String[] lines = new String[count];
		for (int i = 0; i < count; i++) {

			int[] array = infos.get(i);

			lines[i] = text.substring(array[0], array[1]);

		}
		return lines;
	}

	// 按字体的大小对传入的文字进行截断,返回每行的起始位置、结束位置和该行文字宽度（数据的size为3）
	private List<int[]> breakLines(String source, boolean isBold, int fontSize) {

		// The first line may only use the width from cursorX to the right margin, and later lines
		// use the full content width. Example: availableWidth 100, margin 10, cursorX 70 and
		// 8-wide characters in "abcdef" give {0,2,16} and {2,6,32}, that is "ab" and "cdef".
		if (null != source) {
			int maxWidth = this.availableWidth;
			int startX = this.margin;
			int curX = this.cursorX;
			int length = source.length();
			int firstLineWidth = 0;
			int firstRestWidth = maxWidth - startX - curX;
			int restWidth = maxWidth - startX * 2;
			int index = 0;

			this.paint.setFakeBoldText(isBold);
			this.paint.setTextSize(fontSize);
			List<int[]> info = new ArrayList<int[]>();
			int lineIndex = 0;
			int[] firstLine = new int[3];
			firstLine[0] = 0;
			info.add(firstLine);

			// 第一行只能使用光标之后的剩余宽度
			int lineWidth;
			while (true) {
				if (index >= length) {
					lineWidth = firstLineWidth;
					break;
				}
				int charWidth = (int) this.paint.measureText(source, index,
						index + 1);
				firstLineWidth += charWidth;
				if (!exceedsWidth(firstLineWidth, firstRestWidth)) {
					index++;
					continue;
				}
				// The character that overflowed ends the first line (exclusive end) and becomes
				// the start of the next line, so its width seeds lineWidth.
				firstLine[1] = index;
				firstLine[2] = firstLineWidth - charWidth;
				lineWidth = charWidth;
				lineIndex = 1;
				index++;
				break;
			}
			// 第一行没有截断时，第一行就是全部文字
			if (lineIndex == 0) {
				firstLine[1] = length;
				firstLine[2] = lineWidth;
			}

			// 其余各行使用整行的可用宽度
			while (index < length) {
				int charWidth = (int) this.paint.measureText(source, index,
						index + 1);
				int newWidth = lineWidth + charWidth;
				if (exceedsWidth(newWidth, restWidth)) {
					int[] line = info.get(lineIndex);
					line[1] = index;
					line[2] = newWidth - charWidth;
					lineIndex++;
					lineWidth = charWidth;
				} else {
					// A line entry is only created once the character after a break fits. Its
					// start is index - 1, the character that caused the break.
					if (lineIndex >= info.size()) {
						int[] line = new int[3];
						line[0] = index - 1;
						info.add(line);
					}
					lineWidth = newWidth;
				}
				index++;
			}
			// A break on the last character has not added its line yet.
			if (lineIndex >= info.size()) {
				int[] line = new int[3];
				line[0] = length - 1;
				info.add(line);
			}
			// 把最后一行的数据加上
			if (1 < info.size()) {
				// For a single line the entry was already completed by the first loop.
				int[] line = info.get(info.size() - 1);
				line[1] = length;
				line[2] = lineWidth;
			}

			return info;
		} else {
			return null;
		}
	}

	/**
	 * 根据需求调整当前项在一行中的位置
	 */
	private void alignItem(Element item) {
		// Applies only when the cursor is inside a line, neither at the margin nor at the right
		// edge. Type 3 shifts x by all the remaining space and type 2 by half of it; then the line
		// is closed. Example: availableWidth 320, margin 10, cursorX 210 gives shifts of 100 and
		// 50.
		int align = item.getAlign();
		if ((3 == align || 2 == align) && this.cursorX < this.availableWidth - this.margin && this.cursorX != this.margin) {
			if (3 == align) {
				item.setX(item.getX() + (this.availableWidth	- this.margin - this.cursorX));
			} else {
				item.setX(item.getX()	+ (this.availableWidth - this.margin - this.cursorX) / 2);
			}
			this.cursorX = this.margin;
			this.cursorY = this.cursorY + this.lineHeight + this.lineSpacing;
			this.lineHeight = 0;
		}
	}
	
	private boolean exceedsWidth(int width , int restWidth){
		// Strictly greater, so text that exactly fills the width still fits: 20 in a 20-wide space
		// is kept.
		return width > restWidth;
	}
}
