/*
 * Edits a support-request filter passed in through the arguments and hands it back to the fragment
 * that opened it. onCreateView reads the filter and finds the widgets, then onViewCreated wires
 * the apply button and calls refresh. refresh fills each field from the filter and installs
 * listeners that write choices straight back into that same filter object. State, date and
 * hide-resolved choices are stored as soon as they are made, while the search text is copied only
 * when apply is pressed, just before the filter is delivered to the target fragment.
 */
package it.welvotor.tss.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.suke.widget.SwitchButton;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.DateFrom;
import it.welvotor.tss.constants.ReadState;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.SupportReqFilter;
import it.welvotor.tss.widget.WelvotorButton;

import java.util.Calendar;

public class FiltersSupportFragment extends BaseFragment {
    public static final String FILTERS = "filters";
    private SupportReqFilter filters;
    private WelvotorButton applyButton;
    private TextInputLayout filterText;
    private TextInputLayout filterDateFrom;
    private TextInputLayout filterState;
    private SwitchButton hideResolved;

    /**
     * The parent becomes the target fragment with FRAGMENT_FILTER_REQUEST as its request code, so
     * the apply handler can answer it through getTargetFragment and getTargetRequestCode.
     */
    public static FiltersSupportFragment newInstance(SupportReqFilter searchFilter, BaseFragment parent) {
        Bundle args = new Bundle();
        FiltersSupportFragment fragment = new FiltersSupportFragment();
        args.putSerializable(FILTERS, searchFilter);
        fragment.setTargetFragment(parent, WelvotorConstants.FRAGMENT_FILTER_REQUEST);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_request_dialog, container, false);
        // The arguments must hold a SupportReqFilter under FILTERS, as newInstance sets up; every
        // later handler reads and writes this one object.
        filters = (SupportReqFilter) getArguments().getSerializable(FILTERS);
        filterText = view.findViewById(R.id.filter_text);
        filterState = view.findViewById(R.id.filter_state);
        filterDateFrom = view.findViewById(R.id.filter_date_from);
        hideResolved = view.findViewById(R.id.hide_resolved);
        applyButton = view.findViewById(R.id.apply_button);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the text needs copying here because the other fields already wrote into filters.
        // The keyboard is hidden first, then the result goes out with RESULT_OK before the
        // fragment closes.
        applyButton.setOnClickListener(v -> {
            parent.hideInputMethod();
            filters.text = filterText.getEditText().getText().toString();
            Intent data = new Intent().putExtra(FILTERS, filters);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            close();
        });
        refresh();
    }

    /**
     * Can be called again to redraw the fields from filters; each call replaces the listeners and
     * rebuilds both option dialogs.
     */
    public void refresh() {
        initilizeSearchText();
        initilizeState();
        initilizeDateFrom();
        initilizeHideResolved();
    }

    private void initilizeSearchText() {
        filterText.getEditText().setText(filters.text != null ? filters.text : "");
    }

    private void initilizeHideResolved() {
        hideResolved.setOnCheckedChangeListener((view, isChecked) -> filters.hideResolved = isChecked);
        hideResolved.setChecked(filters.hideResolved);
    }

    private void initilizeDateFrom() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.label_choose_option));
        // Labels follow DateFrom.values() order, so the index the dialog reports maps straight
        // back to the same constant.
        String[] labels = new String[DateFrom.values().length];
        int index = 0;
        for (DateFrom e : DateFrom.values()) {
            labels[index++] = getString(e.getLabel());
        }
        builder.setItems(labels, (dialog, i) -> {
            DateFrom selected = DateFrom.values()[i];
            Calendar calendar = Calendar.getInstance();
            // The constant's value is parsed as a signed hour offset from now, so a value of "-24"
            // gives a dateFrom one day earlier. Both the computed time and the chosen constant are
            // kept so the label can be shown again later.
            calendar.add(Calendar.HOUR, Integer.parseInt(selected.getValue()));
            filters.dateFrom = calendar.getTime();
            filters.dateFromValue = selected;
            filterDateFrom.getEditText().setText(getString(selected.getLabel()));
        });
        // The field works as a picker: gaining focus opens the list, and focus is cleared at once
        // so a later tap focuses it again and reopens the list.
        filterDateFrom.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                builder.show();
                filterDateFrom.getEditText().clearFocus();
            }
        });
        if (filters.dateFrom != null) {
            DateFrom dateFrom = filters.dateFromValue;
            filterDateFrom.getEditText().setText(dateFrom.getLabel());
        }
        // The end icon resets the choice to the last 24 hours, setting the same two fields that a
        // pick from the list sets.
        filterDateFrom.setEndIconOnClickListener((view -> {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, -24);
            filters.dateFrom = calendar.getTime();
            filters.dateFromValue = DateFrom.LAST_24_HOURS;
            filterDateFrom.getEditText().setText(filters.dateFromValue.getLabel());
        }));
    }

    private void initilizeState() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.label_choose_option));
        String[] labels = new String[ReadState.values().length];
        int index = 0;
        for (ReadState e : ReadState.values()) {
            labels[index++] = getString(e.getValue());
        }
        builder.setItems(labels, (dialog, i) -> {
            ReadState selected = ReadState.values()[i];
            filters.state = selected;
            filterState.getEditText().setText(getString(selected.getValue()));
        });
        filterState.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                builder.show();
                filterState.getEditText().clearFocus();
            }
        });
        if (filters.state != null) {
            filterState.getEditText().setText(getString(filters.state.getValue()));
        }
        // The end icon resets the state to ALL rather than clearing it to null.
        filterState.setEndIconOnClickListener((view -> {
            filterState.getEditText().setText(getString(ReadState.ALL.getValue()));
            filters.state = ReadState.ALL;
        }));
    }

}
