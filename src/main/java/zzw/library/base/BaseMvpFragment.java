/*
 * Base for fragments that inflate the layout from getLayoutId and pair with a presenter obtained
 * from TUtil.getT with index 0. A presenter is fetched in each onViewCreated and given this
 * fragment as its view, and its subscriptions are cleared in onDestroyView.
 */
package zzw.library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import zzw.library.util.TUtil;

/**
 * Mirrors BaseMvpActivity: the presenter is bound once the view exists, then initData() runs
 * before initView().
 */
public abstract class BaseMvpFragment<P extends BaseMvpPresenter> extends Fragment {

    public P presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = TUtil.getT(this, 0);
        // setView runs before initData, so subclasses can use the presenter in both initData and
        // initView.
        presenter.setView(this);
        initData();
        initView();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // clear keeps the composite usable for later subscriptions; the presenter reference
            // stays until the next onViewCreated replaces it.
            presenter.unSubscription();
        }
    }
}
