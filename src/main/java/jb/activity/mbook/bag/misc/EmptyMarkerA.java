/*
 * Declares an empty class with only a no-argument constructor.
 */
package jb.activity.mbook.bag.misc;

public class EmptyMarkerA {

    public EmptyMarkerA() {
    }
}
