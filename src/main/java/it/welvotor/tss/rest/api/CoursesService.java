/*
 * Retrofit interface for the course list, which is posted as a CourseRequest body and answered
 * with a JSON array of Course.
 */
package it.welvotor.tss.rest.api;

import it.welvotor.tss.model.Course;
import it.welvotor.tss.rest.api.model.CourseRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CoursesService {

    @POST("/api/Courses/List")
    Call<List<Course>> getCourses(@Body CourseRequest request);
}
