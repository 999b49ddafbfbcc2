// Stand-in for youth Banner's Transformer (not served): names of page-change animations.
package com.youth.banner;

public class Transformer {
    public static final int Stack = 1;
}
