/*
 * Lists courses returned by a Retrofit call made each time the view is created, and opens a
 * web-view fragment for the course that is tapped. The adapter starts empty and is filled when the
 * response arrives, while a network failure is passed to showError instead.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.R;
import it.welvotor.tss.adapter.CoursesViewAdapter;
import it.welvotor.tss.model.Course;
import it.welvotor.tss.rest.api.model.CourseRequest;
import it.welvotor.tss.service.CoursesServiceImpl;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoursesFragment extends BaseFragment implements SelfCloseFragment {
    private static String TAG = "CoursesFragment";

    //region variables
    private View loader;
    private View noCoursesAvailableContainer;
    private View coursesContainer;
    /**
     * Created in onCreateView and filled from the response callback; the click handler given to it
     * opens the selected course.
     */
    private CoursesViewAdapter adapter;
    //endregion variables

    public static CoursesFragment newInstance() {
        CoursesFragment fragment = new CoursesFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses, container, false);

        //region class variables
        noCoursesAvailableContainer = view.findViewById(R.id.no_courses_available_container);
        coursesContainer = view.findViewById(R.id.courses_container);
        loader = view.findViewById(R.id.loader);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        //endregion class variables

        //region RecyclerView initialize
        recyclerView.setAdapter(adapter = new CoursesViewAdapter(new CoursesViewAdapter.OnClickCourses() {
            @Override
            public void onClick(Course course) {
                // Opens the player screen for the tapped course; only its courseId travels in the
                // new fragment's arguments.
                openFragment(CoursesWebView.newInstance(course));
            }
        }));
        // reverseLayout is true, so the first course returned is drawn at the bottom of the list.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, true));
        //endregion RecyclerView initialize

        //region initialize fragment
        loader.setVisibility(View.GONE);
        noCoursesAvailableContainer.setVisibility(View.GONE);

        // On Android, Retrofit's enqueue delivers both callbacks on the main thread, which is why
        // the adapter is updated directly.
        new CoursesServiceImpl(getContext())
                .getCourses(new CourseRequest(getContext()))
                .enqueue(new Callback<List<Course>>() {
                    @Override
                    public void onResponse(Call<List<Course>> call, Response<List<Course>> response) {
                        // For a non-2xx response Retrofit's body() is null, and the list shows no
                        // course.
                        adapter.setList(response.body());
                    }

                    @Override
                    public void onFailure(Call<List<Course>> call, Throwable t) {
                        // Covers network errors and failures to convert the body; only the
                        // exception message is passed on.
                        showError(t.getMessage());
                    }
                });
        //endregion initialize fragment

        return view;
    }

    //region SelfCloseFragment
    @Override
    public boolean onBackPressed() {
        // Always returns true, with nothing to release first.
        return true;
    }

    //endregion SelfCloseFragment
}
