/*
 * Supplies the rows of the absent-employee list and lets the user phone an absent employee from a
 * row. getView fills a recycled or newly inflated row from a RowItem. It also sets a call button
 * listener that shows the number and then a confirm dialog. On ALLOW the trimmed number must be 6
 * to 13 characters long; it is stored in the shared numb field and callPhoneNumber places the
 * call. On Android 6.0 and later, if CALL_PHONE is not granted, callPhoneNumber asks for it
 * instead and places no call.
 */
package com.dortaza.lokmanyaattendancesystem.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dortaza.lokmanyaattendancesystem.R;
import com.dortaza.lokmanyaattendancesystem.dataclass.RowItem;

import java.util.List;

public class AbsentAdapter extends BaseAdapter {

    Context context;
    List<RowItem> rowItems;
    /**
     * Static and replaced by each new adapter, so every instance inflates with the last context
     * given.
     */
    private static LayoutInflater inflater = null;
    /**
     * The number from the last confirmed dialog, shared by all rows and read by callPhoneNumber.
     */
    String numb = null;
    /**
     * Request code passed with the CALL_PHONE permission request.
     */
    private final int CALL_REQUEST = 100;


    /**
     * context must be an Activity, since callPhoneNumber casts it to request permissions.
     */
    public AbsentAdapter(Context context, List<RowItem> items) {
        this.context = context;
        this.rowItems = items;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first element equal to this item, which is position unless an
        // earlier element is equal to it.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused as they are; every field and the listener are set again below,
        // so no value from an earlier row remains.
        if (vi == null)
            vi = inflater.inflate(R.layout.absent_list_item, null);
        final RowItem rowItem = (RowItem) getItem(position);

        TextView txtSrNo = (TextView) vi.findViewById(R.id.sr_no);
        TextView txtEmployeeId = (TextView) vi.findViewById(R.id.employee_id);
        TextView txtFullName = (TextView) vi.findViewById(R.id.full_name);
        TextView txtArea = (TextView) vi.findViewById(R.id.area);
        TextView txtMobile = (TextView) vi.findViewById(R.id.mobile);
        TextView txtLeaveType = (TextView) vi.findViewById(R.id.leave_type);
        TextView txtLeaveReason = (TextView) vi.findViewById(R.id.leave_reason);

        ImageButton actionCall = (ImageButton) vi.findViewById(R.id.action_call);

        // The serial number is 1-based: position 0 shows 1.
        txtSrNo.setText(String.valueOf(position + 1));
        txtEmployeeId.setText(rowItem.getEmployee_id());
        txtFullName.setText(rowItem.getFull_name());
        txtArea.setText(rowItem.getArea());
        txtMobile.setText(rowItem.getMobile());
        txtLeaveType.setText(rowItem.getLeave_type());
        txtLeaveReason.setText(rowItem.getLeave_reason());
        //Call
        actionCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String mobile = rowItem.getMobile().trim();
                Toast.makeText(context, mobile, Toast.LENGTH_SHORT).show();

                /** Show Alert Dialog **/
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                // The name is read from the row's TextView at click time; the listener is set on
                // each bind, so the name belongs to the same rowItem.
                alertDialogBuilder.setMessage("Start Call to " + txtFullName.getText() + " :")
                        .setCancelable(false)
                        .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String number = rowItem.getMobile().trim();
                                Log.e("number", number);
                                if (number.isEmpty()) {
                                    Log.e("Err", "Invalid Mobile Number");
                                } else {
                                    // For example, "9876543210" (10 characters) passes. "12345"
                                    // (5) is only logged, and the dialog closes with no call and
                                    // no message to the user.
                                    if (number.length() >= 6 && number.length() <= 13) {
                                        try {
                                            numb = number;
                                            Log.e("Mobile_No", rowItem.getMobile());
                                            callPhoneNumber();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.e("Err", "Invalid Mobile no.!");
                                    }

                                }
                            }
                        })
                        .setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                /** Color & Font Style **/
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ff0000"));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#228B22"));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD_ITALIC);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD_ITALIC);
            }
        });
        return vi;
    }


    private void callPhoneNumber() {
        try {
            // Runtime permissions apply above API 22; older versions grant CALL_PHONE at install,
            // so they skip the check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Returns without calling; the number stays in numb, but nothing here places
                    // the call once the permission is granted.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, CALL_REQUEST);
                    return;
                }
            }

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL with a tel: URI dials directly instead of opening the dialer, which is
            // why CALL_PHONE is needed.
            callIntent.setData(Uri.parse("tel:" + numb.trim()));
            context.startActivity(callIntent);
            Log.e("Auto Call Started", "1");
        } catch (Exception e) {
            // Any failure, such as no app to handle the call, is only printed.
            e.printStackTrace();
        }
    }

}
