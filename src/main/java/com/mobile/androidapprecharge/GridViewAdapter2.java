/*
 * Fills a grid of transaction entries and lets the user share an entry or file a complaint about
 * it. getView binds one GridItem2 into a recycled row and picks which action button shows from the
 * entry's status and dispute values. The complaint button opens a remarks dialog whose submit
 * button builds a request URL on a worker thread and hands it to mobile_recharge3. The request
 * callback stores the reply in responseMobile and posts message 1 to handler, which parses the XML
 * and reports the result in a dialog. The complaint dialog, remarks field and progress indicator
 * live in fields so the handler can close them once the reply arrives.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GridViewAdapter2 extends ArrayAdapter<GridItem2> {

    private Context mContext;
    private int layoutResourceId;
    /**
     * The constructor replaces this with the caller's list, which is also the list given to super,
     * so the adapter and this field share one list and any change to it changes what is shown.
     */
    private ArrayList<GridItem2> mGridData = new ArrayList<>();
    AlertDialog dialog;
    EditText etRemarks;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    ViewHolder holder;
    String rechargeid="";

    public GridViewAdapter2(Context mContext, int layoutResourceId, ArrayList<GridItem2> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
    }

    public void setGridData(ArrayList<GridItem2> mGridData) {
        // Copies the argument first because it may be the same list as mGridData; clearing before
        // copying would then empty it and addAll would add nothing. Example: passing the current
        // three-item list back in keeps three items rather than none.
        ArrayList<GridItem2> items = new ArrayList<>(mGridData);
        this.mGridData.clear();
        this.mGridData.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The cast requires mContext to be an Activity; any other kind of Context makes this
            // throw ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            // Lookups run only when a fresh row is inflated; recycled rows reuse the holder stored
            // as the row's tag. The holder field is reassigned on every call, so it points at the
            // current row only during this call.
            holder = new ViewHolder();
            holder.titleTextView = (TextView) row.findViewById(R.id.grid_item_title);
            holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            holder.tvCost = (TextView) row.findViewById(R.id.tvCost);
            holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            holder.bttnComplain = (Button) row.findViewById(R.id.bttnComplain);
            holder.bttnDetails = (Button) row.findViewById(R.id.bttnDetails);
            holder.imageView = (ImageView) row.findViewById(R.id.grid_item_image);
            holder.imgShare = (ImageView) row.findViewById(R.id.imgShare);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        GridItem2 item = mGridData.get(position);


        // Status and dispute must be non-null, since equals is called on them directly. A
        // "Failure" entry hides the details button with INVISIBLE, which keeps its space, and
        // removes the complaint button; otherwise a dispute of exactly "True" shows details, and
        // any other value shows the complaint button.
        if (item.getStatus().equals("Failure")) {
            holder.bttnDetails.setVisibility(View.INVISIBLE);
            holder.bttnComplain.setVisibility(View.GONE);
        } else {
            if (item.getDispute().equals("True")) {
                holder.bttnDetails.setVisibility(View.VISIBLE);
                holder.bttnComplain.setVisibility(View.GONE);
                System.out.println(item.getDispute() + " bttndetails");
            } else {
                holder.bttnComplain.setVisibility(View.VISIBLE);
                holder.bttnDetails.setVisibility(View.GONE);
                System.out.println(item.getDispute() + " bttncomplain");
            }
        }
        // With no user the bold user-name line is left out; the rest of the HTML text is the same
        // in both branches.
        if (item.getUser() == null) {
            holder.titleTextView.setText(Html.fromHtml(item.getOpname() +" ("+item.getServicetype()+")"+ "<br/>" + "<b>" + item.getNumber() + "</b>"+"<br/><br/>OperatorId: "+item.getOperatorid()+"<br/>CommAmt: "+item.getCommamt()+"<br/>Amount: "+item.getAmount()));
        } else {
            holder.titleTextView.setText(Html.fromHtml("<b>" + item.getUser() + "</b>" + "<br/>" + item.getOpname() +" ("+item.getServicetype()+")"+ "<br/>" + "<b>" + item.getNumber() + "</b>"+"<br/><br/>OperatorId: "+item.getOperatorid()+"<br/>CommAmt: "+item.getCommamt()+"<br/>Amount: "+item.getAmount()));
        }
        holder.tvCost.setText(Html.fromHtml("<font color='#007239'>₹ " + item.getCost() + "</font>"));
        holder.tvStatus.setText(Html.fromHtml(item.getStatus().toUpperCase()));
        // These comparisons ignore case while the button choice above does not, so a status of
        // "failure" is colored red yet its buttons still go through the dispute branch. Any status
        // other than success or failure is shown in orange.
        if (item.getStatus().equalsIgnoreCase("Success")) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.greendark));
        } else if (item.getStatus().equalsIgnoreCase("Failure")) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.orange));
        }

        holder.tvBalance.setText(Html.fromHtml("<font color='#00abea'>₹ " + item.getBalance() + "</font>"));
        holder.tvDate.setText(Html.fromHtml(item.getRechargedate()));
        // Picasso loads the image URL asynchronously into this row's ImageView.
        Picasso.get().load(item.getImage()).into(holder.imageView);

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                // The listener captures the item bound in this call, so a recycled row shares the
                // entry from its latest getView; a null user appears in the text as "null".
                String shareBody = "User: " + item.getUser() + "\nOperator: " + item.getOpname() +" ("+item.getServicetype()+")"+ "\nNumber: " + item.getNumber() + "\nAmount: " + item.getAmount() + "\nOperatorId: " + item.getOperatorid() + "\nBalance: " + item.getBalance() + "\nDate: " + item.getRechargedate();
                String sharesub = "Recharge details for RechargeId: " + item.getRechargeid();
                myIntent.putExtra(Intent.EXTRA_SUBJECT, sharesub);
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                mContext.startActivity(myIntent);
            }
        });

        holder.bttnComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                View inputdailog = ((Activity) mContext).getLayoutInflater().inflate(R.layout.input_dailog, null);
                TextView tvDetails = (TextView) inputdailog.findViewById(R.id.tvDetails);
                // The dialog and remarks field are kept in adapter fields so the handler can clear
                // and cancel them when the reply arrives; opening another complaint replaces them.
                etRemarks = (EditText) inputdailog.findViewById(R.id.etRemarks);
                rechargeid=item.getRechargeid();
                tvDetails.setText("Complain for recharge id: " + item.getRechargeid()+"\nNumber: "+item.getNumber());

                // Not cancelable, so back presses and outside taps do not close it; only Cancel or
                // a successful reply closes it.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setView(inputdailog);

                final Button bttnCancel = (Button) inputdailog.findViewById(R.id.bttnCancel);
                Button bttnSubmit = (Button) inputdailog.findViewById(R.id.bttnSubmit);
                dialog = alertDialogBuilder.create();


                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                        customProgress = CustomProgress.getInstance();
                        customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);

                        // The network request starts off the calling thread, and views are touched
                        // afterwards only through the handler. An exception here, including one
                        // from encoding a stored username or password that is absent, is printed
                        // and no message is posted, so the handler does not run.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Username, password and remarks are URL-encoded as UTF-8; the
                                    // recharge id is appended as it is.
                                    String myurl = clsVariables.DomailUrl(mContext) + "dispute.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                            + "&message=" + URLEncoder.encode(etRemarks.getText().toString(), "UTF-8")
                                            + "&rechargeId=" + (item.getRechargeid());
                                    mobile_recharge3(myurl);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        etRemarks.getText().clear();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

        });

        return row;
    }

    String responseMobile = "";
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the adapter, and handleMessage runs there; message 1 is the one mobile_recharge3
     * posts.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {

                case 0:
                    customProgress.hideProgress();
                    try {
                        String strstatus, strmessage;
                        {
                            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                            doc.getDocumentElement().normalize();
                            NodeList listOfPersons = doc.getElementsByTagName("data");
                            if (listOfPersons.getLength() > 0) {
                                Element firstPersonElement = (Element) listOfPersons.item(0);
                                strstatus = getValue("status", firstPersonElement);
                                strmessage = getValue("message", firstPersonElement);
                                if (strstatus.equals("Success")) {

                                    Intent intent = new Intent(mContext, DeleteBene.class);
                                } else {
                                    showCustomDialog(strmessage);
                                }
                            }

                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;
                case 1:
                    // response of the dispute request
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        String strstatus, strmessage;
                        {
                            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                            // Parses the reply saved in responseMobile; if it holds no data
                            // element nothing is shown, and text that is not well-formed XML ends
                            // in the catch below, which shows the exception's message.
                            Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                            doc.getDocumentElement().normalize();
                            NodeList listOfPersons = doc.getElementsByTagName("data");
                            if (listOfPersons.getLength() > 0) {
                                Element firstPersonElement = (Element) listOfPersons.item(0);
                                strstatus = getValue("status", firstPersonElement);
                                strmessage = getValue("message", firstPersonElement);
                                // Only an exact "Success" status closes the complaint dialog and
                                // clears its remarks; in both branches the server's message text
                                // is shown.
                                if (strstatus.equals("Success")) {
                                    dialog.cancel();
                                    etRemarks.getText().clear();
                                    showCustomDialog(strmessage);
                                } else {
                                    showCustomDialog(strmessage);
                                }
                            }

                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;
            }
        }
    };

    private void mobile_recharge3(final String myurl) {

        try {
            WebService webService = new WebService(mContext, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // The reply is saved to the shared field before the message is sent, since
                    // handleMessage reads it from there rather than from the message.
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    // On error the progress indicator is hidden here and the handler is not used,
                    // so the complaint dialog stays open.
                    Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });
            webService.execute();

        } catch (Exception ex) {
            // A failure while creating or starting the request is routed through message 1, so the
            // handler parses this exception text as if it were a reply and shows whatever error
            // that produces.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns the text of the first child of the first descendant named tag, or an empty string
     * when that element has no children. Example: <status>Success</status> gives "Success" and
     * <message/> gives "". If no such element exists, item(0) is null and the call throws, which
     * the handler's catch reports.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String OperatorRef = "";
        if (node != null) {
            OperatorRef = nodes.item(0).getNodeValue();
        }
        return OperatorRef;
    }

    private void showCustomDialog(String messagetxt) {
        // The content view is passed only so the inflated layout gets proper layout parameters;
        // attachToRoot is false, so the dialog, not the activity, shows it.
        ViewGroup viewGroup = ((Activity) mContext).findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The OK listener is attached after show and only dismisses; nothing is returned to the
        // caller.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();


            }
        });
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView titleTextView;
        TextView tvStatus;
        TextView tvCost;
        TextView tvBalance;
        TextView tvDate;
        Button bttnComplain;
        Button bttnDetails;
        ImageView imgShare;
        EditText etRemarks;
        ImageView imageView;
    }
}
