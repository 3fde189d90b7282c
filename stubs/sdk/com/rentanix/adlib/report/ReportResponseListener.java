// Stand-in for the adlib SDK: only the parts its reporter uses.
package com.rentanix.adlib.report;

import com.rentanix.adlib.util.HttpRequest;
import com.rentanix.adlib.util.LogUtil;

/**
 * Logs the report server's reply.
 */
public class ReportResponseListener implements HttpRequest.Listener
{
    @Override
    public void onResponse(int statusCode, String body)
    {
        LogUtil.getInstance().log(getClass(), "report reply " + statusCode + ": " + body);
    }
}
