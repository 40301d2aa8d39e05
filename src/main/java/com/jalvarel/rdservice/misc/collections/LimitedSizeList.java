package com.jalvarel.rdservice.misc.collections;

import java.util.LinkedList;

/**
 * A linked list that drops its oldest elements once add pushes it past maxSize.
 */
public class LimitedSizeList<K> extends LinkedList<K> {

    private int maxSize;

    public LimitedSizeList(int size) {
        this.maxSize = size;
    }

    @Override
    public boolean add(K k) {
        boolean r = super.add(k);

        // With maxSize 3 and a fourth element added, size 4 gives removeRange(0, 1), which removes
        // the head.
        if (size() > maxSize)
            removeRange(0, size() - maxSize);

        return r;
    }
}
