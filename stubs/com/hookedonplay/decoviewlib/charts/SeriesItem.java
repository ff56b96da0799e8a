/* Stand-in for DecoView's SeriesItem (see README): one arc and its current value. */
package com.hookedonplay.decoviewlib.charts;

/**
 * Keeps only the current value; colour, range limits, width, edges and the other drawing settings
 * given to the builder are dropped.
 */
public class SeriesItem {
    private float position;

    private SeriesItem(Builder builder) {
        position = builder.initial;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public static class Builder {
        private float initial;

        public Builder(int color) {
        }

        public Builder setRange(float min, float max, float initial) {
            this.initial = initial;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            return this;
        }

        public Builder setCapRounded(boolean capRounded) {
            return this;
        }

        public Builder addEdgeDetail(EdgeDetail edgeDetail) {
            return this;
        }

        public Builder setShowPointWhenEmpty(boolean show) {
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
