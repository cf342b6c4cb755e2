/*
 * Lists courses by name in rows and calls the click callback with the course when a row is tapped.
 * A null callback makes taps do nothing. setList replaces the data and reverses its order.
 */
package it.welvotor.tss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.welvotor.tss.R;
import it.welvotor.tss.model.Course;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoursesViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Starts empty, so getItemCount works before setList is called.
     */
    private List<Course> list = new ArrayList<>();

    public interface OnClickCourses {
        void onClick(Course course);
    }

    private OnClickCourses onClickCourses;

    public CoursesViewAdapter(OnClickCourses onClickCourses){
        this.onClickCourses = onClickCourses;
    }

    /**
     * Reverses the given list in place, so the caller's list changes too and the last course is
     * shown first. A null list shows no course.
     */
    public void setList(List<Course> list) {
        this.list = list != null ? list : new ArrayList<>();
        if (list != null)
            Collections.reverse(this.list);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.courses_list_item, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Course course = list.get(position);
        TextView title = holder.view.findViewById(R.id.title);
        ImageView icon = holder.view.findViewById(R.id.download_button);

        title.setText(course.courseName);

        // The listener is set again on every bind, so a recycled view always reports its current
        // course.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCourses != null)
                    onClickCourses.onClick(course);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
