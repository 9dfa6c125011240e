package me.evtatia.iguitarenterprise.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;

/**
 * Provinces, their cities and the cities' areas, read once from the asset district.json:
 * [{"name": province, "city": [{"name": city, "area": [area, ...]}, ...]}, ...].
 */
public class DistrictHelper {

    private static final String FILE_NAME = "district.json";

    /**
     * Filled on the first call and then kept for the life of the process.
     */
    private static List<Province> provinces;

    /**
     * The same list on every call, in the file's order; empty if the file cannot be read.
     */
    public static List<Province> getDistrict() {
        if (provinces == null) {
            // Read as UTF-8 so that non-Latin names decode the same on every device.
            try (Reader reader = new InputStreamReader(EvtaTiaEnterpriseApplication.getInstance().getAssets().open(FILE_NAME), "UTF-8")) {
                // The TypeToken keeps the List<Province> element type, so Gson builds Province
                // objects rather than maps.
                provinces = new Gson().fromJson(reader, new TypeToken<List<Province>>() {
                }.getType());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Gson returns null for an empty file. The empty list means callers never get null,
            // and a failed read is not retried.
            if (provinces == null) {
                provinces = new ArrayList<>();
            }
        }
        return provinces;
    }

    public static class Province {
        private String name;
        private List<City> city;

        public String getName() {
            return name;
        }

        public List<City> getCity() {
            return city;
        }
    }

    public static class City {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
