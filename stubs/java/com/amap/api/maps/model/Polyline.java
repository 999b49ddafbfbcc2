// Stand-in for AMap's polyline (not served): holds its options; remove() takes it off its map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions mOptions;
    private final List<Polyline> mOwner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
