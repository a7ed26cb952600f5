/*
 * Supplies the rows of a news collection widget from a JSON list kept in the widget preferences
 * file. loadItems reads and parses that list, keeps at most ten entries and swaps them into items,
 * and the platform triggers it through onCreate and onDataSetChanged. getCount, getItemId and
 * getViewAt then all read that same list. Each row draws its title and a category-and-date line as
 * bitmaps and carries an article address in a fill-in intent for taps.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import com.talrovan.widget.R;

import arsenal.widget.util.WidgetUtils;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

import results.Failure;

import store.StripStore;

public final class NewsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    /**
     * Replaced as a whole on every load and on destroy, never edited in place. It starts as an
     * empty list, so the count before the first load is 0.
     */
    public List items;

    public NewsRemoteViewsFactory(Context context) {
        this.context = context;
        this.items = CollectionsKt.emptyList();
    }

    public final void loadItems() {
        String newsJson = this.context.getSharedPreferences("arsenal_widget_prefs", Context.MODE_PRIVATE).getString("news_json", null);
        List result = CollectionsKt.emptyList();
        Collection parsedItems;
        // A missing entry, a parse exception or a Failure result all leave the list empty instead
        // of letting an error escape.
        if (newsJson == null) {
            parsedItems = result;
        } else {
            Object parsed;
            try {
                parsed = StripStore.parseNews(newsJson);
            } catch (Throwable e) {
                parsed = WidgetUtils.createFailure(e);
            }
            parsedItems = (List) (parsed instanceof Failure ? result : parsed);
        }
        // At most the first ten items are shown
        if (10 < parsedItems.size()) {
            // With more than ten parsed entries the copy stops after the tenth, so fifteen entries
            // yield the first ten. Seven entries instead take the else branch and are all copied.
            ArrayList firstItems = new ArrayList<>(10);
            Iterator iterator = parsedItems.iterator();
            int count = 0;
            while (iterator.hasNext()) {
                firstItems.add(iterator.next());
                if (++count == 10) {
                    break;
                }
            }
            int size = firstItems.size();
            if (size != 0) {
                if (size != 1) {
                    result = firstItems;
                } else {
                    result = WidgetUtils.singletonListOf(firstItems.get(0));
                }
            }
        } else {
            result = CollectionsKt.toList(parsedItems);
        }
        this.items = result;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        NewsItem newsItem = (NewsItem) CollectionsKt.getOrNull(this.items, position);
        // When getOrNull yields no item, the position stands in as the id.
        return newsItem != null ? newsItem.id : position;
    }

    @Override
    public final RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public final RemoteViews getViewAt(int position) {
        // An out-of-range position yields a blank row in the same layout instead of an exception.
        NewsItem newsItem = (NewsItem) CollectionsKt.getOrNull(this.items, position);
        Context context = this.context;
        if (newsItem == null) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_news_item);
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_news_item);
        // Text is drawn into a bitmap rather than set as text. The title passes 12.5, the primary
        // colour, true and 230 to TextBitmapRenderer, while the meta line below passes 11, the
        // muted colour, false and the same 230.
        remoteViews.setImageViewBitmap(R.id.widget_news_title_img, TextBitmapRenderer.renderText(context, newsItem.title, 12.5f, context.getColor(R.color.widget_text_primary), true, 230.0f));
        ZoneId tehranZone = PersianDateUtils.TEHRAN_ZONE;
        // A date that is null or cannot be parsed ends up as an empty string, which the blank
        // filter below drops. A parsed date is formatted in the Tehran zone as weekday, day and
        // month name.
        ZonedDateTime dateTime = PersianDateUtils.parseDateTime(newsItem.date);
        String formattedDate;
        if (dateTime != null) {
            formattedDate = PersianDateUtils.formatInTehran("EEEE d MMMM", dateTime);
        } else {
            formattedDate = null;
        }
        if (formattedDate == null) {
            formattedDate = "";
        }
        Iterable metaParts = ArraysKt.asIterable(new String[]{newsItem.catName, formattedDate});
        ArrayList arrayList = new ArrayList();
        Iterator it = metaParts.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Blank parts are dropped before joining, so a missing date leaves no dangling "
            // · ".
            if (!StringsKt.isBlank((String) next)) {
                arrayList.add(next);
            }
        }
        remoteViews.setImageViewBitmap(R.id.widget_news_meta_img, TextBitmapRenderer.renderText(context, String.join(" · ", arrayList), 11.0f, context.getColor(R.color.widget_text_muted), false, 230.0f));
        String slug = newsItem.slug;
        // The category segment is the trimmed category slug, or news when that is empty. The
        // article part is id-slug for a positive id and the trimmed slug alone otherwise; for
        // example, catSlug " ", id 7 and slug " abc " give news/7-abc before the tracking query.
        String catSlug = StringsKt.trim((CharSequence) newsItem.catSlug).toString();
        String category = catSlug.length() == 0 ? "news" : catSlug;
        int id = newsItem.id;
        String url = "https://clubsite.example/articles/" + category + "/"
                + (id > 0 ? id + "-" + StringsKt.trim((CharSequence) slug).toString() : StringsKt.trim((CharSequence) slug).toString())
                + "?utm_source=widget&utm_medium=android&utm_content=news";
        Intent intent = new Intent();
        intent.putExtra("com.talrovan.widget.EXTRA_URL", url);
        // When the row root is tapped, the platform merges this intent into the collection's
        // pending-intent template, so the click handler receives the address in the extra.
        remoteViews.setOnClickFillInIntent(R.id.widget_news_item_root, intent);
        return remoteViews;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids come from NewsItem.id, so rows keep their identity across reloads as long as those
        // ids are unique.
        return true;
    }

    @Override
    public final void onCreate() {
        loadItems();
    }

    @Override
    public final void onDataSetChanged() {
        loadItems();
    }

    @Override
    public final void onDestroy() {
        // Drops the loaded entries; a later onCreate or onDataSetChanged loads them again.
        this.items = CollectionsKt.emptyList();
    }
}
