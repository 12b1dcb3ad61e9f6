package com.melnerel.mittibihar2425;

/**
 * One value shared across the screens (regSample sets it after saving a sample).
 */
public class GVariables {

    private static GVariables instance;
    private String data;

    private GVariables() {
    }

    public static synchronized GVariables getInstance() {
        if (instance == null) {
            instance = new GVariables();
        }
        return instance;
    }

    public void setData(String data) {
        this.data = data;
    }
}
