/*
 * Holds a view and, when that view is non-null, passes itself to the view's setPresenter during
 * construction. onDetach is an empty hook for subclasses.
 */
package jb.activity.mbook.mvp;

public class BasePresenter <U extends View2> {

    U view;

    public BasePresenter(U view){

        this.view = view;
        if(view != null){
            view.setPresenter(this);
        }
    }

    public U getView(){
        return view;
    }

    protected  void onDetach(){
    }
}
