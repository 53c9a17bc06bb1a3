// Stand-in for the Skobbler map SDK: a line over the map, identified by its identifier.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

/**
 * Only the nodes and the identifier can be read back; the line and outline setters just store
 * their values.
 */
public class SKPolyline {

    private List<SKCoordinate> nodes;
    private int identifier;
    private int lineSize;
    private int outlineSize;
    private float[] outlineColor;
    private int outlineDottedPixelsSolid;
    private int outlineDottedPixelsSkip;

    public List<SKCoordinate> getNodes() {
        return nodes;
    }

    public void setNodes(List<SKCoordinate> nodes) {
        this.nodes = nodes;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }

    public void setOutlineColor(float[] outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineDottedPixelsSolid(int outlineDottedPixelsSolid) {
        this.outlineDottedPixelsSolid = outlineDottedPixelsSolid;
    }

    public void setOutlineDottedPixelsSkip(int outlineDottedPixelsSkip) {
        this.outlineDottedPixelsSkip = outlineDottedPixelsSkip;
    }
}
