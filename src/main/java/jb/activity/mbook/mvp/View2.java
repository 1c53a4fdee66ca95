/*
 * Declares the callbacks a view offers its presenter: receiving the presenter, toasts, and numeric
 * dialog and notification codes.
 */
package jb.activity.mbook.mvp;

public interface View2<T> {
    void setPresenter(T presenter);
    void showToast(String msg);
    void showDialog(int what);
    void notifyActivity(int what);
}
