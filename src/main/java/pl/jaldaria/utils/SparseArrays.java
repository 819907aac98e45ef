package pl.jaldaria.utils;

import android.support.v4.util.SparseArrayCompat;

public class SparseArrays {

    /**
     * Drops the cached entries keyed position and above. removeAtRange takes storage indexes, which
     * match keys only while every lower position has an entry, so the first index is looked up.
     */
    public static void removeFrom(SparseArrayCompat<?> cache, int position) {
        int index = cache.indexOfKey(position);
        index = index < 0 ? ~index : index;
        cache.removeAtRange(index, cache.size() - index);
    }
}
