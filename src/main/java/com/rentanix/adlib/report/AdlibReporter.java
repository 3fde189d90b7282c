package com.rentanix.adlib.report;

import android.content.Context;
import android.net.Uri;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.platform.PlatformUrlProvider;
import com.rentanix.adlib.util.LogUtil;
import com.rentanix.adlib.util.HttpRequest;

/**
 * Sends ad impression reports to the report server.
 */
public final class AdlibReporter {
	
	/**
	 * Holds the context from the first getInstance call only; contexts passed on later calls are
	 * ignored.
	 */
	private static AdlibReporter instance 	= null;
	private static Context context 			= null;
	private static String reportUrl			= null;
	
	private AdlibReporter(Context context) {
		AdlibReporter.context = context;
	}
	
	public static synchronized AdlibReporter getInstance(Context context) {
		if ( instance == null ) {				
			instance = new AdlibReporter(context);
		}
		return instance;
	}
	
	/**
	 * Sets the URL that reports are sent to.
	 * @param reportUrl
	 */
	public static void setReportUrl(String reportUrl) {
		AdlibReporter.reportUrl = reportUrl;
	}
	
	/**
	 * Sends a report to the report server.
	 * @param adKey		ad key
	 * @param adType	ad type
	 * @param adId		ad id
	 */
	public final void sendReport(String adKey, AdlibConfig.Type adType, String adId) {
		try {
			// Nothing is sent until a non-empty URL is set. A null adKey throws here and ends in
			// the empty catch, so nothing is sent or logged.
			if ( reportUrl != null && !reportUrl.equals("") && !adKey.equals("") && context != null ) {
				
				String type = "";				
				// imp
				if ( "imp".equals("imp") ) {
					// Banner maps to type 1 and interstitial to 3; any other type sends an empty
					// type.
					if ( adType == AdlibConfig.Type.BANNER ) {
						type = "1";
					} else if ( adType == AdlibConfig.Type.INTERSTITIAL ) {
						type = "3";
					}
				// clk
				} else if ( "imp".equals("clk") ) {
					if ( adType == AdlibConfig.Type.BANNER ) {
						type = "2";
					} else if ( adType == AdlibConfig.Type.INTERSTITIAL ) {
						type = "4";
					}
				}
				
				Uri.Builder pUrl = PlatformUrlProvider.getInstance().createUrlBuilder(AdlibReporter.context);
				pUrl.appendQueryParameter("key", adKey).appendQueryParameter("type", type).appendQueryParameter("aid", adId);
				
				HttpRequest request = new HttpRequest(new ReportResponseListener());
				// The query parameters from the builder go out as a POST; ReportResponseListener
				// handles the reply.
				request.send(reportUrl, pUrl, HttpRequest.Method.POST);
			}
			// This logs even when the guard above skipped the send.
			LogUtil.getInstance().log(getClass(), "imp - ty:" + adType.toString()+", aid:" + adId);
		} catch (Exception e) {}
	}
}
