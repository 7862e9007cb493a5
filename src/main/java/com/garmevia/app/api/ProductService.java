/*
 * Declares two Retrofit GET calls, each resolved against the configured base URL, whose JSON
 * bodies become HotBean and CardMainBean.
 */
package com.garmevia.app.api;

import com.garmevia.app.bean.CardMainBean;
import com.garmevia.app.bean.HotBean;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ProductService {

    @GET("hot")
    Call<HotBean> getHotLoans();

    @GET("card")
    Call<CardMainBean> getCardMain();
}
