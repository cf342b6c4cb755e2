/*
 * Holds a row's root view in a public field, so adapters can bind it without their own holder
 * type.
 */
package it.welvotor.tss.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public View view;

    public BaseViewHolder(View view) {
        super(view);
        this.view = view;
    }
}
