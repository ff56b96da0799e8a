/* Stand-in for MaterialShowcaseView's ShowcaseConfig (see README): the wait before each item shows. */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
