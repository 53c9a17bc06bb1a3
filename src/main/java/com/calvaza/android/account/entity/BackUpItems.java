package com.calvaza.android.account.entity;

import com.calvaza.android.entity.City;

import java.util.List;

/** The cities that hold user data waiting to be backed up. */
public class BackUpItems {
    private List<City> cities;

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
