/*
 * Gson model of a course, binding the JSON keys CourseId and CourseName to public fields.
 */
package it.welvotor.tss.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Course {

    @Expose
    @SerializedName("CourseId")
    public Integer courseId;

    @Expose
    @SerializedName("CourseName")
    public String courseName;
}
