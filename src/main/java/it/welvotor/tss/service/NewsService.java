/*
 * getNews returns a new empty, fixed-size list, and nothing is fetched.
 */
package it.welvotor.tss.service;

import it.welvotor.tss.rest.api.model.News;

import java.util.Arrays;
import java.util.List;

public class NewsService {

  public static List<News> getNews() {
    return Arrays.asList();
  }
}
