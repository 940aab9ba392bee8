/*
 * Holds a panorama session's service address, server, named layer-id sets and selected set name.
 * clone copies every field into a new instance but shares the same layerSets map, so only layerSet
 * can change independently.
 */
package com.garmeria.panorama;

import java.util.HashMap;

public class PanoConfig {
    
    public String panoService;
    public String panoServer;
    public HashMap<String, int[]> layerSets;
    public String layerSet;
    
    public PanoConfig(String gisProxyServer, String panoServer, HashMap<String, int[]> layerSets, String layerSet) {
        this.panoService = gisProxyServer;
        this.panoServer = panoServer;
        this.layerSets = layerSets;
        this.layerSet = layerSet;
    }
    
    @Override
    public PanoConfig clone() {
        return new PanoConfig(panoService, panoServer, layerSets, layerSet);
    }
}
