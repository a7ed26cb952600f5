/*
 * Holds one news entry as an immutable value: its id, title, category name and slug, article slug
 * and an optional date. The entry is compared, hashed and printed field by field.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

public final class NewsItem {
    public final String catName;
    public final String catSlug;
    public final String date;
    public final int id;
    public final String slug;
    public final String title;

    /**
     * No argument is checked here, yet hashCode calls hashCode on title, catName, catSlug and slug
     * directly. Those four must therefore be non-null for hashing to work; only date may be null.
     */
    public NewsItem(int id, String title, String catName, String catSlug, String slug, String date) {
        this.id = id;
        this.title = title;
        this.catName = catName;
        this.catSlug = catSlug;
        this.slug = slug;
        this.date = date;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewsItem)) {
            return false;
        }
        NewsItem newsItem = (NewsItem) obj;
        if (this.id != newsItem.id || !Intrinsics.areEqual(this.title, newsItem.title) || !Intrinsics.areEqual(this.catName, newsItem.catName) || !Intrinsics.areEqual(this.catSlug, newsItem.catSlug) || !Intrinsics.areEqual(this.slug, newsItem.slug) || !Intrinsics.areEqual(this.date, newsItem.date)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order equals compares them, multiplying by 31 between
        // steps; a null date adds 0.
        int hash = Integer.hashCode(this.id) * 31;
        hash = (this.title.hashCode() + hash) * 31;
        hash = (this.catName.hashCode() + hash) * 31;
        hash = (this.catSlug.hashCode() + hash) * 31;
        hash = (this.slug.hashCode() + hash) * 31;
        String date = this.date;
        return hash + (date == null ? 0 : date.hashCode());
    }

    @Override
    public final String toString() {
        return "NewsItem(id=" + this.id + ", title=" + this.title + ", catName=" + this.catName + ", catSlug=" + this.catSlug + ", slug=" + this.slug + ", date=" + this.date
                + ")";
    }
}
