/*
 * Builds the home screen's grid of services and launches the matching screen when a tile is
 * tapped. The header shows a welcome line and a news text, both coloured and filled from
 * "MyPrefs". The EnableGateway preference decides whether an AddMoney tile leads the grid. Taps
 * are resolved by the tile's label, and each launch passes a rechargetype extra with request code
 * 2000.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class RechargeFragment extends Fragment {
    /**
     * gridViewImageId and gridViewString line up entry for entry: the icon at index k belongs to
     * the label at index k.
     */
    int[] gridViewImageId;
    SharedPreferences SharedPrefs;
    String[] gridViewString;
    TextView tvNews, tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.recharge_fragment, container, false);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTitle.setText("Welcome to " + getString(R.string.app_name));
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        tvNews = (TextView) rootView.findViewById(R.id.tvNews);
        // The text colour comes from the "color" preference string parsed by Color.parseColor, for
        // example "#FF0000"; the text itself is the "news" preference.
        tvNews.setTextColor(Color.parseColor(SharedPrefs.getString("color", null)));
        tvNews.setText(SharedPrefs.getString("news", null));
        // TextView marquee scrolling runs only while the view is selected, so this starts it when
        // the layout sets a marquee ellipsize.
        tvNews.setSelected(true);
        // The flag is compared ignoring case, so "Yes" or "YES" also adds AddMoney as the first
        // tile; otherwise the grid starts with PrepaidRecharge and has twelve tiles instead of
        // thirteen.
        if (SharedPrefs.getString("EnableGateway", null).equalsIgnoreCase("yes")) {
            gridViewString = new String[]{
                    "AddMoney",
                    "PrepaidRecharge",
                    "DTH",
                    "DataCard",
                    "Postpaid",
                    "Electricity",
                    "DTHConnection",
                    "Landline",
                    "Gas",
                    "Insurance",
                    "Bus",
                    "PanCard",
                    "Moneytransfer",
            };

            gridViewImageId = new int[]{
                    R.drawable.ic_add_money_new,
                    R.drawable.prepaid,
                    R.drawable.dth,
                    R.drawable.datacard,
                    R.drawable.postpaid,
                    R.drawable.electricity3,
                    R.drawable.dthconn,
                    R.drawable.landline2,
                    R.drawable.gas2,
                    R.drawable.insurance,
                    R.drawable.bus,
                    R.drawable.pancard,
                    R.drawable.money_2,
            };
        } else {
            gridViewString = new String[]{
                    "PrepaidRecharge",
                    "DTH",
                    "DataCard",
                    "Postpaid",
                    "Electricity",
                    "DTHConnection",
                    "Landline",
                    "Gas",
                    "Insurance",
                    "Bus",
                    "PanCard",
                    "Moneytransfer",
            };

            gridViewImageId = new int[]{
                    R.drawable.prepaid,
                    R.drawable.dth,
                    R.drawable.datacard,
                    R.drawable.postpaid,
                    R.drawable.electricity3,
                    R.drawable.dthconn,
                    R.drawable.landline2,
                    R.drawable.gas2,
                    R.drawable.insurance,
                    R.drawable.bus,
                    R.drawable.pancard,
                    R.drawable.money_2,
            };
        }
        // The adapter receives both arrays, so any change to one list needs the same change to the
        // other.
        CustomGridViewActivity2 adapterViewAndroid = new CustomGridViewActivity2(getActivity(), gridViewString, gridViewImageId);
        GridView androidGridView = (GridView) rootView.findViewById(R.id.grid_view_image_text);
        androidGridView.setAdapter(adapterViewAndroid);
        // Tiles are matched by label rather than position, so one handler serves both lists even
        // though every position shifts by one when AddMoney is present; with the gateway on
        // PrepaidRecharge is at position 1, without it at position 0.
        androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (gridViewString[i].equals("PrepaidRecharge")) {
                    // Most services open SelectOperator, and the extra can differ from the label:
                    // "DataCard" sends "Data Card" and "DTHConnection" sends "DTH Connection".
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "Mobile");
                    // Every launch here uses request code 2000, so results from all services come
                    // back under one code.
                    startActivityForResult(appInfo, 2000);
                } else if (gridViewString[i].equals("DTH")) {
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "DTH");
                    startActivityForResult(appInfo, 2000);
                } else if (gridViewString[i].equals("DataCard")) {
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "Data Card");
                    startActivityForResult(appInfo, 2000);
                } else if (gridViewString[i].equals("Postpaid")) {
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "Postpaid");
                    startActivityForResult(appInfo, 2000);
                } else if (gridViewString[i].equals("Electricity")) {
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "Electricity");
                    startActivityForResult(appInfo, 2000);
                } else if (gridViewString[i].equals("Gas")) {
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "Gas");
                    startActivityForResult(appInfo, 2000);
                } else if (gridViewString[i].equals("Insurance")) {
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "Insurance");
                    startActivityForResult(appInfo, 2000);
                } else if (gridViewString[i].equals("DTHConnection")) {
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "DTH Connection");
                    startActivityForResult(appInfo, 2000);
                } else if (gridViewString[i].equals("Moneytransfer")) {
                    // Money transfer opens SendMoney instead of SelectOperator.
                    Intent appInfo = new Intent(getActivity(), SendMoney.class);
                    appInfo.putExtra("rechargetype", "Insurance");
                    startActivityForResult(appInfo, 2000);
                }else if (gridViewString[i].equals("Landline")) {
                    Intent appInfo = new Intent(getActivity(), SelectOperator.class);
                    appInfo.putExtra("rechargetype", "Landline");
                    startActivityForResult(appInfo, 2000);
                }else if (gridViewString[i].equals("JIO Phone Booking")) {
                    Intent appInfo = new Intent(getActivity(), JioPhoneBooking.class);
                    appInfo.putExtra("rechargetype", "JIO Phone Booking");
                    startActivityForResult(appInfo, 2000);
                } else {
                    // Labels without a branch, such as AddMoney, Bus and PanCard, only show a
                    // "Coming soon" toast.
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }
}
