/* Stand-in for DecoView's EdgeDetail (see README): an edge line drawn along an arc. */
package com.hookedonplay.decoviewlib.charts;

public class EdgeDetail {
    public enum EdgeType { EDGE_INNER, EDGE_OUTER }

    public EdgeDetail(EdgeType edgeType, int color, float ratio) {
    }
}
