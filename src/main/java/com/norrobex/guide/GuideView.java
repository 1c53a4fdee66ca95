/*
 * Draws a list of guide items over a solid background colour, each item either a drawable resource
 * or a string resource. The constructor resolves each item's resource once into its content field.
 * onLayout then turns each image item's offset, size mode and corner gravity into drawable bounds,
 * and onDraw paints the images within those bounds and the strings at their x, y. Item width and
 * height are written back during layout, so the resolved sizes stay in the items after the first
 * layout.
 */
package com.norrobex.guide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * Title:教程画面
 * </p>
 * <p>
 * Description:多个画面段落组成教程
 * </p>
 * 
 */
public class GuideView extends View {
    /**
     * Text colour for string items; it is created only when items is non-empty, and onDraw returns
     * before using it otherwise.
     */
    private Paint paint;
    private GuideItem[] items;

    /**
     * 教程画面
     * 
     * @param context
     */
    public GuideView(Context context, GuideItem[] items, int bg) {
        super(context);
        this.items = items;
        setBackgroundColor(bg);
        loadResources();
    }

    /**
     * 加载资源
     */
    private void loadResources() {
        // A null or empty array leaves paint unset and skips the fill-parent layout params.
        if (items != null) {
            final int len = items.length;
            if (len == 0) {
                return;
            }
            Resources r = getResources();
            for (int i = 0; i < len; i++) {
                GuideItem item = items[i];
                // Types other than 0 and 2 get no content and are skipped by both layout and draw.
                switch (item.contentType) {
                case 0:
                    Drawable drawable = r.getDrawable(item.resId);
                    if (drawable != null) {
                        item.content = drawable;
                    }
                    break;
                case 2:
                    item.content = r.getString(item.resId);
                    break;
            
                }
                
            }
            paint = new Paint();
            paint.setColor(0xffffffff);
            // The view asks its parent to fill both directions so the overlay covers the parent.
            setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * Only image items are positioned here; string items are drawn directly at x, y in onDraw. The
     * right and bottom arguments serve as the far edges, and x, y are offsets inward from the
     * corner that gravity names.
     */
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        if (items == null) {
            return;
        }
        final int len = items.length;
        for (int i = 0; i < len; i++) {
            GuideItem item = items[i];
            switch (item.contentType) {
            case 0:
                Drawable d = (Drawable) item.content;
                int l,t,r,b;
                // Gravity is compared with sums of the Gravity constants; RIGHT and TOP share no
                // bits, so RIGHT + TOP equals the default RIGHT | TOP. With right 1080, x 20 and
                // width 300, r is 1060 and l is 760.
                if (Gravity.RIGHT + Gravity.TOP == item.gravity) {//从右上角往左下布局
                    r = right - item.x;
                    t = item.y;
                    // WRAP_CONTENT is replaced by the drawable's minimum width and written back,
                    // so later layouts treat it as a fixed width; FILL_PARENT stretches from the
                    // left edge 0 up to r.
                    if (ViewGroup.LayoutParams.WRAP_CONTENT == item.width) {
                        item.width = d.getMinimumWidth();
                        l = r - item.width;
                    } else if (ViewGroup.LayoutParams.FILL_PARENT == item.width) {
                        item.width = r;
                        l = 0;
                    } else {
                        l = r - item.width;
                    }
                    if (ViewGroup.LayoutParams.WRAP_CONTENT == item.height) {
                        item.height = d.getMinimumHeight();
                        b = t + item.height;
                    } else if (ViewGroup.LayoutParams.FILL_PARENT == item.height) {
                        item.height = bottom - t;
                        b = bottom;
                    } else {
                        b = t + item.height;
                    }
                } else if (Gravity.RIGHT + Gravity.BOTTOM == item.gravity) {//从右下角往左上布局
                    r = right - item.x;
                    b = bottom - item.y;
                    if (ViewGroup.LayoutParams.WRAP_CONTENT == item.width) {
                        item.width = d.getMinimumWidth();
                        l = r - item.width;
                    } else if (ViewGroup.LayoutParams.FILL_PARENT == item.width) {
                        item.width = r;
                        l = 0;
                    } else {
                        l = r - item.width;
                    }
                    if (ViewGroup.LayoutParams.WRAP_CONTENT == item.height) {
                        item.height = d.getMinimumHeight();
                        t = b - item.height;
                    } else if (ViewGroup.LayoutParams.FILL_PARENT == item.height) {
                        item.height = b;
                        t = 0;
                    } else {
                        t = b - item.height;
                    }
                } else if (Gravity.LEFT + Gravity.BOTTOM == item.gravity) {//从左下角往右上布局
                    l = item.x;
                    b = bottom - item.y;
                    if (ViewGroup.LayoutParams.WRAP_CONTENT == item.width) {
                        item.width = d.getMinimumWidth();
                        r = l + item.width;
                    } else if (ViewGroup.LayoutParams.FILL_PARENT == item.width) {
                        item.width = right - l;
                        r = right;
                    } else {
                        r = l + item.width;
                    }
                    if (ViewGroup.LayoutParams.WRAP_CONTENT == item.height) {
                        item.height = d.getMinimumHeight();
                        t = b - item.height;
                    } else if (ViewGroup.LayoutParams.FILL_PARENT == item.height) {
                        item.height = b;
                        t = 0;
                    } else {
                        t = b - item.height;
                    }
                } else {
                    l = item.x;
                    t = item.y;
                    if (ViewGroup.LayoutParams.WRAP_CONTENT == item.width) {
                        item.width = d.getMinimumWidth();
                        r = l + item.width;
                    } else if (ViewGroup.LayoutParams.FILL_PARENT == item.width) {
                        item.width = right - l;
                        r = right;
                    } else {
                        r = l + item.width;
                    }
                    if (ViewGroup.LayoutParams.WRAP_CONTENT == item.height) {
                        item.height = d.getMinimumHeight();
                        b = t + item.height;
                    } else if (ViewGroup.LayoutParams.FILL_PARENT == item.height) {
                        item.height = bottom - t;
                        b = bottom;
                    } else {
                        b = t + item.height;
                    }
                }
                // These bounds are what onDraw relies on, since Drawable.draw paints within its
                // bounds.
                d.setBounds(l, t, r, b);
                
                break;
            }
           
        }
    }

    @Override
    protected void onDraw(Canvas g) {
        if (items != null) {
            final int len = items.length;
            if (len == 0) {
                return;
            }
            // Items are drawn in array order, so later items paint over earlier ones.
            for (int i = 0; i < len; i++) {
                GuideItem item = items[i];
                switch (item.contentType) {
                case 0:
                    Drawable d = (Drawable) item.content;
                    d.draw(g);
                    break;
                case 2:
                    String s = (String) item.content;
                    // Canvas.drawText treats y as the text baseline, so a string at y 0 sits
                    // mostly above the view.
                    g.drawText(s, item.x, item.y, paint);
                    break;
                }
            }
        }
    }

    /**
     * 画面项目，描述一个对象的显示布局
     * 
     */
    public static class GuideItem {
        /**
         * 资源ID
         */
        public int resId;
        public int x, y;
        /**
         * Both default to WRAP_CONTENT; the four-argument constructor keeps these, and onLayout
         * replaces them with the drawable's minimum size.
         */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //内容类型：0 图片，2 文字
        public byte contentType = -1;
        //对齐方式，默认右上角
        public int gravity = Gravity.RIGHT| Gravity.TOP;
        /**
         * Holds the Drawable or String that GuideView loads from resId; onLayout and onDraw cast
         * it according to contentType.
         */
        private Object content;

        public GuideItem(int x, int y, int resId, byte contentType) {
            this.resId = resId;
            this.x = x;
            this.y = y;
            this.contentType = contentType;
        }

        public GuideItem(int x, int y, int resId, byte contentType, int width,
                int height) {
            this(x, y, resId, contentType);
            // Negative sizes are accepted only when equal to WRAP_CONTENT (-2) or FILL_PARENT
            // (-1), so -3, for instance, throws; && binds tighter than ||, so each side checks one
            // dimension.
            if (width < 0
                    && ViewGroup.LayoutParams.WRAP_CONTENT != width
                    && ViewGroup.LayoutParams.FILL_PARENT != width
                    || height < 0
                    && ViewGroup.LayoutParams.WRAP_CONTENT != height
                    && ViewGroup.LayoutParams.FILL_PARENT != height) {
                throw new IllegalArgumentException();
            }
            this.width = width;
            this.height = height;
        }
    }
}
