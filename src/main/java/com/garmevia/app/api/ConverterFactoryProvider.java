/*
 * Supplies the Gson-backed Retrofit converter factory that turns JSON response bodies into the
 * bean classes.
 */
package com.garmevia.app.api;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConverterFactoryProvider {

    public static Converter.Factory create() {
        return GsonConverterFactory.create();
    }
}
