/*
 * Stand-in for Google Fit's Fitness entry point (Google Fit stand-in, see README). The cloud
 * history is not rebuilt: one history is kept for the process, and data reaches it only through
 * HistoryApi.insertData.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps one set of subscribed types and one growing list of inserted points for the process,
 * behind synchronized methods. Each answer comes wrapped in a completed PendingResult, and the
 * client argument is never read. readData hands the request a copy of the history, and the request
 * works out the result itself.
 */
public class Fitness {
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api SENSORS_API = new Api("Fitness.SENSORS_API");
    public static final Recording RecordingApi = new Recording();
    public static final History HistoryApi = new History();

    public static class Recording {
        private final Set<DataType> subscribed = new LinkedHashSet<>();

        public synchronized PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
            boolean added = subscribed.add(dataType);
            return new PendingResult<>(new Status(added ? Status.SUCCESS : FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED));
        }

        public synchronized PendingResult<Status> unsubscribe(GoogleApiClient client, DataType dataType) {
            subscribed.remove(dataType);
            return new PendingResult<>(new Status(Status.SUCCESS));
        }

        public synchronized PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client) {
            List<Subscription> subscriptions = new ArrayList<>();
            for (DataType dataType : subscribed) {
                subscriptions.add(new Subscription(dataType));
            }
            return new PendingResult<>(new ListSubscriptionsResult(subscriptions));
        }
    }

    public static class History {
        private final List<DataPoint> history = new ArrayList<>();

        public synchronized PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
            history.addAll(dataSet.getDataPoints());
            return new PendingResult<>(new Status(Status.SUCCESS));
        }

        public synchronized PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            return new PendingResult<>(request.answer(new ArrayList<>(history)));
        }
    }
}
