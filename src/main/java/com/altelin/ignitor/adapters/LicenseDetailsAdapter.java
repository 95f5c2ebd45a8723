/*
 * Shows license rows for the catalog's current book in a RecyclerView. The book's access info is
 * looked up in the book's access-info cache, and this picks one of two modes. The first mode is a
 * single whole-book row, used when the book is licensed or its access was not assigned through the
 * store. The second is one row per content item, each with its own access info looked up by item
 * guid. getItemCount and onBindViewHolder test the same condition, so the row count and the rows
 * built always agree. The row button opens the store, either as a web page or inside the store
 * activity with a product path.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.R;
import com.altelin.ignitor.StoreFragmentActivity;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;

public class LicenseDetailsAdapter extends RecyclerView.Adapter<LicenseDetailsAdapter.MyViewHolder> {

    Context context;
    /**
     * True only when the book's access info was found and reports LICENSED; it forces whole-book
     * mode.
     */
    private Boolean bookLicense = false;
    /**
     * Read once when the adapter is built, so a later change to the store's active state is not
     * seen by existing rows.
     */
    private boolean hasStore;
    /**
     * Stays null when the cache has no entry for the key, or when the item list given is empty.
     */
    private AccessInfo bookAccess;
    /**
     * Empty unless the item-list constructor is used, so an adapter built from a book key has no
     * rows when it falls into per-item mode.
     */
    private ArrayList<ContentItem> contentItems = new ArrayList<>();
    private static final String TAG = "LicenseDetailsAdapter";
    /**
     * Has the product guid appended, so guid "abc" gives "/product_by_guid/abc".
     */
    private static final String STORE_URL_EXTENSION = "/product_by_guid/";
    /**
     * The book key selects the book-level entry in the current book's access-info cache.
     */
    public LicenseDetailsAdapter(Context context, String bookValue) {
        this.context = context;
        this.hasStore = Constants.store.isActive();

        bookAccess = (AccessInfo) AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap()
                .get(bookValue);

        if (bookAccess != null &&
                bookAccess.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED)) {
            bookLicense = true;
        }
    }

    /**
     * Only the first item's parent guid is used to find the book-level access info.
     */
    public LicenseDetailsAdapter(Context context, ArrayList<ContentItem> contentItems) {
        this.context = context;
        this.contentItems = contentItems;
        this.hasStore = Constants.store.isActive();

        // With an empty list, bookAccess stays null and bookLicense stays false.
        if(contentItems.size() > 0) {
            ContentItem item = contentItems.get(0);
            bookAccess = (AccessInfo) AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap()
                    .get(item.getParentGuid());
            if (bookAccess != null &&
                    bookAccess.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED)) {
                bookLicense = true;
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View licenseListItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.license_list_item, parent, false);

        return new MyViewHolder(licenseListItem);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Same test as getItemCount. For example, a licensed book whose access came from "Store"
        // (the test ignores case) gets one row with an Update button that opens the store.
        if(bookLicense || !bookAccess.assignedVia.equalsIgnoreCase("store")) {
            if(bookLicense) {
                holder.license_name.setText(AltelinCatalog.getinstance().getCurrentBook().getDisplayName());
                holder.license_details.setText("This whole book has been bought \nValid from " + Utils.getFormattedDate(bookAccess.startDate) + " - " + Utils.getFormattedDate(bookAccess.endDate));
                if (!hasStore) {
                    holder.license_button.setVisibility(View.GONE);
                } else {
                    // Only store-assigned whole-book licenses offer Update; other ways of
                    // assigning hide the button.
                    if(bookAccess.assignedVia.equalsIgnoreCase("store")) {
                        holder.license_button.setText(R.string.update);
                        launchStore(holder, bookAccess.purchasedGuid);
                    } else {
                        holder.license_button.setVisibility(View.GONE);
                    }

                }
            } else {
                // Reached for any status other than LICENSED when the access was not assigned
                // through the store; the row shows the end date and has no button.
                holder.license_name.setText(AltelinCatalog.getinstance().getCurrentBook().getDisplayName());
                holder.license_button.setVisibility(View.GONE);
                holder.license_details.setText("This book has expired on " + Utils.getFormattedDate(bookAccess.endDate) + ". Please contact your Administration.");
            }
        } else {
            // In per-item mode the position indexes contentItems directly, and each item's access
            // comes from the cache under its own guid.
            ContentItem item = contentItems.get(position);

            AccessInfo accessInfo = (AccessInfo) AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap()
                    .get(item.getGuid());

            holder.license_name.setText(item.getName());

            // LICENSED and NOT_STARTED both show dates and Update, EXPIRED shows the end date and
            // Renew, and NOT_LICENSED shows Buy.
            if(accessInfo.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED)) {
                holder.license_details.setText(String.format(context.getString(R.string
                                .license_validity),
                        Utils.getFormattedDate(accessInfo.startDate), Utils.getFormattedDate(accessInfo.endDate)));
                holder.license_button.setText(R.string.update);
            } else if(accessInfo.getAccessForGuid().equals(AccessInfo.LicenseStatus.NOT_STARTED)) {
                holder.license_details.setText(String.format(context.getString(R.string
                                .license_starts_from),
                        Utils.getFormattedDate(accessInfo.startDate), Utils.getFormattedDate(accessInfo.endDate)));
                holder.license_button.setText(R.string.update);
            } else if(accessInfo.getAccessForGuid().equals(AccessInfo.LicenseStatus.EXPIRED)) {
                holder.license_details.setText(String.format(context.getString(R.string
                                .license_expired_on),
                        Utils.getFormattedDate(accessInfo.endDate)));
                holder.license_button.setText(R.string.renew);
            } else if(accessInfo.getAccessForGuid().equals(AccessInfo.LicenseStatus.NOT_LICENSED)) {
                holder.license_details.setText(R.string.license_not_bought);
                holder.license_button.setText(R.string.buy);
            }

            // The click target is the guid that this item's access info records as purchased.
            if(hasStore) {
                launchStore(holder, accessInfo.purchasedGuid);
            } else {
                holder.license_button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the same mode choice as onBindViewHolder: one whole-book row, or
        // one row per content item.
        if(bookLicense || !bookAccess.assignedVia.equalsIgnoreCase("store")) {
            return 1;
        } else {
            return contentItems.size();
        }
    }

    /**
     * Each call sets a new listener on the button, replacing the earlier one. The guid is final
     * because the anonymous listener captures it.
     */
    private void launchStore(MyViewHolder holder, final String guid) {
        holder.license_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This one build opens the store's base URL in an external viewer and ignores the
                // guid.
                if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                    Uri url = Uri.parse(Constants.store.getBaseUrl());
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, url);
                    context.startActivity(storeIntent);
                } else {
                    Intent launchStore = new Intent(context, StoreFragmentActivity.class);
                    // The extra key is the literal constant name, and its value is the product
                    // path plus guid.
                    launchStore.putExtra("STORE_URL_EXTENSION", STORE_URL_EXTENSION + guid);
                    context.startActivity(launchStore);
                }
            }
        });
    }

    /**
     * Holds the three row views, looked up once when each row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView license_name, license_details;
        public Button license_button;

        public MyViewHolder(View view) {
            super(view);
            license_name = (TextView) view.findViewById(R.id.license_name);
            license_details = (TextView) view.findViewById(R.id.license_details);
            license_button = (Button) view.findViewById(R.id.license_buybtn);
        }
    }
}
