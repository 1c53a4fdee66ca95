/*
 * Wraps one public, mutable boolean that is set by the constructor.
 */
package jb.activity.mbook.bag.misc;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
