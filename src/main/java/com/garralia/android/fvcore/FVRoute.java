/*
 * Fetches route lists from native code as "address/prefix" lines and parses them into pairs of
 * address and prefix length. It also passes route lines to native code one at a time.
 */
package com.garralia.android.fvcore;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FVRoute
{
    public static FVRoute instance;

    public FVRoute()
    {
    }

    public static FVRoute getInstance()
    {
        if (instance == null) {
            synchronized (FVRoute.class) {
                if (instance == null)
                    instance = new FVRoute();
            }
        }
        return instance;
    }

    public List getRoutes(int mode)
    {
        String routeString = generateRoutesNative(mode);
        String[] rsplit = routeString.split("\n");
        List<Pair<String,Integer>> routes = new ArrayList<Pair<String,Integer>>();
        for (String r: rsplit) {
            // each line is "address/prefix"
            String[] split = r.split("/");
            if (split.length != 2)
                continue;
            String address = split[0];
            int prefix = Integer.parseInt(split[1]);
            Pair<String,Integer> v = new Pair<String, Integer>(address, prefix);
            routes.add(v);
        }
        return routes;
    }

    /**
     * Routes for the mode given to prepareRoutes.
     */
    public ArrayList<Pair<String,Integer>> getRoutes()
    {
        // Mode 0 with an ArrayList cast, which holds because getRoutes(int) always builds an
        // ArrayList.
        return (ArrayList<Pair<String,Integer>>) getRoutes(0);
    }

    public native void cleanup();
    private native String generateRoutesNative(int mode);

    /**
     * Each newline-separated line goes to native processRoute on its own, including blank lines
     * between entries.
     */
    public void processRoutes(String routeString)
    {
        String[] rsplit = routeString.split("\n");
        for (String r: rsplit)
            processRoute(r);
    }

    public native void prepareRoutes(int selectedRouteMode, String routeIdInclude, String routeIdExclude);
    public native void processRoute(String routeString);
}
