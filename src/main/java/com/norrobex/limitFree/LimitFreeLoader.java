/*
 * Requests the limit-free book list and feeds each BookListResponse into the adapter as a new
 * section, posting UI work through the inherited handler. requestData shows the loading state and
 * queues the request. A response records paging values, then appends the section, notifies the
 * adapter and finishes loading, while an error shows the failed state.
 */
package com.norrobex.limitFree;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookListResponse;

public class LimitFreeLoader extends BaseLoader
{
    private LimitFreeAdapter adapter = null;

    public LimitFreeLoader(LimitFreeAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onError(ProtocolRequest request)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                showLoadFailed();
            }
        });
    }

    @Override
    public void onNetworkError(ProtocolRequest request)
    {
        // Network errors reuse onError, so both kinds of failure show the same failed state.
        onError(request);
    }

    @Override
    public void onResponse(ProtocolRequest request, Control control)
    {
        // Controls of any other type are ignored.
        if (control instanceof BookListResponse)
        {
            final BookListResponse rsp = (BookListResponse) control;
            // Paging values are stored on the calling thread before the adapter update is posted.
            totalPage = rsp.getTotalPage();
            currentPage = rsp.getCurrentPage();
            handler.post(new Runnable()
            {
                public void run()
                {
                    adapter.addSection(rsp);
                    adapter.notifyDataSetChanged();
                    finishLoading();
                }
            });
        }
    }

    @Override
    public void onFinish(ProtocolRequest request)
    {
    }

    @Override
    public boolean isCanceled()
    {
        return false;
    }

    @Override
    public void requestData()
    {
        showLoading();
        ProtocolRequest request = new ProtocolRequest(4485);
        request.setListener(this);
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public int getItemCount()
    {
        // This count includes one title row per section, not only books.
        return adapter.getCount();
    }
}
