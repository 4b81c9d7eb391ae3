/*
 * Holds mesh data for a floor's outlines with one MapOverlay style. Both fields start null, and
 * the setters store the given references, so the caller's list stays shared.
 */
package com.draletor.DraleTor.map.sdk.domain.overlayData;

import com.draletor.DraleTor.map.sdk.domain.MapOverlay;
import com.draletor.DraleTor.map.sdk.domain.MeshData;

import java.util.List;

/**
 * The outline meshes of a floor and their style (3D path).
 */
public class OverlayLayer {

    private List<MeshData> nodes;

    private MapOverlay info;

    public List<MeshData> getNodes() {
        return nodes;
    }

    public void setNodes(List<MeshData> nodes) {
        this.nodes = nodes;
    }

    public MapOverlay getInfo() {
        return info;
    }

    public void setInfo(MapOverlay info) {
        this.info = info;
    }
}
