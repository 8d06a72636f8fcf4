/*
 * A holder for a company row, in two forms. The first keeps the row icon and hides both routing
 * buttons. The second shows both buttons with the given icons and sets no row icon. bind writes
 * the company's title, and the buttons are looked up by id on each call.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.holder;

import android.view.View;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.Company;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewHelper;

/**
 * A company, with buttons to route to its stand or to start there where routing is offered.
 */
public class CompanyViewHolder extends EntityViewHolder {

    public CompanyViewHolder(View view, int iconRes) {
        super(view, iconRes);
        getDestinationButton().setVisibility(View.GONE);
        getStartButton().setVisibility(View.GONE);
    }

    public CompanyViewHolder(View view, int destinationIconRes, int startIconRes) {
        // -1 sets no row icon, because the base class applies an icon only for a resource above
        // zero.
        super(view, -1);
        ViewHelper.findImageView(view, R.id.list_item_company_destination).setImageResource(destinationIconRes);
        ViewHelper.findImageView(view, R.id.list_item_company_start).setImageResource(startIconRes);
        getDestinationButton().setVisibility(View.VISIBLE);
        getStartButton().setVisibility(View.VISIBLE);
    }

    public View getDestinationButton() {
        return getView().findViewById(R.id.list_item_company_destination);
    }

    public View getStartButton() {
        return getView().findViewById(R.id.list_item_company_start);
    }

    @Override
    public void bind(ListEntry entry) {
        // Binding an entry that is not a Company throws ClassCastException here.
        ViewHelper.findTextView(getView(), R.id.list_item_company_name).setText(((Company) entry).getTitle());
    }
}
