package zzw.library.base;

import io.reactivex.disposables.CompositeDisposable;
import zzw.library.http.api.RowsWrapper;
import zzw.library.http.api.RowsWrapperList;

/**
 * V is left unbounded: BaseMvpActivity binds itself through a raw presenter type.
 */
public abstract class BaseMvpPresenter<V> {

    protected V mView;

    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @SuppressWarnings("unchecked")
    public void setView(Object view) {
        mView = (V) view;
    }

    /** A reply counts only with code 200; callers show their own message otherwise. */
    public boolean check(RowsWrapper<?> wrapper) {
        return wrapper != null && wrapper.getCode() == 200;
    }

    public boolean check(RowsWrapperList<?> wrapper) {
        return wrapper != null && wrapper.getCode() == 200;
    }

    public void unSubscription() {
        mCompositeDisposable.clear();
    }
}
