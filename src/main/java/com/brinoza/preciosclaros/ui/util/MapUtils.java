/*
 * Turns a latitude and longitude, given as strings, into one line of address text using Android's
 * Geocoder, asking it for at most one match. The address lines of that match are joined with
 * spaces, and the second line is cut down to a single word.
 */
package com.brinoza.preciosclaros.ui.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.brinoza.preciosclaros.common.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapUtils {
    private static final String LOG_TAG = MapUtils.class.getSimpleName();

    public static String getAdress(Context context, String latStr, String lgnStr){
        String ret = "";

        Geocoder geoCoder = new Geocoder(
                context, Locale.getDefault());
        try {
            // Each string is parsed to a float and widened to double; a non-numeric string throws
            // NumberFormatException out of this method, since only IOException is caught.
            List<Address> addresses = geoCoder.getFromLocation(
                    Float.parseFloat(latStr), Float.parseFloat(lgnStr), 1);

            // The geocoder answers null as well as an empty list when nothing matches.
            if (addresses != null && addresses.size() > 0)
            {
                // Indexes run from 0 to getMaxAddressLineIndex inclusive and each line is followed
                // by a space, so the result ends with a trailing space; a maximum index of -1 adds
                // nothing and leaves "".
                for (int index = 0;
                     index <= addresses.get(0).getMaxAddressLineIndex(); index++)
                    if(index == 1) {
                        // for the second line only the second word is kept
                        if (addresses.get(0).getAddressLine(index).split(" ").length > 1) {
                            // For a second line "Avenida Central 742", split(" ") gives three
                            // words and only "Central " is appended.
                            ret = ret + addresses.get(0).getAddressLine(index).split(" ")[1] + " ";
                        } else {
                            ret = ret + addresses.get(0).getAddressLine(index) + " ";
                        }
                    } else {
                        ret += addresses.get(0).getAddressLine(index) + " ";
                    }
            }
        }
        catch (IOException e)
        {
            LogUtils.e(LOG_TAG, "There was an error retrieving the address", e);
            // The exception can only come from getFromLocation, before anything is appended, so
            // this returns "".
            return ret;
        }

        return ret;
    }
}
