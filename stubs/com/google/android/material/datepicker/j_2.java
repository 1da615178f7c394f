package com.google.android.material.datepicker;

import android.view.View;

import app.absence.DrawerToggle;

/**
 * Stands for the shrunk build's merged click listener; kind 1 is the drawer toggle's navigation
 * click, which opens or closes the drawer.
 */
public final class j_2 implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public j_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            ((DrawerToggle) owner).toggle();
        }
    }
}
