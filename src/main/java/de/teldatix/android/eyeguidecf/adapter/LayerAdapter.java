/*
 * Binds an array of halls to a list of text rows, one per hall in array order, and turns a tap on
 * a row into opening that hall's plan through the controller's openUri, with a link built by
 * StringUtils.hallPlanUri from the hall's id and name.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.Hall;
import de.teldatix.android.eyeguidecf.util.StringUtils;

/**
 * The other halls of a hall's group; a tap opens a hall's plan. The list holds no row for the
 * shown hall, so its former index (selectedIndex) marks none.
 */
public class LayerAdapter extends BaseAdapter {

    private final Context context;
    private final Hall[] halls;
    private final BaseFragment.Controller controller;

    public LayerAdapter(Context context, int selectedIndex, Hall[] halls, BaseFragment.Controller controller) {
        this.context = context;
        this.halls = halls;
        this.controller = controller;
    }

    @Override
    public int getCount() {
        return halls.length;
    }

    @Override
    public Hall getItem(int position) {
        return halls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the layout's root must be a TextView for this cast to
        // hold.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_layer, parent, false));
        final Hall hall = halls[position];
        view.setText(hall.getName());
        // A fresh listener on every bind replaces the one a recycled row kept, so a tap opens the
        // hall now shown, not one bound earlier.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openUri(StringUtils.hallPlanUri(hall.getId(), hall.getName()));
            }
        });
        return view;
    }
}
