/*
 * Drives a grid of service tiles in a RecyclerView and opens a screen for each tapped tile.
 * onBindViewHolder fills each cell from a GridItem's title and image and wires taps to clickfn,
 * which picks the destination by matching the title string. A tile titled "More" instead shows
 * only its larger title view, and tapping it opens a dialog holding a second instance of this
 * adapter over the total item list. The Filter narrows the shown list by a case-insensitive title
 * substring, always searching the snapshot taken at construction, and rewrites the shown list in
 * place. The Context is cast to Activity for view lookups and dialogs, so it must be an Activity.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter and Filterable source for the tile grid; the AdapterView item-click interface is
 * implemented with an empty body because taps are handled by listeners set on each cell's views.
 */
public class GridViewAdapterAll extends RecyclerView.Adapter<GridViewAdapterAll.ExampleViewHolder> implements Filterable,AdapterView.OnItemClickListener {
    /**
     * Each field holds only the most recently built dialog of its kind; opening a dialog again
     * overwrites it, and close handlers dismiss whatever the field holds when they run.
     */
    AlertDialog alertDialog, alertDialog3;
    /**
     * The list the grid displays: the same object the caller passed in, not a copy, so the clear
     * and addAll in publishResults change the caller's list too.
     */
    private List<GridItem> exampleList;
    /**
     * Snapshot copied from the shown list at construction; filtering always searches this, so
     * items added to the caller's list later are never found by a search.
     */
    private List<GridItem> exampleListFull;
    /**
     * Items handed to the "More" dialog's nested adapter; this adapter's filter never touches it.
     */
    private List<GridItem> exampleListTotal;
    SharedPreferences SharedPrefs, SharedPrefs2;
    private Context mContext;
    /**
     * Found in the host Activity during binding and hidden when filter results are published.
     */
    ProgressBar mProgressBar;
    HomeFragment myFragmentNew;

    /**
     * Stores the shown and total lists by reference but copies the shown list into the search
     * snapshot; an empty shown list gives an empty snapshot, so every search then returns nothing.
     */
    GridViewAdapterAll(Context context, List<GridItem> gridItemList, List<GridItem> gridItemListPassed, HomeFragment myFragmentNew) {

        exampleList = gridItemList;
        exampleListTotal = gridItemListPassed;
        exampleListFull = new ArrayList<>(exampleList);
        mContext = context;
        this.myFragmentNew = myFragmentNew;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Caches the title, the larger "More" title and the GIF image view of one row_layout7 cell so
     * binding skips repeated lookups.
     */
    class ExampleViewHolder extends RecyclerView.ViewHolder {
        TextView amenitiesName;
        LinearLayout tvTitleBig;
        pl.droidsonroids.gif.GifImageView amenitiesImage;

        ExampleViewHolder(View itemView) {
            super(itemView);
            amenitiesName = itemView.findViewById(R.id.tvTitle);
            tvTitleBig = itemView.findViewById(R.id.tvTitleBig);
            amenitiesImage = itemView.findViewById(R.id.tvPhoto);
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the parent is
     * still passed so the row's layout params resolve.
     */
    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflating recycler item view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout7, parent, false);

        return new ExampleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExampleViewHolder holder, final int position) {

        // Looked up again on every bind, so the field refers to the progress bar of whichever
        // Activity this Context is.
        mProgressBar = ((Activity) mContext).findViewById(R.id.progressBar);

        SharedPrefs = mContext.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        SharedPrefs2 = mContext.getSharedPreferences(
                "MyPrefs2", Context.MODE_PRIVATE);
        // set item into view
        final GridItem currentItem = exampleList.get(position);
        // The trimmed title is rendered through Html.fromHtml, so any markup in a title shows as
        // styled text rather than raw tags.
        holder.amenitiesName.setText(Html.fromHtml("" + currentItem.getTitle().trim()));
        holder.amenitiesImage.setImageResource(currentItem.getOpimage());
        // the "More" tile only shows the larger title that opens the full list
        if ("More".equalsIgnoreCase(currentItem.getTitle().trim())) {
            holder.amenitiesName.setVisibility(View.GONE);
            holder.amenitiesImage.setVisibility(View.GONE);
            holder.tvTitleBig.setVisibility(View.VISIBLE);
        } else {
            // Every branch sets all three visibilities because holders are recycled: a holder last
            // bound to "More" would otherwise keep its title and image hidden when reused for a
            // normal tile.
            holder.amenitiesName.setVisibility(View.VISIBLE);
            holder.amenitiesImage.setVisibility(View.VISIBLE);
            holder.tvTitleBig.setVisibility(View.GONE);
        }
        // Title and image both route to clickfn with the item captured at this bind; rebinding a
        // recycled holder replaces these listeners, so a tap always uses the item currently shown.
        holder.amenitiesName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickfn(currentItem, holder);

            }
        });
        holder.amenitiesImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                clickfn(currentItem, holder);


            }


        });
        // Only visible on the "More" tile, so this is the sole way the full-list dialog opens.
        holder.tvTitleBig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showCustomDialogAmenities();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, which shrinks and grows as filter results replace its contents.
        return exampleList.size();
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    /**
     * Per the Android Filter contract, performFiltering runs on a worker thread and publishResults
     * on the main thread, so only publishResults touches the views and the shown list.
     */
    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<GridItem> filteredList = new ArrayList<>();

            // A null or empty query restores the whole snapshot. A query of only spaces also does:
            // "  " has length 2, trims to "", and every title contains "".
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(exampleListFull);
            } else {
                // The query is lowercased and trimmed, but titles are only lowercased; the query "
                // dt " becomes "dt" and matches "DTH" and "DTH Connection" but not "Water".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (GridItem item : exampleListFull) {
                    if (item.getTitle().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mProgressBar.setVisibility(View.GONE);
            // Replaces the contents in place instead of swapping in a new list, since getItemCount
            // and binding read this same list object.
            exampleList.clear();
            exampleList.addAll((List) results.values);

            // Redraws every cell, because the filter result carries no record of which positions
            // changed.
            notifyDataSetChanged();
        }
    };

    /**
     * Chooses a destination by exact, case-sensitive, untrimmed comparison of the title against an
     * English label and three alternate strings per branch; the first matching branch wins and an
     * unmatched title shows a "Coming soon" toast. Most branches open SelectOperator with
     * "rechargetypelang", a label read from string resources, and "rechargetype", a fixed key that
     * does not change with the app's language. Unlike the "More" check in onBindViewHolder, no
     * trim or case folding happens here, so "dth" or "DTH " falls through to the toast.
     */
    public void clickfn(GridItem currentItem, ExampleViewHolder holder2) {


        // Add Money opens its own screen with no extras.
        if (currentItem.getTitle().equals("Add Money") || currentItem.getTitle().equals("\u0aaa\u0ac8\u0ab8\u0abe \u0a89\u0aae\u0ac7\u0ab0\u0acb") || currentItem.getTitle().equals("\u092a\u0948\u0938\u0947 \u091c\u094b\u0921\u093c\u0947\u0902") || currentItem.getTitle().equals("\u092a\u0948\u0938\u0947 \u091c\u094b\u0921\u093e")) {
            Intent intent = new Intent(mContext, Addmoney.class);
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Prepaid Recharge") || currentItem.getTitle().equals("\u0aaa\u0acd\u0ab0\u0ac0\u0aaa\u0ac7\u0aa1 \u0ab0\u0abf\u0a9a\u0abe\u0ab0\u0acd\u0a9c") || currentItem.getTitle().equals("\u092a\u094d\u0930\u0940\u092a\u0947\u0921 \u0930\u093f\u091a\u093e\u0930\u094d\u091c") || currentItem.getTitle().equals("\u092a\u094d\u0930\u0940\u092a\u0947\u0921 \u0930\u093f\u091a\u093e\u0930\u094d\u091c")) {
            // The resource label is for display and follows the app's language, while the fixed
            // "Mobile" key stays the same in every language.
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.Prepaid));
            intent.putExtra("rechargetype", "Mobile");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("DTH") || currentItem.getTitle().equals("\u0aa1\u0ac0\u0a9f\u0ac0\u0a8f\u0a9a \u0ab0\u0abf\u0a9a\u0abe\u0ab0\u0acd\u0a9c") || currentItem.getTitle().equals("\u0921\u0940\u091f\u0940\u090f\u091a \u0930\u093f\u091a\u093e\u0930\u094d\u091c") || currentItem.getTitle().equals("\u0921\u0940\u091f\u0940\u090f\u091a \u0930\u093f\u091a\u093e\u0930\u094d\u091c")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.DTH));
            intent.putExtra("rechargetype", "DTH");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Postpaid Recharge") || currentItem.getTitle().equals("\u0aaa\u0acb\u0ab8\u0acd\u0a9f\u0aaa\u0ac7\u0a87\u0aa1 \u0ab0\u0abf\u0a9a\u0abe\u0ab0\u0acd\u0a9c") || currentItem.getTitle().equals("\u092a\u094b\u0938\u094d\u091f\u092a\u0947\u0921 \u0930\u093f\u091a\u093e\u0930\u094d\u091c") || currentItem.getTitle().equals("\u092a\u094b\u0938\u094d\u091f\u092a\u0947\u0921 \u0930\u093f\u091a\u093e\u0930\u094d\u091c")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.Postpaid));
            intent.putExtra("rechargetype", "Postpaid");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Data Card") || currentItem.getTitle().equals("\u0aa1\u0ac7\u0a9f\u0abe\u0a95\u0abe\u0ab0\u0acd\u0aa1") || currentItem.getTitle().equals("\u0921\u0947\u091f\u093e \u0915\u093e\u0930\u094d\u0921") || currentItem.getTitle().equals("\u0921\u0947\u091f\u093e\u0915\u093e\u0930\u094d\u0921")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.DataCard));
            intent.putExtra("rechargetype", "Data Card");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("DTH Connection") || currentItem.getTitle().equals("\u0aa1\u0ac0\u0a9f\u0ac0\u0a8f\u0a9a \u0a95\u0aa8\u0ac7\u0a95\u0acd\u0ab6\u0aa8") || currentItem.getTitle().equals("\u0921\u0940\u091f\u0940\u090f\u091a \u0915\u0928\u0947\u0915\u094d\u0936\u0928") || currentItem.getTitle().equals(">\u0921\u0940\u091f\u0940\u090f\u091a \u0915\u0928\u0947\u0915\u094d\u0936\u0928")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.DTHConnection));
            intent.putExtra("rechargetype", "DTH Connection");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Electricity Bill") || currentItem.getTitle().equals("\u0ab5\u0ac0\u0a9c\u0ab3\u0ac0 \u0aac\u0abf\u0ab2") || currentItem.getTitle().equals("\u092c\u093f\u091c\u0932\u0940 \u0915\u093e \u092c\u093f\u0932") || currentItem.getTitle().equals("\u0935\u0940\u091c \u092c\u093f\u0932")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.ElectricityBill));
            intent.putExtra("rechargetype", "Electricity");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("FASTag") || currentItem.getTitle().equals("\u0aab\u0abe\u0ab8\u0a9f\u0ac7\u0a97") || currentItem.getTitle().equals("\u092b\u093e\u0938\u091f\u0948\u0917") || currentItem.getTitle().equals("\u092b\u093e\u0938\u091f\u0945\u0917")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.fastagname));
            intent.putExtra("rechargetype", "FASTag");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Landline") || currentItem.getTitle().equals("\u0ab2\u0ac7\u0aa8\u0acd\u0aa1\u0ab2\u0abe\u0a87\u0aa8") || currentItem.getTitle().equals("\u0932\u0948\u0902\u0921\u0932\u093e\u0907\u0928") || currentItem.getTitle().equals("\u0932\u0901\u0921\u0932\u093e\u0908\u0928")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.Landline));
            intent.putExtra("rechargetype", "Landline");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Broadband") || currentItem.getTitle().equals("\u0aac\u0acd\u0ab0\u0acb\u0aa1\u0aac\u0ac7\u0aa8\u0acd\u0aa1") || currentItem.getTitle().equals("\u092c\u094d\u0930\u0949\u0921\u092c\u0901\u0921") || currentItem.getTitle().equals("\u092c\u094d\u0930\u0949\u0921\u092c\u0948\u0902\u0921")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.Broadband));
            intent.putExtra("rechargetype", "Broadband");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Piped Gas") || currentItem.getTitle().equals("\u0aaa\u0abe\u0a87\u0aaa\u0aa1 \u0a97\u0ac7\u0ab8") || currentItem.getTitle().equals("\u092a\u093e\u0907\u092a\u094d\u0921 \u0917\u0948\u0938") || currentItem.getTitle().equals("\u092a\u093e\u0908\u092a \u0917\u0945\u0938")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.PipedGas));
            intent.putExtra("rechargetype", "Piped Gas");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Book A Cylinder") || currentItem.getTitle().equals("\u0ab8\u0abf\u0ab2\u0abf\u0aa8\u0acd\u0aa1\u0ab0 \u0aac\u0ac1\u0a95 \u0a95\u0ab0\u0acb") || currentItem.getTitle().equals("\u092c\u0941\u0915 \u090f \u0938\u093f\u0932\u0947\u0902\u0921\u0930") || currentItem.getTitle().equals("\u092c\u0941\u0915 \u0938\u093f\u0932\u0947\u0902\u0921\u0930")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.BookACylinder));
            intent.putExtra("rechargetype", "Book A Cylinder");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Insurance") || currentItem.getTitle().equals("\u0ab5\u0ac0\u0aae\u0abe") || currentItem.getTitle().equals("\u092c\u0940\u092e\u093e") || currentItem.getTitle().equals("\u0935\u093f\u092e\u093e")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.Insurance));
            intent.putExtra("rechargetype", "Insurance");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Water") || currentItem.getTitle().equals("\u0aaa\u0abe\u0aa3\u0ac0") || currentItem.getTitle().equals("\u092a\u093e\u0928\u0940") || currentItem.getTitle().equals("\u092a\u093e\u0923\u0940")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.Water));
            intent.putExtra("rechargetype", "Water");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Loan Repayment") || currentItem.getTitle().equals("\u0ab2\u0acb\u0aa8 \u0a9a\u0ac1\u0a95\u0ab5\u0aa3\u0ac0") || currentItem.getTitle().equals("\u090b\u0923 \u092d\u0941\u0917\u0924\u093e\u0928") || currentItem.getTitle().equals("\u0915\u0930\u094d\u091c \u092a\u0930\u0924\u092b\u0947\u0921")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.LoanRepayment));
            intent.putExtra("rechargetype", "Loan Repayment");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Credit Card") || currentItem.getTitle().equals("\u0a95\u0acd\u0ab0\u0ac7\u0aa1\u0ac0\u0a9f \u0a95\u0abe\u0ab0\u0acd\u0aa1") || currentItem.getTitle().equals("\u0915\u094d\u0930\u0947\u0921\u093f\u091f \u0915\u093e\u0930\u094d\u0921") || currentItem.getTitle().equals("\u0915\u094d\u0930\u0947\u0921\u0940\u091f \u0915\u093e\u0930\u094d\u0921")) {
            // Credit Card and Google Play open dedicated screens without extras instead of going
            // through SelectOperator.
            Intent intent = new Intent(mContext, ActivityCreditCard.class);
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Google Play") || currentItem.getTitle().equals("\u0a97\u0ac2\u0a97\u0ab2 \u0aaa\u0acd\u0ab2\u0ac7") || currentItem.getTitle().equals("\u0917\u0942\u0917\u0932 \u092a\u094d\u0932\u0947") || currentItem.getTitle().equals("\u0917\u0941\u0917\u0932 \u092a\u094d\u0932\u0947")) {
            Intent intent = new Intent(mContext, ActivityGooglePlay.class);
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Cable TV") || currentItem.getTitle().equals("\u0a95\u0ac7\u0aac\u0ab2 \u0a9f\u0ac0\u0ab5\u0ac0") || currentItem.getTitle().equals("\u0915\u0947\u092c\u0932 \u091f\u0940\u0935\u0940") || currentItem.getTitle().equals("\u0915\u0947\u092c\u0932 \u091f\u0940\u0935\u094d\u0939\u0940")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.CableTV));
            intent.putExtra("rechargetype", "Cable TV");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Municipal Tax") || currentItem.getTitle().equals("\u0aae\u0acd\u0aaf\u0ac1\u0aa8\u0abf\u0ab8\u0abf\u0aaa\u0ab2 \u0a9f\u0ac7\u0a95\u0acd\u0ab8") || currentItem.getTitle().equals("\u0928\u0917\u0930 \u0915\u0930") || currentItem.getTitle().equals("\u092e\u0928\u092a\u093e \u0915\u0930")) {
            Intent intent = new Intent(mContext, SelectOperator.class);
            intent.putExtra("rechargetypelang", mContext.getResources().getString(R.string.MunicipalTax));
            intent.putExtra("rechargetype", "Municipal Tax");
            mContext.startActivity(intent);
        } else if (currentItem.getTitle().equals("Money transfer") || currentItem.getTitle().equals("\u0aae\u0aa8\u0ac0 \u0a9f\u0acd\u0ab0\u0abe\u0aa8\u0acd\u0ab8\u0aab\u0ab0") || currentItem.getTitle().equals("\u092e\u0928\u0940 \u091f\u094d\u0930\u093e\u0902\u0938\u092b\u0930") || currentItem.getTitle().equals("\u092a\u0948\u0938\u0947 \u0939\u0938\u094d\u0924\u093e\u0902\u0924\u0930\u0923")) {
            // Money transfer opens the send-money screen rather than SelectOperator.
            Intent intent = new Intent(mContext, SendMoney.class);
            intent.putExtra("rechargetype", "Insurance");
            mContext.startActivity(intent);
        } else {
            // Reached by any title that matches no branch exactly, including known labels with
            // extra spaces or different letter case.
            Toast.makeText(mContext, "Coming soon", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a dismissible dialog showing every item in the total list as a three-column grid,
     * driven by a new instance of this adapter. That nested adapter gets the total list as both
     * its shown list and its snapshot source, and its tile taps go through its own clickfn, so
     * tapping a tile in the dialog starts the screen without closing the dialog.
     */
    private void showCustomDialogAmenities() {
        /* Initializing the custom dialog box*/
        ViewGroup viewGroup = ((Activity) mContext).findViewById(android.R.id.content);
        // The content view is passed only so the dialog layout's params resolve; attachToRoot
        // false leaves attaching to the dialog.
        View dialogView2 = LayoutInflater.from(mContext).inflate(R.layout.dialog_light, viewGroup, false);
        ImageButton bt_close = dialogView2.findViewById(R.id.bt_close);
        final ProgressBar pBar2 = dialogView2.findViewById(R.id.pBar2);
        RecyclerView rvAmenities2 = dialogView2.findViewById(R.id.rvAmenities2);
        GridLayoutManager layoutManager2 = new GridLayoutManager(mContext, 3);
        rvAmenities2.setLayoutManager(layoutManager2);
        // Tells RecyclerView that item changes do not resize the list view itself, so it can skip
        // a full layout pass when they happen.
        rvAmenities2.setHasFixedSize(true);
        //Creating the AlertDialog Instance
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.NewDialog);
        builder.setCancelable(true);
        builder.setView(dialogView2);
        alertDialog = builder.create();
        alertDialog.show();
        // Passing the same list twice makes it both the nested grid's shown list and its search
        // source; any filtering on that nested adapter would rewrite this adapter's total list in
        // place.
        GridViewAdapterAll mGridAdapter = new GridViewAdapterAll(mContext, exampleListTotal, exampleListTotal, myFragmentNew);
        rvAmenities2.setAdapter(mGridAdapter);
        // The data is already in memory, so the dialog's progress bar is hidden as soon as the
        // adapter is attached.
        pBar2.setVisibility(View.GONE);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows the custom KYC prompt: the positive button closes it and opens the MyKYC screen, and
     * "later" only closes it. setCancelable(true) also lets back or an outside tap dismiss it.
     */
    private void showCustomDialogKyc() {
        /* Initializing the custom dialog box*/
        ViewGroup viewGroup = ((Activity) mContext).findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = ((Activity) mContext).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        final View dialogView = LayoutInflater.from((Activity) mContext).inflate(R.layout.custom_kyc_dialog, viewGroup, false);

        Button button_positive = dialogView.findViewById(R.id.button_positive);
        TextView button_later = dialogView.findViewById(R.id.button_later);
        //Creating the AlertDialog builder instance
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mContext, R.style.NewDialog);
        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialog3 = builder.create();
        alertDialog3.show();
        button_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before starting MyKYC so the prompt is no longer showing when the user
                // returns to this screen.
                alertDialog3.dismiss();

                Intent intent = new Intent(mContext, MyKYC.class);
                mContext.startActivity(intent);

            }
        });
        button_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog3.dismiss();
            }
        });
    }


}
