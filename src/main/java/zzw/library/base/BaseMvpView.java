/*
 * Empty marker interface; BaseMvpPresenter does not require its views to implement it.
 */
package zzw.library.base;

public interface BaseMvpView {
}
