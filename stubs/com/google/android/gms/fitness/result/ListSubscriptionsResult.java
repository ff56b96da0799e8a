/* Stand-in for Google Fit's ListSubscriptionsResult (Google Fit stand-in, see README). */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Subscription;

import java.util.List;

/**
 * The status is success here, whatever the subscription set holds.
 */
public class ListSubscriptionsResult implements Result {
    private final List<Subscription> subscriptions;

    public ListSubscriptionsResult(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public Status getStatus() {
        return new Status(Status.SUCCESS);
    }
}
