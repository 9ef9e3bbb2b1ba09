/*
 * Shows a user's saved addresses, each row with name, phone, the joined region and street text, a
 * default marker, and edit and delete controls. getView binds rows and records the position of any
 * row flagged as default. Each row's ZlClick listeners act by type: 1 makes that row the only
 * default and sends it through OkHttpUtils, 2 opens AddAddressActivity with the AddressInfo, and 3
 * asks for confirmation and then sends a delete. The list and defaultAddressPos are shared by
 * binding, clicks and network callbacks, and getDefault reads the position recorded last.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.activity.AddAddressActivity;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mode.AddressInfo;
import com.peltanor.dingdong.util.Contanst;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressAdapter extends BaseAdapter {

    /**
     * The constructor and update assign the caller's list reference rather than copying it, so
     * flag changes and removals made here show in the caller's list too.
     */
    ArrayList<AddressInfo> addressInfos = new ArrayList<>();
    private LayoutInflater layoutInflater;

    private Activity context;
    /**
     * Stays -1 until a row flagged as default is bound in getView or a default is chosen by click,
     * and goes back to -1 when the list changes. Until then getDefault returns null.
     */
    private int defaultAddressPos = -1;

    /**
     * The inflater is built once for all rows. The activity is kept because starting
     * AddAddressActivity and showing the confirm dialog both need it.
     */
    public AddressAdapter(Activity context, ArrayList<AddressInfo> addressInfos) {
        this.addressInfos = addressInfos;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void update(ArrayList<AddressInfo> addressInfos) {
        this.addressInfos = addressInfos;
        // The new list's default is recorded again as its rows are bound.
        defaultAddressPos = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return addressInfos.size();
    }

    @Override
    public Object getItem(int i) {

        return addressInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when a row is deleted.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        ViewHold viewHold = null;
        // A new row inflates address_item and caches its nine TextViews in a ViewHold stored as
        // the view's tag. A recycled row reads them back from the tag instead of calling
        // findViewById again.
        if (view == null) {
            viewHold = new ViewHold();
            view = layoutInflater.inflate(R.layout.address_item, null);
            viewHold.mk_tv_user_name = (TextView) view.findViewById(R.id.mk_tv_user_name);
            viewHold.mk_tv_phone = (TextView) view.findViewById(R.id.mk_tv_phone);
            viewHold.mk_tv_address = (TextView) view.findViewById(R.id.mk_tv_address);
            viewHold.mk_tv_status = (TextView) view.findViewById(R.id.mk_tv_status);

            viewHold.mk_tv_address_edit = (TextView) view.findViewById(R.id.mk_tv_address_edit);
            viewHold.mk_tv_address_delete = (TextView) view.findViewById(R.id.mk_tv_address_delete);
            viewHold.mk_tv_ic_edit = (TextView) view.findViewById(R.id.mk_tv_ic_edit);
            viewHold.mk_tv_ic_delete = (TextView) view.findViewById(R.id.mk_tv_ic_delete);
            viewHold.mk_tv_address_mr = (TextView) view.findViewById(R.id.mk_tv_address_mr);


            view.setTag(viewHold);
        } else {
            viewHold = (ViewHold) view.getTag();
        }


        AddressInfo addressInfo = addressInfos.get(i);

        viewHold.mk_tv_user_name.setText(addressInfo.getName());
        viewHold.mk_tv_phone.setText(addressInfo.getPhone());
        // The four parts are joined with no separator: region parts "A", "B", "C" and street "D"
        // show as "ABCD".
        viewHold.mk_tv_address.setText(addressInfo.getProvince_name() +addressInfo.getCity_name() +addressInfo.getArea_name()  +addressInfo.getAddress());

        // Both branches set the background, so a recycled row never keeps another position's
        // marker. If several rows have is_default 1, defaultAddressPos holds whichever of them was
        // bound last.
        if (addressInfo.getIs_default() == 1) {
            viewHold.mk_tv_status.setBackgroundResource(R.drawable.address_select);
            defaultAddressPos = i;
        } else {
            viewHold.mk_tv_status.setBackgroundResource(R.drawable.address_no_select);
        }

        // Listeners are rebuilt on every bind because a recycled view may have served another
        // position. The marker and the mr view both map to type 1, both edit views to 2, and both
        // delete views to 3.
        viewHold.mk_tv_status.setOnClickListener(new ZlClick(i, 1));
        viewHold.mk_tv_address_edit.setOnClickListener(new ZlClick(i, 2));
        viewHold.mk_tv_address_delete.setOnClickListener(new ZlClick(i, 3));
        viewHold.mk_tv_address_mr.setOnClickListener(new ZlClick(i, 1));
        viewHold.mk_tv_ic_edit.setOnClickListener(new ZlClick(i, 2));
        viewHold.mk_tv_ic_delete.setOnClickListener(new ZlClick(i, 3));



        return view;
    }

    /**
     * pos is fixed when the row is bound, and type picks the action in onClick.
     */
    class ZlClick implements View.OnClickListener {
        public int pos;
        public int type;

        public ZlClick(int pos, int type) {
            this.pos = pos;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // The entry is read before branching so the delete callback keeps this exact object
            // even if positions move before the dialog is confirmed.
            final AddressInfo addressInfo = addressInfos.get(pos);
            if (type == 1) {
                AddressInfo entry;
                // Exactly one entry ends up flagged. With three entries and pos 1 the flags become
                // 0, 1, 0, and setDefault is called only for entry 1. The local flags change at
                // once, without waiting for the request.
                for (int i = 0; i < addressInfos.size(); i++) {
                    entry = addressInfos.get(i);
                    if (i == pos) {
                        entry.setIs_default(1);
                        setDefault(entry);
                    } else {
                        entry.setIs_default(0);
                    }
                }
                defaultAddressPos = pos;

                // Redraws so every marker matches the new flags.
                notifyDataSetChanged();
            } else if (type == 2) {
                Intent intent = new Intent(context, AddAddressActivity.class);
                // putExtra with an object requires AddressInfo to be Serializable or Parcelable.
                intent.putExtra("addressinfo", addressInfo);
                context.startActivity(intent);
            } else if (type == 3) {
                // Deletion runs only from onOk. Cancelling leaves the list unchanged.
                NoticeDialogUtil.showNoticeDialog(context, context.getString(R.string.is_delete_address), context.getString(R.string.cancel), context.getString(R.string.picture_confirm), new BaseCallBack() {
                    @Override
                    public void onOk() {
                        deleteAddress(addressInfo);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

        }
    }

    public static class ViewHold {
        public TextView mk_tv_user_name;
        public TextView mk_tv_phone;
        public TextView mk_tv_status;
        public TextView mk_tv_address;


        public TextView mk_tv_address_edit;
        public TextView mk_tv_address_delete;
        public TextView mk_tv_ic_edit;
        public TextView mk_tv_ic_delete;
        public TextView mk_tv_address_mr;

    }


    /**
     * Sends user_id and add_id as form fields, each turned into a String by concatenating with "",
     * along with the headers from Contanst.getHeads. The row is removed only inside the callback's
     * updateUi.
     */
    private void deleteAddress(final AddressInfo addressInfo) {
        HashMap hashMap = new HashMap();
        hashMap.put("user_id", "" + addressInfo.getUser_id());
        hashMap.put("add_id", "" + addressInfo.getId());
        OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/address/delete", hashMap, new HttpNoObjectCallBack(context) {
            @Override
            public void updateUi() {
                addressInfos.remove(addressInfo);
                // Positions have moved: the default is recorded again as the rows are bound.
                defaultAddressPos = -1;
                AddressAdapter.this.notifyDataSetChanged();

            }
        }, Contanst.getHeads(context));

    }

    /**
     * Sends the same two form fields as deleteAddress. Its updateUi is empty because the click
     * handler has already updated the local flags and redrawn.
     */
    private void setDefault(final AddressInfo addressInfo) {
        HashMap hashMap = new HashMap();
        hashMap.put("user_id", "" + addressInfo.getUser_id());
        hashMap.put("add_id", "" + addressInfo.getId());
        OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/address/default", hashMap, new HttpNoObjectCallBack(context) {
            @Override
            public void updateUi() {

            }
        }, Contanst.getHeads(context));
    }

    /**
     * Returns null until a default has been recorded, for example right after update before any
     * row is bound, or when no entry has is_default 1.
     */
    public AddressInfo getDefault(){
        if (defaultAddressPos >-1){
            return addressInfos.get(defaultAddressPos);
        }
        return null;
    }
}
