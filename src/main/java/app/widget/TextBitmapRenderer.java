/*
 * Draws one line of text into a Bitmap so RemoteViews can show it with a chosen font. Results are
 * kept in BITMAP_CACHE under a key built from every input. Fonts are loaded lazily into two static
 * fields that later calls reuse.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.talrovan.widget.R;

import arsenal.widget.util.WidgetUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import results.Failure;

/** رندر متن روی Bitmap برای RemoteViews. */
public final class TextBitmapRenderer {
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;
    /**
     * Access order makes get() refresh an entry. BitmapLruCache evicts the least recently used
     * entry once the size passes 96.
     */
    public static final BitmapLruCache BITMAP_CACHE = new BitmapLruCache(32, 0.75f, true);

    public static Bitmap renderText(Context context, String text, float textSize, int color, boolean bold, float maxWidth) {
        Object font;
        Intrinsics.checkNotNullParameter(text, "text");
        float density = context.getResources().getDisplayMetrics().density;
        // The key covers every argument that changes the pixels, and the display density.
        String cacheKey = text + "|" + textSize + "|" + color + "|" + bold + "|" + maxWidth + "|" + density;
        Bitmap cached = BITMAP_CACHE.get(cacheKey);
        // A recycled bitmap cannot be drawn, so it is treated as a miss and re-rendered.
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeface = bold ? boldTypeface : regularTypeface;
        if (typeface == null) {
            try {
                font = context.getResources().getFont(bold ? R.font.inter_bold : R.font.inter_regular);
            } catch (Throwable error) {
                font = WidgetUtils.createFailure(error);
            }
            // اگر فونت بارگذاری نشد، فونت پیش‌فرض سیستم
            typeface = (Typeface) (font instanceof Failure ? Typeface.create(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL) : font);
            if (bold) {
                boldTypeface = typeface;
            } else {
                regularTypeface = typeface;
            }
            Intrinsics.checkNotNull(typeface);
        }
        textPaint.setTypeface(typeface);
        // Sizes arrive in density-independent units. For example, 13 at density 2.0 gives a 26 px
        // text size and a maxWidth of 180 gives 360 px.
        textPaint.setTextSize(textSize * density);
        textPaint.setColor(color);
        int maxWidthPx = (int) (maxWidth * density);
        if (maxWidthPx < 1) {
            maxWidthPx = 1;
        }
        // Blank text becomes a single space so the layout still has a line height. Text wider than
        // the limit is cut with an ellipsis at the end.
        CharSequence ellipsized = TextUtils.ellipsize(StringsKt.isBlank(text) ? " " : text, textPaint, maxWidthPx, TextUtils.TruncateAt.END);
        // The bitmap is only as wide as the measured text, kept between 1 and the width limit.
        int width = RangesKt.coerceIn((int) Math.ceil(Layout.getDesiredWidth(ellipsized, textPaint)), 1, maxWidthPx);
        StaticLayout layout = StaticLayout.Builder.obtain(ellipsized, 0, ellipsized.length(), textPaint, width).setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).setMaxLines(1).build();
        Intrinsics.checkNotNullExpressionValue(layout, "build(...)");
        int height = layout.getHeight();
        // Height is held at least at 1 because a zero dimension cannot be used to create a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height >= 1 ? height : 1, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        layout.draw(new Canvas(bitmap));
        BITMAP_CACHE.put(cacheKey, bitmap);
        return bitmap;
    }
}
