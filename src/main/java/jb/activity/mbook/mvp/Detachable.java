/*
 * Declares the single onDetach callback that the presenter contracts extend.
 */
package jb.activity.mbook.mvp;

public interface Detachable {
     void onDetach();
}
