/*
 * Process-wide single instance that passes home, alert, news and support list and detail requests
 * straight to the Retrofit proxy for WelvotorList. It returns the Calls without executing them.
 */
package it.welvotor.tss.service;

import android.content.Context;

import it.welvotor.tss.rest.api.AbstractRetrofit;
import it.welvotor.tss.rest.api.DetailRequest;
import it.welvotor.tss.rest.api.FilterRequest;
import it.welvotor.tss.rest.api.HomeLists;
import it.welvotor.tss.rest.api.HomeListsRequest;
import it.welvotor.tss.rest.api.ListResponse;
import it.welvotor.tss.rest.api.WelvotorList;
import it.welvotor.tss.rest.api.SupportReqFilter;
import it.welvotor.tss.rest.api.model.Alert;
import it.welvotor.tss.rest.api.model.News;

import retrofit2.Call;

public class ListServiceImpl extends AbstractRetrofit<WelvotorList> implements WelvotorList {

  private static ListServiceImpl instance = null;

  private ListServiceImpl(Context context) {
    super(WelvotorList.class, context);
  }

  /**
   * Lazily builds the instance on the first call, and later calls ignore their context. The check
   * has no locking, so two threads making the first call at once could each build an instance.
   */
  public static ListServiceImpl getInstance(Context context) {
    if(instance == null) {
      instance = new ListServiceImpl(context);
    }
    return instance;
  }

  @Override
  public Call<HomeLists> homeList(HomeListsRequest req) {
    // This method and the ones below only forward their request to service, changing neither the
    // request nor the response.
    return service.homeList(req);
  }

  @Override
  public Call<ListResponse> alertList(FilterRequest req) {
    return service.alertList(req);
  }

  @Override
  public Call<Alert> alertDetail(DetailRequest req) {
    return service.alertDetail(req);
  }

  @Override
  public Call<ListResponse> newsList(FilterRequest req) {
    return service.newsList(req);
  }

  @Override
  public Call<News> newsDetail(DetailRequest req) {
    return service.newsDetail(req);
  }

  @Override
  public Call<ListResponse> supportList(SupportReqFilter req) {
    return service.supportList(req);
  }

}
