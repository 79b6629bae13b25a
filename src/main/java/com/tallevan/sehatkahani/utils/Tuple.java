package com.tallevan.sehatkahani.utils;

/**
 * A class to generate a new Pair of objects based on the given type of objects.
 * @param <firstType> The type of the first object.
 * @param <secondType> The type of the second object.
 */
public class Tuple<firstType,secondType> {
    private firstType first;
    private secondType second;

    public Tuple(firstType first, secondType second) {
        this.first = first;
        this.second = second;
    }

    public firstType getFirst() {
        return first;
    }

    public secondType getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return first+","+second;
    }
}
