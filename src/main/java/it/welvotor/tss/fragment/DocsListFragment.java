/*
 * Lists the stored country reports, filters them by search text, refreshes them from the server,
 * and opens or downloads each report's PDF. A refresh sends the last stored update date, the
 * device id and the language. It replaces any rows the server returns, then saves the new update
 * date and language in the activity's preferences so the next refresh starts from there. The
 * download button checks storage permissions first, then opens the saved file or fetches, stores
 * and opens it. After each change, refreshViewModel reloads the whole list from the reports DAO.
 */
package it.welvotor.tss.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import it.welvotor.tss.R;
import it.welvotor.tss.adapter.AbstractItemAdapter;
import it.welvotor.tss.constants.Role;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.Country;
import it.welvotor.tss.rest.api.DetailsReq;
import it.welvotor.tss.rest.api.ReportDetails;
import it.welvotor.tss.rest.api.ReportsList;
import it.welvotor.tss.rest.api.ReportsRequest;
import it.welvotor.tss.rest.api.ReportsServiceImpl;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.store.ReportsDao;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.ReportsUtil;
import it.welvotor.tss.util.SpannableUtil;
import it.welvotor.tss.util.UIUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import java8.util.function.Consumer;

public class DocsListFragment extends ListFragment {

    /**
     * Reused across refreshes: onRefreshRequest overwrites its updateDate, timeStamp, deviceId and
     * languageCode before every call.
     */
    private ReportsRequest reportsRequest = new ReportsRequest();

    private AbstractItemAdapter<Country> adapter;
    /**
     * Passes the docs title and an enabled filter flag as arguments under the TITLE_RESOURCE_ID
     * and ENABLE_FILTERS keys.
     */
    public static DocsListFragment newInstance() {
        DocsListFragment fragment = new DocsListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(TITLE_RESOURCE_ID,R.string.label_docs_home);
        arguments.putBoolean(ENABLE_FILTERS,true);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolBar.showRightIcon(false);

        searchFiled.setVisibility(View.VISIBLE);
        EditText editText = searchFiled.getEditText();
        if (editText != null) {

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Runs a database query on every text change and replaces the list with the
                    // result. This relies on adapter being assigned further down in onViewCreated
                    // before the first edit arrives.
                    adapter.setList(db.reportsDao().filter(charSequence.toString()));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Resets the search: shows the full list, clears the text, hides the keyboard and
            // drops focus. Clearing the text also fires onTextChanged with an empty string, so the
            // list is then set once more from filter("").
            searchFiled.setEndIconOnClickListener(v -> {
                adapter.setList(db.reportsDao().getAll());
                editText.setText("");
                parent.hideInputMethod();
                editText.clearFocus();
            });
            editText.clearFocus();
        }


        // Binds each Country row: a bold description, the update date for administrators only, the
        // three-letter code, a rating bar tinted with the rating's color, and a button that opens
        // or fetches the report.
        adapter = new AbstractItemAdapter<Country>() {
            @Override
            public int getItemLayoutId() {
                return R.layout.docs_list_item;
            }
            @Override
            public void onBindViewHolder(View view, int position, Country country) {
                TextView descriptionView = view.findViewById(R.id.description);
                TextView dateView = view.findViewById(R.id.date);
                TextView alpha3View = view.findViewById(R.id.alpha_3_iso);
                ImageView downloadButton = view.findViewById(R.id.download_button);
                ProgressBar progressBar = view.findViewById(R.id.progress_bar);

                descriptionView.setText(SpannableUtil.style(country.description,SpannableUtil.TYPE.BOLD));

                // The configuration is read from the database on every bind. Only a user whose
                // roles include GLOBAL_ADMINISTRATOR gets the formatted update date.
                if(db.configurationDao().get().getSettings().userInfo.roles.contains(Role.GLOBAL_ADMINISTRATOR)) {
                    dateView.setText(WelvotorConstants.alertsFragmentFormat.format(country.updateDate));
                }

                alpha3View.setText(UIUtil.getAlpha3ISO(country.description));
                // progress bar
                // The rating ordinal is the bar value on a 0..4 scale, so ordinal 2 shows a
                // half-full bar.
                progressBar.setProgress(country.rating.ordinal());
                // Progress is set before the maximum. Ordinals up to 4 fit under the default
                // maximum, so nothing is clamped in between.
                progressBar.setMax(4);

                // From API 23 the progress drawable gets a MULTIPLY color filter. Older versions
                // wrap it with DrawableCompat, tint the wrapper and set the wrapper back on the
                // bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    progressBar.getProgressDrawable().setColorFilter(country.rating.getColor(),PorterDuff.Mode.MULTIPLY);
                } else {
                    Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getProgressDrawable());
                    DrawableCompat.setTint(wrapDrawable, country.rating.getColor());
                    progressBar.setProgressDrawable(wrapDrawable);

                }

                // A downloaded report replaces the bold description with plain text, so bold marks
                // the reports that have no local file yet.
                if(country.downloaded) {
                    descriptionView.setText(country.description);
                }

                // The listener is set again on each bind, so a recycled row acts on the country it
                // now shows.
                downloadButton.setOnClickListener(v -> openOrDownloadReport(country));
            }

            @Override
            protected boolean onItemLongClick(View view) {
                return false;
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks for both storage permissions through Dexter, and does nothing more unless all are
     * granted. With no local path it requests the PDF under a loader; otherwise it opens the saved
     * file directly.
     */
    private void openOrDownloadReport(final Country item) {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override public void onPermissionsChecked(@NonNull MultiplePermissionsReport report) {
                if(report.areAllPermissionsGranted()) {
                    if(item.localFilePath==null) {
                        parent.startLoader();
                        final DetailsReq detailsReq = new DetailsReq();
                        detailsReq.id = item.id;
                        detailsReq.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
                        detailsReq.timestamp = new Date();
                        // The request carries the report id, this device's id and the current
                        // time. The response is matched back to the stored row by response.id, not
                        // by item.
                        ReportsServiceImpl.getInstance(getContext()).getPdf(detailsReq)
                                .enqueue(new WelvotorCallback<ReportDetails>(getContext(),db) {
                                    @Override
                                    protected void onResponse(ReportDetails response) {
                                        ReportsDao reportsDao = db.reportsDao();
                                        Country country = reportsDao.get(response.id);
                                        // A report the server marks deleted is removed only when
                                        // the user taps OK. The row is deleted, its file too if a
                                        // row was actually removed, and the list is reloaded. The
                                        // loader is stopped at once, without waiting for the
                                        // dialog.
                                        if(response.deleted) {
                                            new AlertDialog.Builder(getContext())
                                                    .setTitle(R.string.label_docs_home)
                                                    .setMessage(R.string.label_report_was_deleted)
                                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                                        if(reportsDao.delete(response.id.intValue()) > 0) {
                                                            ReportsUtil.deleteFile(country);
                                                        }
                                                        refreshViewModel();
                                                    }).show();
                                            parent.stopLoader();
                                        } else {
                                            // Saves the PDF, records its path and the downloaded
                                            // flag, opens it and reloads the list. Any exception
                                            // in these steps is logged and shown, and the finally
                                            // block stops the loader either way.
                                            try {
                                                country.localFilePath = ReportsUtil.createFile(getContext(), response);
                                                country.downloaded = true;
                                                reportsDao.update(country);
                                                UIUtil.openPdf(getActivity(), country.localFilePath);
                                                refreshViewModel();
                                            } catch (Exception e) {
                                                Log.e(ListFragment.class.getSimpleName(), "The report could not be saved or opened", e);
                                                showError(e.getMessage());
                                            } finally {
                                                parent.stopLoader();
                                            }
                                        }
                                    }
                                    // A failed request opens an error screen with the server's
                                    // description.
                                    @Override protected void onFailure(ErrorResponse response) {
                                        openFragment(DisplayErrorFragment.newInstance(getString(R.string.error), response.errorDescription));
                                        parent.stopLoader();
                                    }
                                });
                    } else {
                        try {
                            UIUtil.openPdf(getActivity(), item.localFilePath);
                        } catch (Exception e) {
                            Log.e(ListFragment.class.getSimpleName(), "The report could not be opened", e);
                            showError(e.getMessage());
                        }
                    }
                }
            }
            // No rationale is shown; the permission request simply continues.
            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * There is no paging here: the callback is told the load has ended without fetching anything.
     */
    @Override
    protected void onLoadMore(Consumer<Void> onEnd,int page, int itemCount) {
        onEnd.accept(null);
    }


    @Override
    protected void onRefreshRequest(Consumer<Void> onEnd,int page, int itemCount) {
        ReportsDao reportsDao = db.reportsDao();
        final String languageCode = db.configurationDao().get().settings.userInfo.language;
        // The update date and language are kept in the activity's private preferences. With no
        // stored date, the request uses DEFAULT_REPORTS_DATE.
        final SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        reportsRequest.updateDate = preferences.getString(WelvotorConstants.REPORTS_UPDATE_DATE, WelvotorConstants.DEFAULT_REPORTS_DATE);
        reportsRequest.timeStamp = new Date();
        reportsRequest.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
        reportsRequest.languageCode = languageCode;


        // After a language change, the stored reports and their PDFs are cleared and the date is
        // reset, so everything is fetched again in the new language.
        if(isLanguageChange(preferences,languageCode)) {
            reportsRequest.updateDate = WelvotorConstants.DEFAULT_REPORTS_DATE;
            for (Country country : reportsDao.getAll()) {
                ReportsUtil.deleteFile(country);
            }
            reportsDao.delete();
        }

        // onEnd is called on both success and failure, so the caller learns the refresh has ended
        // after either outcome.
        ReportsServiceImpl.getInstance(getContext()).getList(reportsRequest).enqueue(new WelvotorCallback<ReportsList>(getContext(),db) {
            @Override protected void onResponse(ReportsList response) {
                // Each returned country first deletes any stored row with the same id, and that
                // country's file when a row was removed. The insert below then puts the new
                // version in place of the old one.
                for (Country country : response.countries) {
                    if(reportsDao.delete(country.id.intValue()) > 0) {
                        ReportsUtil.deleteFile(country);
                        Log.i(ListFragment.class.getSimpleName(), "Elimino country già esistente "+country.id);
                    }
                }

                reportsDao.insert(response.countries);
                // refresh viewModel
                DocsListFragment.this.refreshViewModel();

                // update parameters to retrieve only changed reports
                SharedPreferences.Editor edit = preferences.edit();
                // The server's updateDate is stored in inputPattern form, with the language code
                // used for this request alongside it.
                edit.putString(WelvotorConstants.REPORTS_UPDATE_DATE,WelvotorConstants.inputPattern.format(response.updateDate));
                edit.putString(WelvotorConstants.LANGUAGE_CODE,languageCode);
                edit.apply();
                onEnd.accept(null);
            }

            // On failure no preferences are written. After a failed refresh that followed a
            // language change, the language still reads as changed next time, so the default date
            // is used again.
            @Override protected void onFailure(ErrorResponse response) {
                onEnd.accept(null);
                showError(response.errorDescription);
            }
        });
    }

    /**
     * A missing stored code counts as a change. On the first refresh getString returns null,
     * equals yields false and the result is true, so the stored reports are cleared and the
     * default date is sent.
     */
    private boolean isLanguageChange(SharedPreferences preferences, String languageCode) {
        String currentLanguageCode = preferences.getString(WelvotorConstants.LANGUAGE_CODE,null);
        return !languageCode.equals(currentLanguageCode);
    }
    /**
     * Reloads every stored report into the adapter, using an empty list when the DAO returns null.
     */
    private void refreshViewModel() {
        List<Country> all =  db.reportsDao().getAll();
        adapter.setList(all==null? Collections.emptyList() : all);
    }
}
