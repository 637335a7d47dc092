/*
 * Confirms a tapped or searched map position. newInstance stores the position in the arguments,
 * and onCreateDialog reverse-geocodes it into the message. The confirm button saves the position
 * through the host MapActivity's Preferences, sets MAP_LOCATION_SELECTED as the result and
 * finishes that activity; cancel only dismisses the dialog.
 */
package com.brinoza.preciosclaros.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import com.google.android.gms.maps.model.LatLng;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.common.Constants;
import com.brinoza.preciosclaros.ui.util.MapUtils;

/**
 * Class which handles the view and
 * modal navigation when a user selects
 * an address.
 */
public class MapModalFragment extends DialogFragment {
    /**
     * Current user position selected
     */
    private LatLng newPosition;

    public static MapModalFragment newInstance(LatLng newPosition) {
        final MapModalFragment f = new MapModalFragment();

        final Bundle args = new Bundle();
        args.putParcelable("newPosition", newPosition);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The host must be a MapActivity, or this cast throws ClassCastException; its
        // getPreferences returns the instance set in onMapReady.
        final MapActivity currentActivity = (MapActivity) getActivity();
        // Read from the arguments rather than kept from newInstance, so the position survives the
        // fragment being recreated.
        newPosition = getArguments().getParcelable("newPosition");

        // Get address
        String nameOfLocation = MapUtils.getAdress(getActivity(), String.valueOf(newPosition.latitude), String.valueOf(newPosition.longitude));

        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(getText(R.string.map_modal_title).toString());
        // The formatted message is parsed as HTML, so markup in the string resource is rendered.
        builder.setMessage(Html.fromHtml(getString(R.string.map_modal_msg, nameOfLocation)))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        currentActivity.getPreferences().savePosition(newPosition);
                        currentActivity.setResult(Constants.MAP_LOCATION_SELECTED);
                        currentActivity.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
