package com.altelin.android.lib.pojos;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The spans of a media item that were played, kept as JSON in productive_usages.mile_stones.
 * Each mile stone is {start, end} in the player's time unit.
 */
public class Session {

    private List<Long[]> mile_stones = new ArrayList<Long[]>();

    public Session() {
    }

    public void addMileStone(Long[] mileStone) {
        mile_stones.add(mileStone);
    }

    /** How much of the item was played: the length of the union of the spans, so replays count once. */
    public long getTotal_duration() {
        Long[][] spans = mile_stones.toArray(new Long[0][]);
        Arrays.sort(spans, new Comparator<Long[]>() {
            @Override
            public int compare(Long[] a, Long[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        long total = 0;
        long start = -1;
        long end = -1;
        for (Long[] span : spans) {
            if (span[0] > end) {
                total += end - start;
                start = span[0];
                end = span[1];
            } else if (span[1] > end) {
                end = span[1];
            }
        }
        return total + (end - start);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
