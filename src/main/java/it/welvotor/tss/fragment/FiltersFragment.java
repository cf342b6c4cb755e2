/*
 * Edits a FilterRequest handed in through the arguments. Each field writes its choice straight
 * into that object, and the apply button copies the search text, passes the object to the host's
 * OnFilterChangeListener and closes. Category, read state and start date are chosen from enum
 * lists in dialogs that open when their fields gain focus, and each field's end icon resets it.
 * The host context must implement OnFilterChangeListener or attaching throws, and detaching drops
 * both the listener and the filters.
 */
package it.welvotor.tss.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.suke.widget.SwitchButton;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.AlertCategory;
import it.welvotor.tss.constants.DateFrom;
import it.welvotor.tss.constants.ReadState;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.FilterRequest;
import it.welvotor.tss.widget.WelvotorButton;

import java.util.Calendar;

public class FiltersFragment extends BaseFragment {

    /**
     * Argument keys for the serialized FilterRequest and for the flag that shows the category
     * field.
     */
    private static final String FILTERS = "filters";
    private static final String SHOW_CATEGORY = "SHOW_CATEGORY";
    private TextInputLayout filterText;
    private TextInputLayout filterCategory;
    private SwitchButton filterLocalized;
    private WelvotorButton applyButton;

    private FilterRequest filters;
    private OnFilterChangeListener mListener;
    private TextInputLayout filterState;
    private TextInputLayout filterDateFrom;

    public FiltersFragment() {
        // Required empty public constructor
    }

    /**
     * A false or null showCategory hides the category field, because onCreateView reads it with a
     * false default.
     */
    public static FiltersFragment newInstance(FilterRequest filters,Boolean showCategory) {
        FiltersFragment fragment = new FiltersFragment();
        Bundle args = new Bundle();
        args.putSerializable(FILTERS,filters);
        args.putSerializable(SHOW_CATEGORY,showCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_dialog, container, false);
        filterText = view.findViewById(R.id.filter_text);
        filterCategory = view.findViewById(R.id.filter_category);
        filterState = view.findViewById(R.id.filter_state);
        filterDateFrom = view.findViewById(R.id.filter_date_from);
        filterLocalized = view.findViewById(R.id.filter_localized);
        applyButton = view.findViewById(R.id.apply_button);
        // The pickers below change this object in place, and it is the same object passed to the
        // listener on apply.
        filters = (FilterRequest) getArguments().getSerializable(FILTERS);
        filterCategory.setVisibility(getArguments().getBoolean(SHOW_CATEGORY,false)?View.VISIBLE:View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the text is copied here. Category, state, date and position were already written
        // into filters as the user picked them.
        applyButton.setOnClickListener(v -> {
            parent.hideInputMethod();
            filters.text = filterText.getEditText().getText().toString();
            mListener.onFilterChange(filters);
            close();
        });
        refresh();
    }

    /**
     * Rebinds every field from the current filters and installs the pickers again; onViewCreated
     * calls it once.
     */
    public void refresh() {
        initilizeSearchText();
        initilizeCategory();
        initilizeState();
        initilizeDateFrom();
        initilizeLocalizzation();
    }

    private void initilizeCategory() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getString(R.string.label_choose_option));
        // Labels are built in values() order, so the dialog's which index maps straight back to
        // the enum constant.
        String[] arrayAlertCategory = new String[AlertCategory.values().length];
        for(int i =0;i<AlertCategory.values().length;i++) {
            arrayAlertCategory[i] = getString(AlertCategory.values()[i].getLabel()) ;
        }
        alertDialogBuilder.setItems(arrayAlertCategory, (dialog, which) -> {
            AlertCategory alertCategory = AlertCategory.values()[which];
            filters.category = alertCategory;
            filterCategory.getEditText().setText(getString(alertCategory.getLabel())) ;
        });

        // Focus opens the picker instead of the keyboard. Clearing focus lets the next tap gain
        // focus and open the picker again.
        filterCategory.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                alertDialogBuilder.show();
                filterCategory.getEditText().clearFocus();
            }
        });

        // getLabel is a string resource id, so setText resolves it just as getString does above.
        if(filters.category!=null) {
            filterCategory.getEditText().setText(filters.category.getLabel());
        }

        // The end icon sets the category to null, meaning no category filter, and shows the "all"
        // label.
        filterCategory.setEndIconOnClickListener(v -> {
            filters.category = null;
            filterCategory.getEditText().setText(getString(R.string.label_filters_all));
        });
    }

    private void initilizeSearchText() {
        // A null text is shown as an empty field.
        filterText.getEditText().setText(filters.text!=null ? filters.text: "");
    }


    private void initilizeLocalizzation() {
        // The listener is set before setChecked, so the initial state passes through it and writes
        // the same value back.
        filterLocalized.setOnCheckedChangeListener((view, isChecked) -> filters.sendPosition = isChecked);
        filterLocalized.setChecked(filters.sendPosition);
    }

    private void initilizeDateFrom() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getString(R.string.label_choose_option));
        String[] dateFromLabels = new String[DateFrom.values().length];
        int i=0;
        for(DateFrom dateFrom:DateFrom.values()) {
            dateFromLabels[i] = getString(dateFrom.getLabel()) ;
            i++;
        }
        alertDialogBuilder.setItems(dateFromLabels, (dialog, which) -> {
            DateFrom dateFrom = DateFrom.values()[which];
            Calendar instance = Calendar.getInstance();
            // The enum value is a string parsed as an hour offset added to now. A value of -48,
            // for example, would set dateFrom two days back. A non-numeric value makes parseInt
            // throw. The chosen constant is kept in dateFromValue so its label can be shown later.
            instance.add(Calendar.HOUR,Integer.parseInt(dateFrom.getValue()));
            filters.dateFrom = instance.getTime();
            filters.dateFromValue = dateFrom;
            filterDateFrom.getEditText().setText(getString(dateFrom.getLabel())) ;
        });

        filterDateFrom.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                alertDialogBuilder.show();
                filterDateFrom.getEditText().clearFocus();
            }
        });

        // The label shown comes from dateFromValue, which each picker sets together with dateFrom.
        if(filters.dateFrom !=null) {
            DateFrom dateFrom = filters.dateFromValue;
            filterDateFrom.getEditText().setText(dateFrom.getLabel());
        }

        filterDateFrom.setEndIconOnClickListener(v -> {
            Calendar instance = Calendar.getInstance();
            // The reset moves dateFrom to 24 hours ago, with the value and label that go with it.
            instance.add(Calendar.HOUR, WelvotorConstants.DEFAULT_ALERTS_HOUR_FILTER);
            filters.dateFrom = instance.getTime();
            filters.dateFromValue = DateFrom.LAST_24_HOURS;
            filterDateFrom.getEditText().setText(filters.dateFromValue.getLabel());
        });
    }

    private void initilizeState() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getString(R.string.label_choose_option));
        String[] stateLabels = new String[ReadState.values().length];
        int i=0;
        for(ReadState readState:ReadState.values()) {
            // Read states use getValue as their label resource.
            stateLabels[i] = getString(readState.getValue()) ;
            i++;
        }
        alertDialogBuilder.setItems(stateLabels, (dialog, which) -> {
            ReadState selected = ReadState.values()[which];
            filters.state = selected;
            filterState.getEditText().setText(getString(selected.getValue())) ;
        });

        filterState.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                alertDialogBuilder.show();
                filterState.getEditText().clearFocus();
            }
        });

        if(filters.state!=null) {
            filterState.getEditText().setText(getString(filters.state.getValue()));
        }

        // Unlike the category reset, the state reset picks ReadState.ALL rather than null.
        filterState.setEndIconOnClickListener(v -> {
            ReadState all = ReadState.ALL;
            filterState.getEditText().setText(getString(all.getValue()));
            filters.state = all;
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, since apply would
        // otherwise have no one to notify.
        if (context instanceof OnFilterChangeListener) {
            mListener = (OnFilterChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFilterChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach both references are null. filters is read again from the arguments only
        // when onCreateView runs.
        mListener = null;
        filters = null;
    }

    public interface OnFilterChangeListener {
        void onFilterChange(FilterRequest requestFilters);
    }
}
