/*
 * Holds one episode as an immutable value of title, subtitle and URL, all non-null, with equality
 * and hashing over all three fields.
 */
package app.tvplayer;

import kotlin.jvm.internal.Intrinsics;

public final class EpisodeItem {
    public final String title;
    public final String subtitle;
    public final String url;

    public EpisodeItem(String title, String subtitle, String url) {
        // A null argument is rejected by throwing, so the other members can use the fields without
        // null checks.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        Intrinsics.checkNotNullParameter(url, "url");
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EpisodeItem)) {
            return false;
        }
        EpisodeItem other = (EpisodeItem) obj;
        return Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.subtitle, other.subtitle) && Intrinsics.areEqual(this.url, other.url);
    }

    public final int hashCode() {
        // Works out to (title*31 + subtitle)*31 + url, which is consistent with equals because it
        // uses the same three fields.
        return this.url.hashCode() + (this.title.hashCode() * 31 + this.subtitle.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TvEpisodeItem(title=");
        sb.append(this.title);
        sb.append(", subtitle=");
        sb.append(this.subtitle);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(")");
        return sb.toString();
    }
}
