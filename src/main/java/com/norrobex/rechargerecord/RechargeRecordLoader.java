/*
 * Requests pages of record data for one adapter and feeds the responses back into it, using paging
 * counters and loading helpers inherited from BaseLoader. requestData sends a request numbered
 * 4014 with the adapter's type and the next page number. The response callbacks post their work to
 * the loader's handler, so the adapter and the counters are changed there. A RecordList response
 * is applied only if its page is newer than the current one, and any other control ends loading
 * and is passed to ProtocolRouter.
 */
package com.norrobex.rechargerecord;

import com.norrobex.ActivityHost;
import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.RecordList;
import com.norrobex.protocol.ProtocolRouter;

/**
 * <pre>
 * desc   : 充值记录列表数据请求
 * </pre>
 */
public class RechargeRecordLoader extends BaseLoader {

    private RechargeRecordAdapter adapter;

    private ActivityHost host;

    public RechargeRecordLoader(ActivityHost host, RechargeRecordAdapter adapter) {
        this.adapter = adapter;
        this.host = host;
    }

    @Override
    public void onNetworkError(final ProtocolRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
    }

    @Override
    public void onError(ProtocolRequest request) {
        onNetworkError(request);
    }

    @Override
    public void onResponse(final ProtocolRequest request, final Control control) {
        if (control instanceof RecordList) {
            final RecordList m = (RecordList) control;
            // Pages at or below currentPage are repeats and are dropped. The check is repeated
            // inside the posted task because another response may advance currentPage before the
            // task runs.
            if (m.getCurrentPage() > currentPage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m.getCurrentPage() <= currentPage) {
                            return;
                        }
                        totalPage = m.getTotalPage();
                        currentPage = m.getCurrentPage();
                        // nextPage moves forward only while pages remain. For example, page 1 of 3
                        // sets nextPage to 2, while page 3 of 3 leaves it at its last value.
                        if (currentPage < totalPage)
                            nextPage = currentPage + 1;
                        adapter.setData(m);
                        adapter.notifyDataSetChanged();
                        finishLoading();
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishLoading();
                    // Other controls are handed to ProtocolRouter together with the host activity,
                    // after loading has finished.
                    ProtocolRouter.handleResponse(host, request, control);
                }
            });
        }
    }

    @Override
    public void onFinish(ProtocolRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishLoading();
            }
        });
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void requestData() {
        showLoading();
        final ProtocolRequest req = new ProtocolRequest(4014);
        req.setListener(this);
        // dtype is the adapter type, which BookRechargeRecordActivity sets to 1 for recharge
        // records and 3 for gift records; pn is sent as a string.
        req.addParam("dtype", adapter.getType());
        req.addParam("pn", "" + nextPage);
        RequestManager.getInstance().addRequest(req);
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }
}
