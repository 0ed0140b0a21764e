package com.torronia.gui.reserve;

import android.os.Bundle;

import com.torronia.R;
import com.torronia.gui.grid.GridActivity;

/**
 * Ecran grille (GridActivity) dont le popup des réserves ("showSortPopup") héberge FragmentReserve
 * (layout reserveform_create_fragment). Le popup et le mode édition sont ceux de GridActivity
 * (changeSortPopUp, editmode), que FragmentReserve lit par SchemaReserveActivity.
 */
public class SchemaReserveActivity extends GridActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popup_layout = R.layout.reserveform_create_fragment;
        popup_fragment = R.id.fragment_reserve;
    }

    // brouillon de FragmentReserve, effacé quand le popup se ferme sans édition
    @Override
    protected String popup_object_tmp_name() {
        return FragmentReserve.ObjectTmpName;
    }
}
