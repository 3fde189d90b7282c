/*
 * Resolves a country code once per process and caches it in a static field. It tries the SIM's
 * country ISO first, then reverse geocoding of the last known coarse location, then the
 * configuration locale's country, and finally "US". Exceptions from each source are swallowed so
 * that the next source is tried.
 */
package app.android;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Locale;

public class CountryDetector
{
	/**
	 * Cached result. Once it is set, later calls return it without consulting the context again.
	 */
	private static String countryCode;

	public static final String getCountryCode(Context context)
	{
		if (countryCode == null)
		{
			Locale defaultLocale = context.getResources().getConfiguration().locale;
			try 
			{
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				countryCode = tm.getSimCountryIso().toUpperCase();
			}
			catch (Exception e)
			{
			}
			
			// A result shorter than two characters, such as the empty ISO reported when no SIM is
			// available, counts as missing.
			if (countryCode == null || countryCode.length() < 2)
			{
				try
				{
					Location l = findLocation(context, Criteria.ACCURACY_COARSE);
					if (l != null)
					{
						Geocoder gc = new Geocoder(context, defaultLocale);
						// At most five addresses are requested and only the first is used. Its
						// code is stored without upper-casing.
						List<Address> addresses = gc.getFromLocation(l.getLatitude(), l.getLongitude(), 5);
						if (addresses.size() > 0) 
						{
							countryCode = addresses.get(0).getCountryCode();
							addresses.clear();
						}
					}
				}
				catch (Exception ignored)
				{
				}
			}
			
			if (countryCode == null || countryCode.length() < 2)
			{
				countryCode =(defaultLocale != null && defaultLocale.getCountry().length() > 0)?
						defaultLocale.getCountry():
						"US";
			}

		}
		return countryCode;
	}

    /**
     * Returns the chosen provider's cached last fix without requesting a new one, so the result
     * can be null. Passing true makes getBestProvider consider only enabled providers.
     */
    public static final Location findLocation(Context context, int accuracy)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String bestProvider = locationManager.getBestProvider(criteria, true);
        return locationManager.getLastKnownLocation(bestProvider);
    }

}
