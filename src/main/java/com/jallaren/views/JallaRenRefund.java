/*
 * Shows a list of orders received as JSON and lets the user start a purchase for each one through
 * JallaRenGooglePayCtrl, with the shared status flagged as a refund flow. onCreate parses the
 * orderData extra into JallaRenRefundOrderInfo items and binds them to RefundOrderAdapter. Each
 * item's completion callback removes that order, and when the list is empty it signals
 * JallaRenStatus.checkRefundFinish and closes. The back key is consumed, so the screen stays open
 * until the list empties, while the service button calls openUserCenterImp with the access token.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.controller.JallaRenGooglePayCtrl;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.model.JallaRenRefundOrderInfo;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenRefund extends JallaRenBaseActivity {

    private Activity activity;
    private Button jallaren_refund_service;
    private ListView jallaren_refund_orderlist;
    private JallaRenLoadingDialog loadingDialog;

    private String user_id, access_token, orderData;
    private ArrayList<JallaRenRefundOrderInfo> orderList = new ArrayList<>();

    /**
     * Epoch milliseconds of the last accepted item click; it starts at 0, so the first click
     * always passes the 5-second check.
     */
    private long lastPayTime;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        JallaRenStatus.instance().currentActivity = activity;
        setContentView(JallaRenRes.getLayoutId(JallaRenRefund.this, "jallaren_refund"));
        orderData = getIntent().getStringExtra("orderData");
        user_id = getIntent().getStringExtra("user_id");
        access_token = getIntent().getStringExtra("access_token");
        try {
            // orderData must be a JSON object holding an orderList array of objects; a parse error
            // is rethrown and ends onCreate, and missing fields become empty strings through
            // optString.
            JSONArray array = new JSONObject(orderData).optJSONArray("orderList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                JallaRenRefundOrderInfo order = new JallaRenRefundOrderInfo();
                order.setOrderId(obj.optString("order_id"));
                order.setAccount(obj.optString("account"));
                order.setCurrency(obj.optString("currency"));
                order.setProductId(obj.optString("product_id"));
                order.setProductName(obj.optString("product_name"));
                orderList.add(order);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        jallaren_refund_orderlist = findViewById(JallaRenRes.getId(activity, "jallaren_refund_orderlist"));

        RefundOrderAdapter adapter = new RefundOrderAdapter(JallaRenRefund.this, orderList);
        jallaren_refund_orderlist.setAdapter(adapter);

        jallaren_refund_orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks within 5000 ms of the last accepted one are ignored; e.g. after a click
                // accepted at t=10000, a click at 15000 is dropped and one at 15001 passes.
                long now = System.currentTimeMillis();
                if (now - lastPayTime <= 5000) {
                    return;
                }
                lastPayTime = now;
                JallaRenRefundOrderInfo orderInfo = orderList.get(position);
                Log.d("kxd", orderInfo.getAccount()
                        + ", " + orderInfo.getCurrency()
                        + ", " + orderInfo.getOrderId()
                        + ", " + orderInfo.getProductName()
                        + ", " + orderInfo.getProductId()
                );
                // Set in the shared JallaRenStatus on each accepted click, before the purchase
                // starts.
                JallaRenStatus.instance().isRefund = true;
                JallaRenGooglePayCtrl.instance().startGooglePay(activity,
                        user_id,
                        access_token,
                        orderInfo.getProductName(),
                        orderInfo.getProductId(),
                        orderInfo.getAccount(),
                        orderInfo.getOrderId(),
                        "",
                        "",
                        "",
                        orderInfo.getOrderId(),
                        new JallaRenCallBack() {
                            @Override
                            public void finish(String result) {
                                // Runs whatever the result string is, so the order leaves the list
                                // on any completion; removing by object rather than by position
                                // stays correct after earlier removals shift positions. When the
                                // last order goes, checkRefundFinish gets "finish" before the
                                // activity closes.
                                orderList.remove(orderInfo);
                                adapter.notifyDataSetChanged();
                                if (orderList.size() <= 0) {
                                    JallaRenStatus.instance().checkRefundFinish.finish("finish");
                                    activity.finish();
                                }
                            }
                        });
            }
        });

        jallaren_refund_service = findViewById(JallaRenRes.getId(activity, "jallaren_refund_service"));
        jallaren_refund_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JallaRenSDKImp.instance().openUserCenterImp(activity, access_token);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("kxd", "onKeyDown 1 ");
        // Back is consumed, so this screen can only close once every order has completed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("kxd", "onKeyDown KEYCODE_BACK 2 ");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class RefundOrderAdapter extends BaseAdapter {
        private Activity context;
        private LayoutInflater inflater;
        private ArrayList<JallaRenRefundOrderInfo> data;

        public RefundOrderAdapter(Activity context, ArrayList<JallaRenRefundOrderInfo> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the same list the activity edits, so notifyDataSetChanged after a removal
            // shrinks the visible rows.
            return this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItem item = null;
            // A recycled row arrives with its ListItem tag, so the layout is inflated and
            // findViewById runs only for new rows.
            if (convertView == null) {
                //加载布局为一个视图
                convertView = inflater.inflate(JallaRenRes.getLayoutId(context, "jallaren_refund_order_info"), null);
                item = new ListItem();
                item.orderInfo = convertView.findViewById(JallaRenRes.getId(context, "jallaren_refund_order_info_tv"));
                //为View设置标签
                convertView.setTag(item);
            } else {
                item = (ListItem) convertView.getTag();
            }
            //设置数据
            JallaRenRefundOrderInfo order = this.data.get(position);
            // Row text is product name, currency and account; e.g. name N, currency C and account
            // A show "N - C A".
            item.orderInfo.setText(order.getProductName() + " - " + order.getCurrency() + " " + order.getAccount());
            return convertView;
        }

        public final class ListItem {
            public TextView orderInfo;
        }
    }
}
