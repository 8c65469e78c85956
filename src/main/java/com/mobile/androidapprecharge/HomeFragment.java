/*
 * Builds the home services grid from two parallel arrays of titles and drawables. It shows a
 * chosen subset plus a More tile in three columns and filters the grid through the adapter as the
 * search text changes. GridViewAdapterAll receives both the shown list and the full list, together
 * with this fragment.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    RecyclerView rvServices;
    EditText etSearch;
    ProgressBar progressBar;
    GridViewAdapterAll mGridAdapter;
    ArrayList<GridItem> shownList, allList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        rvServices = (RecyclerView) rootView.findViewById(R.id.rvServices);
        etSearch = (EditText) rootView.findViewById(R.id.etSearch);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // allTitles and allImages are parallel: index i of one belongs with index i of the other,
        // so both must keep the same length and order, and the build loop runs over allTitles'
        // length.
        String[] allTitles = new String[]{
                "Add Money", "Prepaid Recharge", "DTH", "Postpaid Recharge", "Data Card",
                "DTH Connection", "Electricity Bill", "FASTag", "Landline", "Broadband",
                "Piped Gas", "Book A Cylinder", "Insurance", "Water", "Loan Repayment",
                "Credit Card", "Google Play", "Cable TV", "Municipal Tax", "Money transfer"
        };
        int[] allImages = new int[]{
                R.drawable.ic_add_money_new, R.drawable.prepaid, R.drawable.dth, R.drawable.postpaid, R.drawable.datacard,
                R.drawable.dthconn, R.drawable.electricity3, R.drawable.fastag, R.drawable.landline2, R.drawable.broadband,
                R.drawable.gas2, R.drawable.cylinder, R.drawable.insurance, R.drawable.water, R.drawable.loan,
                R.drawable.creditcard, R.drawable.googleplay, R.drawable.cabletv, R.drawable.municipaltax, R.drawable.money_2
        };
        // the home screen shows a few of them, the "More" tile opens all
        int[] shown = new int[]{1, 2, 6, 9, 13, 7, 17, 19};

        allList = new ArrayList<>();
        for (int i = 0; i < allTitles.length; i++) {
            GridItem item = new GridItem();
            item.setTitle(allTitles[i]);
            item.setOpimage(allImages[i]);
            allList.add(item);
        }
        shownList = new ArrayList<>();
        // Each index picks from allList, so shown tiles are the same GridItem objects as in the
        // full list; for example, 1 gives Prepaid Recharge and 19 gives Money transfer. Every
        // value must be below 20, the length of allTitles.
        for (int i : shown) {
            shownList.add(allList.get(i));
        }
        // The More tile gets a title only; no image is set on it.
        GridItem more = new GridItem();
        more.setTitle("More");
        shownList.add(more);

        // With three columns, the eight picked tiles plus More fill three rows.
        rvServices.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mGridAdapter = new GridViewAdapterAll(getActivity(), shownList, allList, this);
        rvServices.setAdapter(mGridAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change shows the progress bar and then starts a new filter run with
                // the full query text.
                progressBar.setVisibility(View.VISIBLE);
                mGridAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }
}
