package com.velbevel.bulbul.util.bean;

import com.velbevel.bulbul.util.factory.Layer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * One parsed page: its id and its layers.
 */
public class PageBean {

    public ArrayList<Layer> layers = new ArrayList<Layer>();
    private String id;
    private Map<Layer, Boolean> returnedLayers = new IdentityHashMap<Layer, Boolean>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the first layer with this zIndex that no earlier call returned, or null, so layers
     * sharing a zIndex come back once each.
     */
    public Layer getLayerWithZindex(int zIndex) {
        for (Layer layer : layers) {
            if (layer != null && layer.getzIndex() == zIndex && !returnedLayers.containsKey(layer)) {
                returnedLayers.put(layer, Boolean.TRUE);
                return layer;
            }
        }
        return null;
    }
}
