package com.dravefen.scan.utils;

import android.graphics.Rect;

import java.util.Comparator;

public class ComparatorRect implements Comparator<Rect> {

    @Override
    public int compare(Rect lhs, Rect rhs) {
        // Never returns 0, so equal centers order by argument position; fine for sorting by row.
        return lhs.centerY() < rhs.centerY() ? -1 : 1;
    }

}
