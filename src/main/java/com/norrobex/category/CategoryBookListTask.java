/*
 * Pages a category book list into a BookCategoryAdapter. requestData sends protocol 4516 with the
 * type, list, mid and book ids and the next page number. onResponse moves to the handler, appends
 * the page to the adapter and advances the currentPage, totalPage and nextPage counters inherited
 * from BaseLoader. Network errors and protocol errors both show the load-failed state.
 */
package com.norrobex.category;

import com.norrobex.loader.BaseLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.control.dataControl.BookListResponse;
import com.norrobex.view.TopView;

public class CategoryBookListTask extends BaseLoader
{

    /**
     * Sent as the "odb" parameter; the constructor always overwrites the default of 1.
     */
    private int type = 1;
    private BookCategoryAdapter adapter = null;
    private String bookId = "";
    private String listId = "";
    private String midId = "";
    private TopView topView;
    private int protocolId = 0;

    public CategoryBookListTask(int type, TopView topView, BookCategoryAdapter bda, String lid, String mid, String bid)
    {
        adapter = bda;
        bookId = bid;
        listId = lid;
        midId = mid;
        this.topView = topView;
        this.type = type;
    }

    /**
     * 发送分类书籍列表请求
     */
    @Override
    public void requestData()
    {
        showLoading();
        protocolId = 4516;
        ProtocolRequest re = new ProtocolRequest(protocolId);
        re.setListener(this);
        // Every value goes out as a string; the id fields start as empty strings.
        re.addParam("odb", "" + type);
        re.addParam("lid", "" + listId);
        re.addParam("mid", "" + midId);
        re.addParam("id", "" + bookId);
        re.addParam("pn", "" + nextPage);
        RequestManager.getInstance().addRequest(re);
    }

    @Override
    public int getItemCount()
    {
        return adapter.getCount();
    }

    @Override
    public boolean isCanceled()
    {
        return false;
    }

    @Override
    public void onNetworkError(ProtocolRequest request)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showLoadFailed();
            }
        });
    }

    @Override
    public void onError(ProtocolRequest request)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showLoadFailed();
            }
        });
    }

    @Override
    public void onResponse(ProtocolRequest request, Control control)
    {
        if (control instanceof BookListResponse)
        {
            final BookListResponse bookMainResponse = (BookListResponse) control;
            // Pages no newer than currentPage are dropped. The check runs here and again on the
            // handler, because an earlier posted response can raise currentPage in between: if two
            // copies of page 3 arrive while on page 2, the second is dropped by the inner check.
            if (bookMainResponse.getCurrentPage() > currentPage)
            {
                this.handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (bookMainResponse.getCurrentPage() <= currentPage)
                        {
                            return;
                        }
                        totalPage = bookMainResponse.getTotalPage();
                        currentPage = bookMainResponse.getCurrentPage();
                        if (bookMainResponse.getTitle() != null && !"".equals(bookMainResponse.getTitle()) && request.getProtocolId() != 4516)
                        {
                            topView.setBacktTitle(bookMainResponse.getTitle());
                        }
                        // nextPage moves on only while pages remain. With 3 pages, it becomes 3
                        // after page 2 and stays 3 after page 3.
                        if (currentPage < totalPage)
                        {
                            nextPage = currentPage + 1;
                        }

                        // The adapter is changed and notified before finishLoading ends the
                        // loading state.
                        adapter.addBooks(bookMainResponse);
                        adapter.notifyDataSetChanged();
                        finishLoading();
                    }
                });

            }
        }
    }

    @Override
    public void onFinish(ProtocolRequest request)
    {

    }
}
