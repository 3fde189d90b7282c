// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma;

/**
 * What fetched a banner; passed to AdListenerInterface with the result.
 */
public interface AdDownloaderInterface
{
}
