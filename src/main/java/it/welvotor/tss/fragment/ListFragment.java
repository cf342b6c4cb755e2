/*
 * Base for paged list screens. It inflates a shared layout with toolbar, search field and list,
 * asks the subclass for page 1 at once, and asks for each following page when the list is scrolled
 * to its end. Subclasses implement onRefreshRequest and onLoadMore, must call the given onEnd when
 * a load-more finishes, and set hasNextPage to false once no more rows exist. Title and filter
 * icon come from arguments read in onCreate.
 */
package it.welvotor.tss.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pwittchen.infinitescroll.library.InfiniteScrollListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import it.welvotor.tss.R;
import it.welvotor.tss.rest.api.FilterRequest;
import it.welvotor.tss.widget.ToolBar;

import java8.util.function.Consumer;

public abstract class ListFragment extends BaseFragment implements SelfCloseFragment {

    public static final String TAG = "ListFragment";

    protected static final String TITLE_RESOURCE_ID = "TITLE_RESOURCE_ID";
    protected static final String ENABLE_FILTERS = "ENABLE_FILTERS";
    /**
     * Set by every constructor call and cleared in any onDestroy, so getInstance returns the most
     * recently constructed list or null.
     */
    private static ListFragment instance;
    protected int titleResourceId;

    protected TextInputLayout searchFiled;
    protected boolean hasFilter;
    protected FilterRequest filters = new FilterRequest();
    protected ToolBar toolBar;
    protected RecyclerView recyclerView;
    protected static final int INITIAL_PAGE = 1;
    protected static final int INITIAL_PAGE_DELTA = 10;
    private int currentPage = INITIAL_PAGE;
    private ProgressBar progressBar;
    public boolean hasNextPage = true;

    public static ListFragment getInstance() {
        return instance;
    }

    public ListFragment() {
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            titleResourceId = getArguments().getInt(TITLE_RESOURCE_ID);
            hasFilter = getArguments().getBoolean(ENABLE_FILTERS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view can be rebuilt when the fragment returns from the back stack, so paging
        // restarts from page 1 each time.
        hasNextPage = true;
        currentPage = INITIAL_PAGE;
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        this.toolBar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.list_slider);
        progressBar = view.findViewById(R.id.progress_bar);
        searchFiled = view.findViewById(R.id.search_field);
        toolBar.setTitle(getString(titleResourceId));
        toolBar.leftIconTapListener(view1 -> {
            parent.hideInputMethod();
            close();
        });
        toolBar.showRightIcon(hasFilter);
        toolBar.rightIconTapListener(view1 -> {
            openFragment(FiltersFragment.newInstance(filters, false));
        });
        // The first page needs no follow-up, so its onEnd does nothing and the progress bar is not
        // shown for it.
        this.onRefreshRequest((v) -> {
        }, INITIAL_PAGE, INITIAL_PAGE_DELTA);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new InfiniteScrollListener(INITIAL_PAGE_DELTA, linearLayoutManager) {
            @Override
            public void onScrolledToEnd(int currentPage) {
                if (hasNextPage) {
                    // The progress bar doubles as an in-flight flag: while it is visible, further
                    // end-of-list events are ignored until onEnd hides it. The page number is
                    // pre-incremented, so the first load-more asks for page 2 with 10 rows.
                    if (ListFragment.this.progressBar.getVisibility() == View.INVISIBLE) {
                        Log.i("InfiniteScrollListener", " " + currentPage);
                        ListFragment.this.progressBar.setVisibility(View.VISIBLE);
                        ListFragment.this.progressBar.setIndeterminate(true);
                        ListFragment.this.onLoadMore((v) -> ListFragment.this.progressBar.setVisibility(View.INVISIBLE), ++ListFragment.this.currentPage, INITIAL_PAGE_DELTA);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the activity listens for filter changes, it receives the current filters as soon as
        // the list attaches.
        if (context instanceof FiltersFragment.OnFilterChangeListener) {
            FiltersFragment.OnFilterChangeListener listener = (FiltersFragment.OnFilterChangeListener) context;
            listener.onFilterChange(filters);
        }
    }

    protected abstract void onRefreshRequest(Consumer<Void> onEnd, int currentPage, int deltaPage);

    protected abstract void onLoadMore(Consumer<Void> onEnd, int currentPage, int deltaPage);

    /**
     * Only logs the new filters as JSON; it neither changes filters nor reloads the list.
     */
    public void updateFilters(FilterRequest filterRequest) {
        Log.i(TAG, "filters changed:" + new Gson().toJson(filterRequest));
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
