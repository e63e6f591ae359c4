/*
 * Gives each tab page the layout from provideLayout, bound with ButterKnife, and keeps the page's
 * Rx subscriptions in one CompositeSubscription tied to the view's life.
 */
package com.lanbelio.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the tab pages: inflates provideLayout(), binds its views and unsubscribes its Rx work
 * when the view goes.
 */
public abstract class BaseFragment extends Fragment {
    private CompositeSubscription subscriptions;

    protected abstract int provideLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(provideLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            // Reset to null so a view made again later gets a new composite; an unsubscribed one
            // would at once unsubscribe every later addition.
            subscriptions = null;
        }
    }

    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }
}
