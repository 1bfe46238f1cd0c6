/*
 * Builds a tree of names from nested JSON. Each Region reads its "city" array into City objects,
 * and each City reads its "area" array into strings. A missing array gives an empty list, not
 * null, and toString on both classes returns just the name.
 */
package com.norronor.freebuy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Region {
    public String name;
    public List<City> cities;
    public Region(JSONObject params){
        name = params.optString("name");
        cities = new ArrayList<>();
        JSONArray cityArray = params.optJSONArray("city");
        if(cityArray != null){
            for(int i = 0;i < cityArray.length(); i++){
                cities.add(new City(cityArray.optJSONObject(i)));
            }
        }
    }
    @Override
    public String toString(){
        return name;
    }

    /**
     * City is a non-static inner class, so each instance holds a reference to the Region that
     * encloses it.
     */
    public class City{
        public String name;
        public List<String> areas;
        public City(JSONObject params){
            name = params.optString("name");
            areas = new ArrayList<>();
            JSONArray areaArray = params.optJSONArray("area");
            if(areaArray != null){
                for(int i = 0;i < areaArray.length(); i++){
                    areas.add(areaArray.optString(i));
                }
            }
        }
        @Override
        public String toString(){
            return name;
        }
    }
}
