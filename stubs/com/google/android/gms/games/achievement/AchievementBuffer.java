// Stand-in for Google Play Games Services v2 (not served): a closable list of achievements.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = items;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return items.iterator();
    }

    public void close() {
        items = java.util.Collections.emptyList();
    }
}
