package com.dravefen.scan.utils;

import android.graphics.Rect;

import java.util.Comparator;

public class ComparatorRect implements Comparator<Rect> {

    @Override
    public int compare(Rect lhs, Rect rhs) {
        // Sorts by row; equal centers compare as equal.
        return Integer.compare(lhs.centerY(), rhs.centerY());
    }

}
