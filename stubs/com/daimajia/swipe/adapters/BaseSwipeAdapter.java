// Stand-in for the daimajia swipe library's list adapter: a BaseAdapter whose rows hold a
// SwipeLayout. Subclasses give getSwipeLayoutResourceId(position), generateView(position, parent)
// (a new row) and fillValues(position, row); the adapter remembers which positions are open, keeps
// one row open at a time and restores the state when a row view is reused.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    private final WeakHashMap<SwipeLayout, Integer> positions = new WeakHashMap<>();
    private final Set<Integer> openPositions = new HashSet<>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) v = generateView(position, parent);
        final SwipeLayout swipe = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        // A row without this SwipeLayout is only filled in this stub; the library throws
        // IllegalStateException instead.
        if (swipe != null) {
            if (!positions.containsKey(swipe)) {
                swipe.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        closeAllExcept(layout);
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        Integer p = positions.get(layout);
                        if (p != null) openPositions.add(p);
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        Integer p = positions.get(layout);
                        if (p != null) openPositions.remove(p);
                    }
                });
            }
            positions.put(swipe, position);
            if (openPositions.contains(position)) {
                if (swipe.getOpenStatus() != SwipeLayout.Status.Open) swipe.open(false);
            } else if (swipe.getOpenStatus() != SwipeLayout.Status.Close) {
                swipe.close(false);
            }
        }
        fillValues(position, v);
        return v;
    }

    /** Closes every open row. */
    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout s : new ArrayList<>(positions.keySet())) {
            if (s.getOpenStatus() != SwipeLayout.Status.Close) s.close();
        }
    }

    /** Closes every open row but this one. */
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : new ArrayList<>(positions.keySet())) {
            if (s != layout && s.getOpenStatus() != SwipeLayout.Status.Close) s.close();
        }
    }

    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> out = new ArrayList<>();
        for (SwipeLayout s : positions.keySet()) {
            if (s.getOpenStatus() == SwipeLayout.Status.Open) out.add(s);
        }
        return out;
    }
}
