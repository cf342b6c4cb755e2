/*
 * Gives access to course data through the Retrofit proxy and builds two raw OkHttp calls to the
 * web login page. getBrowser fetches the page with a GET, and getCookie posts the email, password
 * and a caller-supplied csrf token to the same URL. Each raw call is built on its own new
 * OkHttpClient with a logging interceptor and a new MyCookieJar. Every call is returned without
 * being executed.
 */
package it.welvotor.tss.service;

import android.content.Context;

import it.welvotor.tss.model.Course;
import it.welvotor.tss.model.User;
import it.welvotor.tss.rest.api.AbstractRetrofit;
import it.welvotor.tss.rest.api.CoursesService;
import it.welvotor.tss.rest.api.model.CourseRequest;
import it.welvotor.tss.util.KeystoreCipher;
import it.welvotor.tss.util.MyCookieJar;

import java.util.List;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;

public class CoursesServiceImpl
  extends AbstractRetrofit<CoursesService>
  implements CoursesService {
  public CoursesServiceImpl(Context context) {
    super(CoursesService.class, context);
  }

  @Override
  public Call<List<Course>> getCourses(CourseRequest courseRequest) {
    // Forwards the request to the Retrofit proxy held by AbstractRetrofit and returns the Call
    // unexecuted.
    return service.getCourses(courseRequest);
  }


  /**
   * Builds a multipart form POST with the user's email, password (stored encrypted) and the csrf token. The call is
   * returned without being executed, so the caller chooses between execute and enqueue.
   */
  public okhttp3.Call getCookie(String csrf, Headers headers, User user) {
    // The stored password is decrypted only for this form. The form field names are what the login
    // endpoint receives.
    RequestBody requestBody =
      new MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("Email", user.email)
        .addFormDataPart("Password", KeystoreCipher.decrypt(user.password))
        .addFormDataPart("__RequestVerificationToken", csrf)
        .build();

    // This is the same login URL that getBrowser fetches, here sent as a POST.
    Request request = new Request.Builder()
      .url(AbstractRetrofit.webUrl() + "/Account/Login")
      .post(requestBody)
      .build();
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // The request body carries the user's credentials, so it is not logged
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

    // A new builder gets its own connection pool and shares no settings with the Retrofit client.
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addInterceptor(loggingInterceptor);
    httpClient.cookieJar(new MyCookieJar());
    return httpClient.build().newCall(request);
  }

  public okhttp3.Call getBrowser() {
    Request request = new Request.Builder()
      .url(AbstractRetrofit.webUrl() + "/Account/Login")
      .get()
      .build();

    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // BODY level logs the full response of the login page, headers included.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addInterceptor(loggingInterceptor);
    httpClient.cookieJar(new MyCookieJar());
    return httpClient.build().newCall(request);
  }

}
