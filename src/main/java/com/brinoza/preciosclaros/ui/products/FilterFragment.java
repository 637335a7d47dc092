/*
 * Lets the user narrow nearby stores by store type, commercial flag and single branch, then apply
 * or clear that choice. The view starts from the near stores and filters saved in Preferences. A
 * type button tap or a flag pick starts StoreApiService with the current choices. Its reply comes
 * back as a local broadcast that rebuilds the flag list, the branch list or both. Apply and clear
 * instead ask for unfiltered stores and save the reply. After apply, the fragment also leaves once
 * the reply arrives, so the flow is always request, then broadcast, then onLoadingResponse.
 */
package com.brinoza.preciosclaros.ui.products;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.business.service.store.StoreApiService;
import com.brinoza.preciosclaros.common.service.ApiErrorResponse;
import com.brinoza.preciosclaros.ui.util.NavActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must implement OnFragmentInteractionListener and must be a NavActivity, since
 * onViewCreated casts it to reach its drawer toggle.
 */
public class FilterFragment extends Fragment {

    private Spinner comercio_bandera_nombre_filter;
    private TextView comercios_title_filter_label;
    private Spinner sucursal_filter;
    private TextView sucursales_title_filter_label;
    private Button sucursal_tipo_1_filter;
    private Button sucursal_tipo_2_filter;
    private Button sucursal_tipo_3_filter;
    private Button sucursal_tipo_4_filter;
    /**
     * The current choices; null in any of the three means no filter at that level. They reach
     * Preferences only through setApply.
     */
    private String _sucursalTipo;
    private String _comercioBanderaNombre;
    private String _sucursal;
    private BroadcastReceiver mStoreResponseReceiver;
    /**
     * The stores the branch list is built from: the saved near stores at first, then the list from
     * each broadcast reply.
     */
    private List<Store> mStores;
    HashMap<Integer, String> spinnerMap = new HashMap<Integer, String>();
    private List<String> _stores;
    private List<String> _comercios;
    private Preferences mPreferences;
    /**
     * Set by the type buttons and clear, so the next reply also rebuilds the flag spinner; a flag
     * pick clears it so only the branches are rebuilt.
     */
    private boolean _reloadAllFilters = false;
    /**
     * Set by clear and apply so only the reply to an unfiltered request is saved as the near
     * stores.
     */
    private boolean _saveNearPositionStores = false;
    /**
     * Set only by apply, which makes the next reply close the fragment instead of redrawing the
     * lists.
     */
    private boolean _popBackStack = false;
    /**
     * True until the first setSucursales run, which must take its filters from Preferences because
     * the choice fields are not yet filled.
     */
    private boolean _initSucursales = true;
    private FilterFragment.OnFragmentInteractionListener mListener;

    public FilterFragment() {}

    public static FilterFragment newInstance() {
        FilterFragment fragment = new FilterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        this.setHasOptionsMenu(true);
        mPreferences = Preferences.getInstance(getContext());
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        sucursal_tipo_1_filter = (Button) view.findViewById(R.id.sucursal_tipo_1_filter);
        sucursal_tipo_1_filter.setOnClickListener(sucursalTipoHandler);
        sucursal_tipo_2_filter = (Button) view.findViewById(R.id.sucursal_tipo_2_filter);
        sucursal_tipo_2_filter.setOnClickListener(sucursalTipoHandler);
        sucursal_tipo_3_filter = (Button) view.findViewById(R.id.sucursal_tipo_3_filter);
        sucursal_tipo_3_filter.setOnClickListener(sucursalTipoHandler);
        sucursal_tipo_4_filter = (Button) view.findViewById(R.id.sucursal_tipo_4_filter);
        sucursal_tipo_4_filter.setOnClickListener(sucursalTipoHandler);
        comercio_bandera_nombre_filter = (Spinner)view.findViewById(R.id.comercio_bandera_nombre_filter);
        comercio_bandera_nombre_filter.setOnItemSelectedListener(comercioBanderaNombreHandler);
        comercios_title_filter_label = (TextView) view.findViewById(R.id.comercios_title_filter_label);
        sucursal_filter = (Spinner)view.findViewById(R.id.sucursal_filter);
        sucursal_filter.setOnItemSelectedListener(sucursalHandler);
        sucursales_title_filter_label = (TextView) view.findViewById(R.id.sucursales_title_filter_label);
        // The first branch list comes from this saved list with no network call; the list only
        // changes when a reply is received.
        mStores = mPreferences.getNearPositionStores();

        // Must come before setFilterValues, which reads this spinner's adapter to select the saved
        // flag.
        setComercios(true);

        ((NavActivity)getActivity()).mDrawerToggle.setToolbarNavigationClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going back through the toolbar notifies the host and leaves without
                        // saving the current choices.
                        mListener.onFragmentInteraction();
                        getFragmentManager().popBackStack();
                    }
                });
        // Registered here and unregistered in onDetach, so replies only reach a fragment that has
        // its views.
        registerStoreResponseAction("STORE_API_RESPONSE");
        // The saved type filter is compared with each button's text, so a saved value that matches
        // no button highlights nothing.
        setFilterValues();
    }

    /**
     * *
     * @param init Carga la lista de comercios de acuerdo a los filtros seleccionados
     */
    private void setComercios(boolean init) {
        // On first load the saved type decides the list; later the current unsaved choice does.
        String filter = null;
        if (init)
            filter = mPreferences.getFilter("SUCURSAL_TIPO_FILTER");
        else
            filter = _sucursalTipo;

        List<String> comercios = mPreferences.getAllComercios();

        // Each type button's text is matched against the filter; with no match, including a null
        // filter, every known flag is shown.
        if (sucursal_tipo_1_filter.getText().toString().equals(filter)) {
            comercios = mPreferences.getFiltersValueSet("AUTOSERVICIOS_SET");
        }

        if (sucursal_tipo_2_filter.getText().toString().equals(filter)) {
            comercios = mPreferences.getFiltersValueSet("HIPERMERCADOS_SET");
        }

        if (sucursal_tipo_3_filter.getText().toString().equals(filter)) {
            comercios = mPreferences.getFiltersValueSet("SUPERMERCADOS_SET");
        }

        if (sucursal_tipo_4_filter.getText().toString().equals(filter)) {
            comercios = mPreferences.getFiltersValueSet("TRADICIONAL_SET");
        }

        comercios_title_filter_label.setText("Comercios (" + comercios.size() + ")");
        _comercios = comercios;
        // Position 0 always means no flag filter, which the flag handler maps back to null.
        _comercios.add(0, "Todos");
        ArrayAdapter aa = new ArrayAdapter(getContext(), R.layout.spinner_item, _comercios);
        aa.setDropDownViewResource(R.layout.spinner_dropdown_item);
        comercio_bandera_nombre_filter.setAdapter(aa);
    }

    /**
     * Builds the branch spinner from mStores using the type, flag and branch choices. It also
     * keeps spinnerMap in line with the visible rows.
     */
    private void setSucursales() {

        String sucursalTipoFilter;
        String comercioBanderaNombreFilter;
        String sucursalFilter;

        // All three filters come from the same source at a time: all saved on the first call, all
        // current after it.
        if (_initSucursales) {
            sucursalTipoFilter = mPreferences.getFilter("SUCURSAL_TIPO_FILTER");
        } else {
            sucursalTipoFilter = _sucursalTipo;
        }

        if (_initSucursales) {
            comercioBanderaNombreFilter = mPreferences.getFilter("COMERCIO_BANDERA_NOMBRE_FILTER");
        } else {
            comercioBanderaNombreFilter = _comercioBanderaNombre;
        }

        if (_initSucursales) {
            sucursalFilter = mPreferences.getFilter("SUCURSAL_FILTER");
        } else {
            sucursalFilter = _sucursal;
        }

        List<String> stores = new ArrayList<>();

        int i = 0;
        for (Store store : mStores) {
            String value = store.getFlagDescription() + " | " + store.getAddress() + " | " + store.getCity();
            boolean addStore = false;

            // The set filters are combined with AND and a null filter matches all. Example: type
            // "X" with a null flag adds every store of type X, whatever its flag.
            if ((sucursalTipoFilter != null) && (comercioBanderaNombreFilter != null)) {
                if (store.getStoreType().equals(sucursalTipoFilter) &&
                        store.getFlagDescription().equals(comercioBanderaNombreFilter))
                    addStore = true;
            } else if (sucursalTipoFilter != null) {
                if (store.getStoreType().equals(sucursalTipoFilter))
                    addStore = true;
            } else if (comercioBanderaNombreFilter != null) {
                if (store.getFlagDescription().equals(comercioBanderaNombreFilter))
                    addStore = true;
            } else {
                addStore = true;
            }

            if (addStore) {
                stores.add(value);
                spinnerMap.put(i, store.getId());
                i++;
            }
        }

        sucursales_title_filter_label.setText("Puntos de Venta (" + stores.size() + ")");
        _stores = stores;
        _stores.add(0, "Todos");
        ArrayAdapter aa = new ArrayAdapter(getContext(), R.layout.spinner_item, _stores);
        aa.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sucursal_filter.setAdapter(aa);

        // Elegimos por defecto en el Spinner el guardado
        if (sucursalFilter != null) {
            int spinnerPosition = 0;

            for (HashMap.Entry<Integer, String> pair : spinnerMap.entrySet()) {
                if (pair.getValue().equals(sucursalFilter)) {
                    spinnerPosition = Integer.valueOf(pair.getKey().toString()) + 1;
                    break;
                }
            }
            sucursal_filter.setSelection(spinnerPosition);
        }

        // From here on, the current choice fields drive the filters, including an unsaved cleared
        // choice.
        _initSucursales = false;
    }

    /**
     * *
     * Settea los valores guardados de los filtros
     */
    private void setFilterValues() {
        // Reads the saved values again, independent of the current fields, because this runs once
        // while building the view.
        String sucursalTipoFilter = mPreferences.getFilter("SUCURSAL_TIPO_FILTER");
        String comercioBanderaNombreFilter = mPreferences.getFilter("COMERCIO_BANDERA_NOMBRE_FILTER");

        //Sucursal Tipo
        // The saved type is the starting choice, so apply keeps it unless the user changes it.
        _sucursalTipo = sucursalTipoFilter;
        if (sucursal_tipo_1_filter.getText().toString().equals(sucursalTipoFilter)) {
            sucursal_tipo_1_filter.setBackgroundColor(getResources().getColor(R.color.tw__blue_default));
            sucursal_tipo_1_filter.setTextColor(getResources().getColor(R.color.blanco));
        }

        if (sucursal_tipo_2_filter.getText().toString().equals(sucursalTipoFilter)) {
            sucursal_tipo_2_filter.setBackgroundColor(getResources().getColor(R.color.tw__blue_default));
            sucursal_tipo_2_filter.setTextColor(getResources().getColor(R.color.blanco));
        }

        if (sucursal_tipo_3_filter.getText().toString().equals(sucursalTipoFilter)) {
            sucursal_tipo_3_filter.setBackgroundColor(getResources().getColor(R.color.tw__blue_default));
            sucursal_tipo_3_filter.setTextColor(getResources().getColor(R.color.blanco));
        }

        if (sucursal_tipo_4_filter.getText().toString().equals(sucursalTipoFilter)) {
            sucursal_tipo_4_filter.setBackgroundColor(getResources().getColor(R.color.tw__blue_default));
            sucursal_tipo_4_filter.setTextColor(getResources().getColor(R.color.blanco));
        }

        //Comercio Bandera Nombre
        if (comercioBanderaNombreFilter != null) {
            // The adapter was set by setComercios just before, so the saved flag is looked up
            // among the entries shown for the saved type.
            ArrayAdapter myAdap = (ArrayAdapter) comercio_bandera_nombre_filter.getAdapter();
            int spinnerPosition = myAdap.getPosition(comercioBanderaNombreFilter);
            comercio_bandera_nombre_filter.setSelection(spinnerPosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // filter_menu supplies the clear and apply items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.filter_menu, menu);

        // Esconder menu de búsqueda
        MenuItem menuItem1 = menu.findItem(R.id.search_menu);
        // Each item is checked for null because it is hidden only when present in the menu.
        if (menuItem1 != null) {
            menuItem1.setVisible(false);
        }

        // Esconder menu de filtros
        MenuItem menuItem2 = menu.findItem(R.id.filter_menu);
        if (menuItem2 != null) {
            menuItem2.setVisible(false);
        }

        // Esconder menu de mapa
        MenuItem menuItem3= menu.findItem(R.id.map);
        if (menuItem3 != null) {
            menuItem3.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here stops the fragment at attach time, before mListener is used by back or by
        // apply.
        if (context instanceof FilterFragment.OnFragmentInteractionListener)
            mListener = (FilterFragment.OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onViewCreated; mStoreResponseReceiver is null there if
        // onViewCreated never ran.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStoreResponseReceiver);
        mListener = null;
    }

    /**
     * *
     * Registra el receptor de respuestas para la acción indicada.
     * @param action El nombre de la acción.
     */
    protected void registerStoreResponseAction(String action) {
        // The same receiver object is reused, so unregistering it in onDetach matches what was
        // registered.
        if (mStoreResponseReceiver == null)
            mStoreResponseReceiver = new BroadcastReceiver() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onReceive(Context context, Intent intent) {

                    FilterFragment.this.onLoadingResponse(intent);
                }
            };
        // Only local broadcasts with this exact action reach the fragment.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mStoreResponseReceiver, new IntentFilter(action));
    }

    /**
     * *
     * Método que adjunta la respuesta de las sucursales obtenidas.
     * @param intent
     * @return true si se adjuntó correctamente.
     */
    public boolean onLoadingResponse(Intent intent) {
        // On error, mStores and the lists are left as they were and the pending flags stay set for
        // the next reply.
        if (intent.getExtras() != null) {
            ApiErrorResponse apiErrorResponse = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if (apiErrorResponse != null) {
                String errorMsg = getString(R.string.ops);
                // A service error is checked last, so it decides the message when both kinds are
                // flagged. If neither is flagged, the generic message is shown.
                if (apiErrorResponse.isConnectionError()) errorMsg = getString(R.string.error_internet);
                if (apiErrorResponse.isServiceError()) errorMsg = getString(R.string.error_service);
                showErrorMessage(errorMsg);
                return false;
            }
        }
        // Replaces the list that setSucursales filters, so any later rebuild uses these stores.
        mStores = intent.getParcelableArrayListExtra("STORES_KEY");

        //save in preferences
        // Only the response to clear or apply is saved; later filtered requests leave the near
        // stores as they are.
        if (_saveNearPositionStores) {
            mPreferences.saveNearPositionStores(mStores);
            _saveNearPositionStores = false;
        }

        // After apply the lists are not rebuilt, because the saved filters and stores are read
        // again when the screen opens next.
        if (_popBackStack) {
            mListener.onFragmentInteraction();
            getFragmentManager().popBackStack();
        } else {
            // After a type change the flag list is rebuilt before the branches, so both reflect
            // the new type.
            if (_reloadAllFilters) {
                setComercios(false);
            }
            setSucursales();
        }
        return true;
    }

    /**
     * *
     * Muestra el mensaje de error.
     * @param msg El mensaje de error.
     */
    private void showErrorMessage(String msg) {
        //Hay un error en alguna de las peticiones web
        //Mostramos el mensaje flotante de error
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * *
     * Solicita las sucursales cercanas a la posición guardada, sin filtros.
     */
    private void updateStores() {
        // Asks only for the saved position, which is what clear and apply need before saving the
        // result as the near stores.
        LatLng selectedPosition = mPreferences.getPosition();
        getActivity().startService(StoreApiService.newIntent(getActivity(), selectedPosition.latitude,
                selectedPosition.longitude));
    }

    private void updateStoresForFilters() {
        LatLng selectedPosition = mPreferences.getPosition();
        // Passes the current type and flag so the service can narrow the reply; the branch choice
        // is not sent.
        getActivity().startService(StoreApiService.newIntent(getActivity(), selectedPosition.latitude,
                selectedPosition.longitude, _sucursalTipo, _comercioBanderaNombre));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }

    /**
     * Shared by all four type buttons. It tells them apart by view id to reset the other three,
     * then toggles the tapped one.
     */
    private View.OnClickListener sucursalTipoHandler = new View.OnClickListener() {

        /**
         * *
         * @param v El componente button que fue seleccionado.
         */
        @Override
        public void onClick(View v) {
            Button b = (Button)v;
            String buttonText = b.getText().toString();

            // Restablece el color de los demás botones
            if (b.getId() != sucursal_tipo_1_filter.getId()) {
                // The tapped button is skipped here and styled by the toggle below, so exactly one
                // or no button ends up highlighted.
                sucursal_tipo_1_filter.setBackgroundColor(getResources().getColor(R.color.blanco));
                sucursal_tipo_1_filter.setTextColor(Color.BLACK);
            }

            if (b.getId() != sucursal_tipo_2_filter.getId()) {
                sucursal_tipo_2_filter.setBackgroundColor(getResources().getColor(R.color.blanco));
                sucursal_tipo_2_filter.setTextColor(Color.BLACK);
            }

            if (b.getId() != sucursal_tipo_3_filter.getId()) {
                sucursal_tipo_3_filter.setBackgroundColor(getResources().getColor(R.color.blanco));
                sucursal_tipo_3_filter.setTextColor(Color.BLACK);
            }

            if (b.getId() != sucursal_tipo_4_filter.getId()) {
                sucursal_tipo_4_filter.setBackgroundColor(getResources().getColor(R.color.blanco));
                sucursal_tipo_4_filter.setTextColor(Color.BLACK);
            }

            // This toggles the tapped type. The button is selected when no type is chosen, or when
            // it differs from the chosen one; tapping the chosen type clears the type filter. The
            // choice starts as the saved type (setFilterValues). Example: saved "X", tapping X
            // clears it, and tapping X again selects it.
            if ((_sucursalTipo == null) || !_sucursalTipo.equals(buttonText)) {

                b.setBackgroundColor(getResources().getColor(R.color.tw__blue_default));
                b.setTextColor(getResources().getColor(R.color.blanco));
                _sucursalTipo = buttonText;
            } else {
                b.setBackgroundColor(getResources().getColor(R.color.blanco));
                b.setTextColor(Color.BLACK);
                _sucursalTipo = null;
            }

            // Reseteamos los demás filtros a su valor por defecto
            _comercioBanderaNombre = null;
            _sucursal = null;

            // Actualiza los comercios y sucursales
            _reloadAllFilters = true;
            // With _reloadAllFilters set, the reply rebuilds the flag list for the new type and
            // then the branches.
            updateStoresForFilters();
        }
    };

    /**
     * Picking a flag clears the branch choice and asks for stores of the current type and this
     * flag. Only the branch list is then rebuilt.
     */
    private AdapterView.OnItemSelectedListener comercioBanderaNombreHandler = new AdapterView.OnItemSelectedListener() {

        /**
         * *
         * @param parent El spinner que fue seleccionado.
         * @param position El índice del elemento seleccionado.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            _comercioBanderaNombre = (item.toString() != "Todos" ? item.toString() : null);

            // Reestablecemos el filtro de Sucursal a su valor por defecto
            _sucursal = null;

            // Actualiza el filtro de Sucursal
            _reloadAllFilters = false;
            // The flag spinner keeps its entries; only the branch spinner is rebuilt from the
            // reply.
            updateStoresForFilters();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Only records the branch choice; no request is sent, and the choice is saved only by apply.
     */
    private AdapterView.OnItemSelectedListener sucursalHandler = new AdapterView.OnItemSelectedListener() {

        /**
         * *
         * @param parent El spinner que fue seleccionado.
         * @param position El índice del elemento seleccionado.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            _sucursal = (item.toString() != "Todos" ? spinnerMap.get(position - 1) : null);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * *
     * Setea a la configuración default de filtros y actualiza la data de sucursales.
     */
    private void setClear() {

        // All three saved filters go at once, so the next opening shows no filter.
        mPreferences.removeFilter("SUCURSAL_TIPO_FILTER");
        mPreferences.removeFilter("COMERCIO_BANDERA_NOMBRE_FILTER");
        mPreferences.removeFilter("SUCURSAL_FILTER");

        _sucursalTipo = null;
        _comercioBanderaNombre = null;
        _sucursal = null;

        // Every button is reset here, unlike the type handler, which keeps the tapped one.
        sucursal_tipo_1_filter.setBackgroundColor(getResources().getColor(R.color.blanco));
        sucursal_tipo_1_filter.setTextColor(Color.BLACK);
        sucursal_tipo_2_filter.setBackgroundColor(getResources().getColor(R.color.blanco));
        sucursal_tipo_2_filter.setTextColor(Color.BLACK);
        sucursal_tipo_3_filter.setBackgroundColor(getResources().getColor(R.color.blanco));
        sucursal_tipo_3_filter.setTextColor(Color.BLACK);
        sucursal_tipo_4_filter.setBackgroundColor(getResources().getColor(R.color.blanco));
        sucursal_tipo_4_filter.setTextColor(Color.BLACK);

        // Actualiza todos los filtros
        _reloadAllFilters = true;
        // The unfiltered reply becomes the saved near stores and both lists are rebuilt from it;
        // the fragment stays open.
        _saveNearPositionStores = true;
        updateStores();
    }

    /**
     * *
     * Guarda los filtros en la configuración y actualiza la data de sucursales.
     */
    private void setApply() {
        mPreferences.setFilter("SUCURSAL_TIPO_FILTER", _sucursalTipo);
        mPreferences.setFilter("COMERCIO_BANDERA_NOMBRE_FILTER", _comercioBanderaNombre);
        mPreferences.setFilter("SUCURSAL_FILTER", _sucursal);
        _saveNearPositionStores = true;
        // Con esta bandera indicamos que se debe regresar a la pantalla anterior
        _popBackStack = true;

        // The request is sent even with no filter set, so the near stores match the saved
        // filters. The pop back to the previous screen happens in onLoadingResponse when that
        // response arrives.
        updateStores();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear and apply report the item as handled; any other item goes to the default handling.
        boolean isPressed = true;

        if (item.getItemId() == R.id.clear_filter)
            setClear();
        else {
            if (item.getItemId() == R.id.apply_filter)
                setApply();
            else
                isPressed = super.onOptionsItemSelected(item);
        }
        return isPressed;
    }
}
