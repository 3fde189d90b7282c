// Stand-in for the MobFox SDK: no ad network is reachable here.
package com.adsdk.sdk;

/**
 * A loaded ad, handed to AdListener; nothing reads it here.
 */
public class Ad
{
}
